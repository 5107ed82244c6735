/*
 * Runs the app's home screen: a navigation drawer and a set of tiles switch one shared container
 * between four fragment instances created in onCreate, while other choices start separate
 * activities or open web pages. Every switch updates currentFragment and, in most paths,
 * fragString, which back handling, the refresh menu and state saving read. Each resume fetches a
 * messaging token in the background and reloads the drawer's profile header from shared
 * preferences; signed-in users then trigger JSON requests through LongOperation, whose replies are
 * told apart by their prefixes. A poster flow offers camera or gallery, writes the chosen image to
 * a fixed external-storage file and then opens StickersActivity.
 */
package com.lanralia.kirikparty;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.iid.InstanceID;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Holds one instance of each fragment for the activity's whole life and swaps them in and out of a
 * single container, so a fragment keeps its Java fields between switches while its view is
 * recreated by each replace.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Only ever made visible from the ad listener's onAdLoaded, so the view keeps whatever
     * visibility the layout gives it until an ad has actually arrived.
     */
    private AdView mAdView;
    NavigationView mNavigationView;
    LinearLayout fragmentLayout;
    /**
     * Comes from getFragmentManager, the platform manager rather than the support one, which is
     * why currentFragment and the fragments are the android.app kind.
     */
    FragmentManager fragmentManager;
    /**
     * Reassigned from a fresh beginTransaction before every switch, because a transaction that has
     * been committed cannot be committed again; the one begun in onCreate stays open until the
     * initial fragment is added.
     */
    FragmentTransaction fragmentTransaction;
    HomeFragment homeFragment;
    ContactFragment contactFragment;
    AboutFragment aboutFragment;
    ReviewsFragment reviewsFragment;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Last drawer item this activity checked; null until the first drawer selection, back-to-home
     * or restore sets it, and the drawer listener then falls back to the home item.
     */
    MenuItem mPreviousMenuItem;
    public DrawerLayout mDrawerLayout;
    /**
     * Key of the fragment on screen, one of "home", "reviews", "contact" or "about"; it is the
     * only thing onSaveInstanceState writes and onRestoreInstanceState matches it ignoring case.
     */
    String fragString = "null";
    /**
     * Compared by reference against the four fields above, both in onBackPressed and in the
     * refresh menu action, so a new fragment instance stored here would match none of them.
     */
    Fragment currentFragment;
    /**
     * The photo-source dialog; both of its click listeners dismiss it, so it must be assigned
     * before the dialog is shown, which startEditProcess does.
     */
    AlertDialog alert_new;

    Menu menuNav;
    /**
     * token keeps the last value handed to sendTokenToServer; jsonQuery is the request body read
     * by the next LongOperation created.
     */
    String token = "", jsonQuery = "";
    /**
     * Key names used in the "profile" preferences file; the same file also stores the
     * sent_app_token flag.
     */
    String PREF_SAVED_PASS = "pass", PREF_SAVED_MAIL = "mail", PREF_SAVED_NAME = "name", PROFILE_PREFS = "profile";
    /**
     * pmail and pname are refreshed from preferences by checkUserProfile; profimg_url is set from
     * a reply starting with "pp".
     */
    String pmail = "", pname = "", profimg_url = "";
    TextView tv_name, tv_mail;
    LinearLayout headerView;
    CircleImageView iv_profile_img;
    // Picasso holds a target only weakly, so the profile image target is kept here.
    Target profileTarget;
    /**
     * Reset to false whenever checkUserProfile runs and set to true only when a reply starting
     * with "vstatus" arrives, so it tells whether the latest status check has answered.
     */
    boolean profileLoaded = false;
    /**
     * Stays "wait" until a status reply arrives; becomes "done" or the decrypted remainder of a
     * "vstatus0" reply.
     */
    String v_code = "wait";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so that views inflated by this activity pick up its
        // custom font settings.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is in place when the window and its decor are
        // built.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_main);

        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Lets content lay out behind the status bar; on Lollipop and later the status bar is then
        // given a translucent colour.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(Color.parseColor("#20000000"));
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        if (prefs.getBoolean("firstrun", true)) {
        }
        // From here to the initial add, one transaction is held open while the four fragments are
        // created; these instances are the only ones the activity ever shows.
        fragmentLayout = (LinearLayout) findViewById(R.id.fragmentContainer);
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        homeFragment = new HomeFragment();
        contactFragment = new ContactFragment();
        aboutFragment = new AboutFragment();
        reviewsFragment = new ReviewsFragment();

        // Concatenating with "" turns a missing extra into the text "null", so equals can be
        // called without a null check, and anything other than "contact" falls through to home.
        String iExtra = "" + getIntent().getStringExtra("fragment");

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationView = (NavigationView) findViewById(R.id.navigationView);
        // Cached so that later code can look up and check drawer items by id without going back
        // through the NavigationView.
        menuNav = mNavigationView.getMenu();

        // The header views are found inside navigation_layout and filled in by checkUserProfile on
        // each resume and drawer opening.
        View nav = findViewById(R.id.navigation_layout);
        headerView = (LinearLayout) nav.findViewById(R.id.headerView);
        tv_mail = (TextView) nav.findViewById(R.id.prof_email);
        tv_name = (TextView) nav.findViewById(R.id.prof_name);
        iv_profile_img = (CircleImageView) nav.findViewById(R.id.prof_circleView);
        mNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // Unchecks the previously checked item; on the very first selection none
                        // is known yet, so the home item, which is what onCreate shows by default,
                        // is treated as the previous one.
                        if (mPreviousMenuItem != null) {
                            mPreviousMenuItem.setChecked(false);
                        } else {
                            menuNav.findItem(R.id.navigation_item_home).setChecked(false);
                            mPreviousMenuItem = menuNav.findItem(R.id.navigation_item_home);
                        }

                        switch (item.getItemId()) {
                            case R.id.navigation_item_home:
                                item.setChecked(true);
                                fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.animator.slide_left_enter, R.animator.slide_left_exit, R.animator.slide_right_enter, R.animator.slide_right_exit);
                                fragmentTransaction.replace(R.id.fragmentContainer, homeFragment);
                                fragmentTransaction.commit();
                                currentFragment = homeFragment;
                                fragString = "home";
                                mPreviousMenuItem = item;
                                break;
                            // Items that start another activity re-check the previous item and
                            // leave mPreviousMenuItem unchanged, so the highlight stays on the
                            // fragment that remains behind the new activity.
                            case R.id.navigation_item_products:
                                if (mPreviousMenuItem != null) {
                                    mPreviousMenuItem.setChecked(true);

                                }
                                Intent i = new Intent(MainActivity.this, CategoryActivity.class);
                                startActivity(i);
                                break;
                            case R.id.navigation_item_gallery:
                                if (mPreviousMenuItem != null) {
                                    mPreviousMenuItem.setChecked(true);
                                }
                                i = new Intent(MainActivity.this, GalleryActivity.class);
                                startActivity(i);
                                break;
                            case R.id.navigation_item_orders:
                                if (mPreviousMenuItem != null) {
                                    mPreviousMenuItem.setChecked(true);
                                }
                                i = new Intent(MainActivity.this, OrdersActivity.class);
                                startActivity(i);
                                break;
                            case R.id.navigation_item_reviews:
                                item.setChecked(true);
                                fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.animator.slide_left_enter, R.animator.slide_left_exit, R.animator.slide_right_enter, R.animator.slide_right_exit);
                                fragmentTransaction.replace(R.id.fragmentContainer, reviewsFragment);
                                fragmentTransaction.commit();
                                currentFragment = reviewsFragment;
                                fragString = "reviews";
                                mPreviousMenuItem = item;
                                break;
                            case R.id.navigation_item_contact:
                                item.setChecked(true);
                                fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.animator.slide_left_enter, R.animator.slide_left_exit, R.animator.slide_right_enter, R.animator.slide_right_exit);
                                fragmentTransaction.replace(R.id.fragmentContainer, contactFragment);
                                fragmentTransaction.commit();
                                currentFragment = contactFragment;
                                fragString = "contact";
                                mPreviousMenuItem = item;
                                break;
                            case R.id.navigation_item_about:
                                item.setChecked(true);
                                fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.animator.slide_left_enter, R.animator.slide_left_exit, R.animator.slide_right_enter, R.animator.slide_right_exit);
                                fragmentTransaction.replace(R.id.fragmentContainer, aboutFragment);
                                fragmentTransaction.commit();
                                currentFragment = aboutFragment;
                                fragString = "about";
                                mPreviousMenuItem = item;
                                break;
                        }
                        // Closes the drawer after every selection, including the ones that launch
                        // activities; returning true shows the item as selected.
                        mDrawerLayout.closeDrawers();


                        return true;
                    }
                });
        // When Play services are missing or outdated and the problem can be fixed by the user,
        // only a notification is posted; other errors are not reported and start-up carries on.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.showErrorNotification(resultCode, this);
            }
        }

        // The first fragment is added rather than replaced because the container starts empty, and
        // it is committed on the transaction begun earlier, without animations.
        if (iExtra.equals("contact")) {
            fragmentTransaction.add(R.id.fragmentContainer, contactFragment);
            fragmentTransaction.commit();
            currentFragment = contactFragment;
            fragString = "contact";
        } else {
            fragmentTransaction.add(R.id.fragmentContainer, homeFragment);
            fragmentTransaction.commit();
            currentFragment = homeFragment;
            fragString = "home";
        }


        //adview
        mAdView = (AdView) findViewById(R.id.adView);
        // A default request with no extra targeting; the listener below reveals the ad view once
        // something has loaded.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * Dispatches on the id of the clicked view; the fragment branches swap the container and set
     * fragString but leave the drawer's checked item as it is, while the other branches start
     * activities or open web pages.
     */
    public void menuClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.home:
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_left_enter, R.animator.slide_left_exit, R.animator.slide_right_enter, R.animator.slide_right_exit);
                fragmentTransaction.replace(R.id.fragmentContainer, homeFragment);
                fragmentTransaction.commit();
                currentFragment = homeFragment;
                fragString = "home";
                break;
            case R.id.fb_pic:
                // Opens the page in a Custom Tab coloured with the app's primary colour, with its
                // own slide animations for entering and leaving.
                String url = "http://apps.example/kirikparty/kp100days";
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                builder.setShowTitle(true);
                builder.setStartAnimations(this, R.anim.pull_in_right, R.anim.push_out_left);
                builder.setExitAnimations(this, R.anim.pull_in_left, R.anim.push_out_right);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(this, Uri.parse(url));
                break;
            case R.id.kirik_poster:
                startEditProcess();
                break;
            case R.id.kirik_id:
                i = new Intent(this, KirikIDActivity.class);
                startActivity(i);
                break;
            case R.id.videos:
                i = new Intent(this, VideoGalleryActivity.class);
                // Both video tiles open the same activity and differ only in the "type" extra, 0
                // here and 1 for the second tile.
                i.putExtra("type", 0);
                startActivity(i);
                break;
            case R.id.videos2:
                i = new Intent(this, VideoGalleryActivity.class);
                i.putExtra("type", 1);
                startActivity(i);
                break;
            case R.id.reviews:
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_left_enter, R.animator.slide_left_exit, R.animator.slide_right_enter, R.animator.slide_right_exit);
                fragmentTransaction.replace(R.id.fragmentContainer, reviewsFragment);
                fragmentTransaction.commit();
                currentFragment = reviewsFragment;
                fragString = "reviews";
                break;
            case R.id.tickets:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example/kirikpartytickets"));
                startActivity(browserIntent);
                break;
            case R.id.merch:
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/kirikparty"));
                startActivity(browserIntent);
                break;
            case R.id.about:
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_left_enter, R.animator.slide_left_exit, R.animator.slide_right_enter, R.animator.slide_right_exit);
                fragmentTransaction.replace(R.id.fragmentContainer, aboutFragment);
                fragmentTransaction.commit();
                currentFragment = aboutFragment;
                fragString = "about";
                break;
            case R.id.navigation_item_gallery:
                i = new Intent(this, GalleryActivity.class);
                startActivity(i);
                break;
        }

        // Runs for every id, including ones matching no case, and closing an already closed drawer
        // has no effect.
        mDrawerLayout.closeDrawers();
    }

    /**
     * Shows a dialog with two choices; each dismisses it, checks storage permission and starts an
     * activity for a result that onActivityResult handles under request code 99 for the camera and
     * 98 for the gallery.
     */
    private void startEditProcess() {
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.photo_options_dialog, null);
        LinearLayout cam = (LinearLayout) view.findViewById(R.id.takePhoto);
        LinearLayout gallery = (LinearLayout) view.findViewById(R.id.selectFromGallery);

        cam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_new.dismiss();
                // Without permission the request dialog is shown and this tap does nothing more;
                // the user has to tap again once access is granted.
                boolean b = checkStoragePermissions();
                try {
                    if (b) {
                        // Creates the posters folder on external storage and an empty
                        // sharephoto.jpg inside it, whose URI is passed as EXTRA_OUTPUT so the
                        // camera writes the full-size photo into that file.
                        String strDirectory = Environment.getExternalStorageDirectory() + "/Kirik Party Posters/";
                        File newdir = new File(strDirectory);
                        if (!newdir.exists()) {
                            newdir.mkdirs();
                        }
                        String path = strDirectory + "sharephoto.jpg";
                        File newfile = new File(path);
                        try {
                            newfile.createNewFile();
                        } catch (IOException e) {
                        }

                        // From Android 7 on, another app is given a content URI, as a file URI throws.
                        Uri outputFileUri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(newfile)
                                : FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".fileprovider", newfile);
                        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        MainActivity.this.startActivityForResult(cameraIntent, 99);
                    }

                } catch (Exception e) {
                    showToast("Camera error " + e.getMessage());
                }
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_new.dismiss();
                boolean b = checkStoragePermissions();
                try {
                    if (b) {
                        Intent photoPickerIntent;
                        // Before KitKat a generic image pick is used and asked for a square 1:1
                        // crop of 240 by 240 pixels; from KitKat on the picker is pointed straight
                        // at the external media images.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            photoPickerIntent = new Intent(Intent.ACTION_PICK);
                            photoPickerIntent.setType("image/*");
                            photoPickerIntent.putExtra("crop", "true");
                            photoPickerIntent.putExtra("aspectX", 1);
                            photoPickerIntent.putExtra("aspectY", 1);
                            photoPickerIntent.putExtra("outputX", 240);
                            photoPickerIntent.putExtra("outputY", 240);

                        } else {
                            photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        }
                        MainActivity.this.startActivityForResult(photoPickerIntent, 98);
                    }
                } catch (Exception e) {
                }
            }
        });

        // Cancelable, so a back press or outside tap closes the dialog with neither listener
        // running.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(view);
        alert_new = alertDialogBuilder.create();
        alert_new.show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // The result handler only acts on a successful result for codes 99 and 98; any other code,
        // including 542 from the sticker screen, passes through with nothing done beyond the
        // superclass call.
        Intent i = new Intent(this, StickersActivity.class);
        // For the camera the photo is already in sharephoto.jpg, written by the camera app, so the
        // sticker screen can be opened at once.
        if (requestCode == 99 && resultCode == RESULT_OK) {
            i.putExtra("id", 0);
            startActivity(new Intent(this, StickersActivity.class));
        } else if (requestCode == 98 && resultCode == RESULT_OK) {
            try {
                i.putExtra("id", 1);
                if (imageReturnedIntent == null) {
                    showToast("Error 690 bro! Please try again");
                }
                Uri imageUri = imageReturnedIntent.getData();
                if (imageUri == null) {
                    showToast("Error 691 bro! Please try again");
                }

                // The picked image is read through the content resolver, so both file and content
                // URIs returned by the picker work.
                final InputStream imageStream = getContentResolver().openInputStream(imageUri);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Asks the decoder to subsample: 3 requests about a third of each side, so a 3000
                // by 2400 photo comes back near 1000 by 800, or 1500 by 1200 if the decoder rounds
                // to a power of two, keeping the bitmap far smaller than the source.
                options.inSampleSize = 3;

                final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream, null, options);
                imageStream.close();
                File folder = new File(Environment.getExternalStorageDirectory()
                        + File.separator + "Kirik Party Posters");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // Writes to the same sharephoto.jpg path the camera branch uses, so both branches
                // leave the image at one fixed place before the sticker screen opens.
                File file = new File(Environment.getExternalStorageDirectory()
                        + File.separator + "Kirik Party Posters/sharephoto.jpg");

                OutputStream os = new BufferedOutputStream(
                        new FileOutputStream(file));

                // Quality 100 is passed to the WEBP encoder, and the stream is closed in finally
                // even when compress throws.
                try {
                    selectedImage.compress(Bitmap.CompressFormat.WEBP, 100, os);
                } finally {
                    os.close();
                }
                i = new Intent(this, StickersActivity.class);
                startActivityForResult(i, 542);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Below Android 6 the manifest grants storage access, so this returns true; from Android 6 on,
     * if either read or write access is missing, both are requested together under code 1 and
     * false is returned at once, before the user answers.
     */
    public boolean checkStoragePermissions() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
                return false;
            }
        }
        return true;
    }
    /**
     * Stores only fragString, and only once a fragment has been shown; for example, with reviews
     * on screen the bundle gets "reviews" under statusCheck.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (currentFragment != null) {
            bundle.putString("statusCheck", "" + fragString);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
    }

    /**
     * Unchecks the four fragment items, which are the only drawer items this activity ever checks,
     * so calling it before checking one leaves exactly one highlighted.
     */
    void uncheckAllItems() {

        MenuItem item = menuNav.findItem(R.id.navigation_item_home);
        item.setChecked(false);
        item = menuNav.findItem(R.id.navigation_item_contact);
        item.setChecked(false);
        item = menuNav.findItem(R.id.navigation_item_about);
        item.setChecked(false);
        item = menuNav.findItem(R.id.navigation_item_reviews);
        item.setChecked(false);

    }

    /**
     * Replaces whatever fragment onCreate added with the one named in the saved key, without
     * animations, and re-checks its drawer item.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        try {
            if (bundle != null) {
                // A bundle without the key returns null and the toString call throws; the catch
                // below swallows it, leaving the fragment that onCreate chose.
                String s = bundle.getString("statusCheck").toString();
                Log.e("onRestoreInstanceState", s);
                // Clears the highlights first, so an unrecognised key leaves no drawer item
                // checked.
                uncheckAllItems();
                if (s.equalsIgnoreCase("home")) {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragmentContainer, homeFragment);
                    fragmentTransaction.commit();
                    currentFragment = homeFragment;
                    MenuItem item = menuNav.findItem(R.id.navigation_item_home);
                    mPreviousMenuItem = item;
                    item.setChecked(true);
                } else if (s.equalsIgnoreCase("reviews")) {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragmentContainer, reviewsFragment);
                    fragmentTransaction.commit();
                    currentFragment = reviewsFragment;
                    MenuItem item = menuNav.findItem(R.id.navigation_item_reviews);
                    mPreviousMenuItem = item;
                    item.setChecked(true);
                } else if (s.equalsIgnoreCase("about")) {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragmentContainer, aboutFragment);
                    fragmentTransaction.commit();
                    currentFragment = aboutFragment;
                    MenuItem item = menuNav.findItem(R.id.navigation_item_about);
                    mPreviousMenuItem = item;
                    item.setChecked(true);
                } else if (s.equalsIgnoreCase("contact")) {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragmentContainer, contactFragment);
                    fragmentTransaction.commit();
                    currentFragment = contactFragment;
                    MenuItem item = menuNav.findItem(R.id.navigation_item_contact);
                    mPreviousMenuItem = item;
                    item.setChecked(true);
                }
            }
        } catch (Exception nll) {
        }
    }



    /**
     * Same permission test as checkStoragePermissions, but it returns nothing and first tells the
     * user why access is needed.
     */
    public void checkSharePermissions() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                showToast("Please allow storage access to share images");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
        }
    }





    /**
     * Swaps in the contact fragment with the slide animations and moves the drawer highlight to
     * its item, for callers that are not the drawer itself.
     */
    void openContactFragment() {
        uncheckAllItems();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.slide_left_enter, R.animator.slide_left_exit, R.animator.slide_right_enter, R.animator.slide_right_exit);
        fragmentTransaction.replace(R.id.fragmentContainer, contactFragment);
        fragmentTransaction.commit();
        currentFragment = contactFragment;
        MenuItem item = menuNav.findItem(R.id.navigation_item_contact);
        mPreviousMenuItem = item;
        item.setChecked(true);
    }

    /**
     * Does the same as openContactFragment for the reviews fragment and its drawer item.
     */
    void openReviewsFragment() {
        uncheckAllItems();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.slide_left_enter, R.animator.slide_left_exit, R.animator.slide_right_enter, R.animator.slide_right_exit);
        fragmentTransaction.replace(R.id.fragmentContainer, reviewsFragment);
        fragmentTransaction.commit();
        currentFragment = reviewsFragment;
        MenuItem item = menuNav.findItem(R.id.navigation_item_reviews);
        mPreviousMenuItem = item;
        item.setChecked(true);
    }

    /**
     * Passes the string to SecretMF's encrypt and turns the returned bytes into text with
     * SecretMF.bytesToHex; any exception is printed and the empty string is returned instead.
     */
    public String encryptString(String str) {
        SecretMF mf = new SecretMF();
        String s = "";
        try {
            s = SecretMF.bytesToHex(mf.encrypt(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Builds a String from the bytes SecretMF's decrypt returns, using the platform default
     * charset; any exception is printed and the empty string is returned.
     */
    public String decryptString(String str) {
        SecretMF mf = new SecretMF();
        String s = "";
        try {
            s = new String(mf.decrypt(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Posted through runOnUiThread, so it may be called from background threads; the "" prefix
     * makes a null text show as "null".
     */
    public void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, "" + text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showShortToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, "" + text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called with a toolbar to wire the drawer icon; each time the drawer opens the profile header
     * is reloaded, which for a signed-in user also sends a new status request.
     */
    public void setDrawerToggle(Toolbar toolbar) {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                checkUserProfile();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // setDrawerListener replaces any listener set before, and syncState makes the icon match
        // whether the drawer is open.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Removes a leftover nuoimage.png from the external storage root on every resume; any
            // failure is only logged.
            File fdelete0 = new File(Environment.getExternalStorageDirectory() + File.separator + "nuoimage.png");
            if (fdelete0.exists()) {
                fdelete0.delete();
            }
        } catch (Exception delex) {
            Log.e("delete file error", delex.getLocalizedMessage());
        }
        // A new token task starts on every resume; sendTokenToServer sends the token only while
        // the sent_app_token flag is still false.
        new GCMTokenGenerator().execute();
        checkUserProfile();
        // The toggle stays null until setDrawerToggle has been called, so it is only synced after
        // that.
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise a fragment other than home is replaced by
        // home, and only on home does back fall through to the default behaviour, so from reviews
        // it takes two presses to leave.
        if (mDrawerLayout.isDrawerOpen(mNavigationView)) {
            mDrawerLayout.closeDrawers();
        } else {
            if (currentFragment != homeFragment) {
                mDrawerLayout.closeDrawers();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_left_enter, R.animator.slide_left_exit, R.animator.slide_right_enter, R.animator.slide_right_exit);
                fragmentTransaction.replace(R.id.fragmentContainer, homeFragment);
                fragmentTransaction.commit();
                currentFragment = homeFragment;
                fragString = "home";
                uncheckAllItems();
                mPreviousMenuItem = menuNav.findItem(R.id.navigation_item_home);
                mPreviousMenuItem.setChecked(true);
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * Reads the saved profile each time it runs; a non-empty email counts as signed in, and an
     * empty one shows the sign-in prompt and default image and sends the header tap to the login
     * screen.
     */
    void checkUserProfile() {
        SharedPreferences profilePrefs = getSharedPreferences(PROFILE_PREFS, MODE_PRIVATE);
        pmail = profilePrefs.getString(PREF_SAVED_MAIL, "");
        profilePrefs.getString(PREF_SAVED_PASS, "");
        pname = profilePrefs.getString(PREF_SAVED_NAME, "");
        // Reset before any request goes out, so the previous result is never mistaken for a reply
        // to the new check.
        v_code = "wait";
        profileLoaded = false;

        if (!pmail.equalsIgnoreCase("")) {
            tv_name.setText(pname);
            tv_mail.setText(pmail);
            // The image address is built from the saved email followed by ".png".
            setProfileImg("http://studio.example/app/users/profile_img/" + pmail + ".png");
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MainActivity.this, ViewProfileActivity.class);
                    i.putExtra("name", pname);
                    i.putExtra("email", pmail);
                    startActivity(i);
                }
            });
            checkVstatus();
        } else {
            tv_name.setText("Sign in to your account");
            tv_mail.setText("Tap here");
            iv_profile_img.setImageResource(R.drawable.ic_user_default);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Sends the token only while the sent_app_token flag is false, and that flag becomes true only
     * on a "tokensuccess" reply, so on failure or silence the request is repeated on the next
     * resume.
     */
    private void sendTokenToServer(String result) {

        token = result;
        SharedPreferences profilePrefs = getSharedPreferences(PROFILE_PREFS, MODE_PRIVATE);
        boolean sent_app_token = profilePrefs.getBoolean("sent_app_token", false);
        if (!sent_app_token) {
            if (!token.equals("")) {

                JSONObject jsonobj = new JSONObject();
                try {
                    // The body holds query id 11, the company id string resource and the token.
                    jsonobj.put("qid", "11");
                    jsonobj.put("uid", getString(R.string.companyID));
                    jsonobj.put("apptoken", token);
                } catch (JSONException e1) {
                    showToast(e1.getMessage());
                }

                // LongOperation takes jsonQuery when it is created, so a later assignment does not
                // replace this request's body.
                jsonQuery = jsonobj.toString();
                new LongOperation().execute();


            } else {
                showToast("token not generated");
            }
        }
    }

    /**
     * Builds a query with id 3 and the saved email and sends it; its reply sets v_code and
     * profileLoaded in LongOperation.
     */
    private void checkVstatus() {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("qid", "3");
            jsonobj.put("email", pmail);
        } catch (JSONException e1) {
            showToast(e1.getMessage());
        }
        jsonQuery = jsonobj.toString();
        new LongOperation().execute();
    }


    /**
     * Fetches the messaging token off the main thread, since getToken blocks on the network, and
     * hands a non-empty result back on the main thread.
     */
    private class GCMTokenGenerator extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(String... msg) {
            String token = "";
            InstanceID instanceID = InstanceID.getInstance(MainActivity.this);
            try {
                // Uses the sender id from resources with the "GCM" scope; an IOException is
                // printed and leaves the empty token, which onPostExecute reports as a connection
                // error.
                token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return token;
        }

        @Override
        protected void onProgressUpdate(Void... p) {
        }

        protected void onPostExecute(String result) {
            // The "" prefix turns a null result into "null", which is not empty and would be
            // passed on as a token.
            String res = "" + result;
            res = res.trim();
            if (!res.equals("")) {
                sendTokenToServer(res);
            } else {
                showToast("Connection error, try again later!");
            }
        }
    }


    /**
     * NO_CACHE skips Picasso's disk cache, so each call fetches the image again; the placeholder
     * is shown while loading and the same default drawable replaces it on failure.
     */
    private void setProfileImg(String photo_url) {
        Picasso.with(this)
                .load(photo_url)
                .placeholder(R.drawable.ic_user_default)
                .error(R.drawable.ic_user_default)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(profileTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        BlurBuilder.blur(MainActivity.this, bitmap);
                        iv_profile_img.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        iv_profile_img.setImageDrawable(errorDrawable);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        iv_profile_img.setImageDrawable(placeHolderDrawable);
                    }
                });


    }

    /**
     * Sends one JSON request off the main thread and, back on the main thread, decides what the
     * reply means by its prefix or exact text.
     */
    public class LongOperation extends AsyncTask<String, Void, String> {
        final String query = jsonQuery;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            JsonData jsonData = new JsonData(MainActivity.this);
            // JsonData sends the query and returns the reply as a string, which onPostExecute
            // trims before matching.
            return jsonData.sendReceiveRegistrationData(query);
        }


        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            String res = "" + result;
            res = res.trim();
            // Checked first, so any reply starting with "pp" counts as an image address:
            // "ppabc.png" stores "abc.png" and then starts a status request.
            if (res.startsWith("pp")) {
                res = res.substring(2);
                profimg_url = res;
                checkVstatus();
            } else if (res.startsWith("vstatus")) {
                // "vstatus0" is eight characters, so "vstatus0ABCD" passes "ABCD" to
                // decryptString, while any other reply starting with "vstatus", such as
                // "vstatus1", sets "done".
                if (res.startsWith("vstatus0")) {
                    v_code = decryptString(res.substring(8));
                } else {
                    v_code = "done";
                }
                profileLoaded = true;
            } else if (res.equals("tokensuccess")) {
                // commit writes the flag synchronously, so the next resume already sees it and
                // skips sending the token.
                SharedPreferences.Editor prefEditor = getSharedPreferences(PROFILE_PREFS, MODE_PRIVATE).edit();
                prefEditor.putBoolean("sent_app_token", true);
                prefEditor.commit();
            } else if (res.equals("tokenfailure")) {
                SharedPreferences.Editor prefEditor = getSharedPreferences(PROFILE_PREFS, MODE_PRIVATE).edit();
                prefEditor.putBoolean("sent_app_token", false);
                prefEditor.commit();
            } else {
                // Any other reply, including a null turned into "null", is treated as a connection
                // error.
                showToast("Connection error, please check your internet and try again!");
            }
        }
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.refresh_page) {
            // Refreshes whichever of the four fragments is on screen, matched by reference; if
            // none matches, nothing is refreshed.
            if (currentFragment == homeFragment) {
                homeFragment.refreshData();
            } else if (currentFragment == reviewsFragment) {
                reviewsFragment.refreshData();
            } else if (currentFragment == aboutFragment) {
                aboutFragment.refreshData();
            } else if (currentFragment == contactFragment) {
                contactFragment.refreshData();
            }
        }
        else if(item.getItemId()==R.id.search_products){
            Intent i=new Intent(this,SearchProductsActivity.class);
            // Opens the product search with category "all"; both actions still fall through to the
            // superclass and return its result.
            i.putExtra("cat","all");
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }
}
