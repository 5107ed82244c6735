/*
 * Builds an on-screen hall-ticket card from user input and lets the user save or share it as an
 * image. On start, and from the edit menu item, a dialog collects name, class, course, nickname
 * and a photo, then copies them into the card views and stamps a random ticket number. Tapping the
 * dialog's photo launches a gallery picker; the result arrives in onActivityResult, is decoded and
 * shown in a square crop dialog, and the crop is written back into the still-open entry dialog.
 * Save renders the card layout's drawing cache to a PNG in the public Pictures folder. Share
 * reuses that save and hands the file to a chooser.
 */
package com.lanralia.kirikparty;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Explode;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Holds the card views and both dialogs as fields so that listeners created in one method can
 * update views owned by another.
 */
public class KirikIDActivity extends AppCompatActivity {

    /**
     * Root of the card; its drawing cache is enabled in onCreate and read back by viewToBitmap
     * when saving.
     */
    FrameLayout id_layout;
    TextView id_name;
    TextView id_nickname;
    TextView id_class;
    TextView id_number;
    TextView id_course;
    ImageView id_photo;

    /**
     * Photo view inside the currently open entry dialog; rebound on each showIdDialog call and
     * written by the crop dialog's Save button.
     */
    ImageView ht_photo;

    private CropImageView cropImageView;
    /**
     * alert is the crop dialog and alert1 the entry dialog; each is kept so its own button
     * handlers can dismiss it.
     */
    AlertDialog alert, alert1;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its configured fonts to
        // views inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws,
        // so this call has to stay ahead of the layout.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.kirik_id);
        // Lets the layout draw behind the status bar; the translucent colour set below keeps the
        // bar readable over the content.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#20000000"));
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setExitTransition(new Explode());
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.MyToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Kirik Hall Ticket");

        id_layout = (FrameLayout) findViewById(R.id.id_layout);
        // Without this, getDrawingCache in viewToBitmap has no cached bitmap to return for the
        // card.
        id_layout.setDrawingCacheEnabled(true);

        id_name = (TextView) findViewById(R.id.id_name);
        id_course = (TextView) findViewById(R.id.id_course);
        id_class = (TextView) findViewById(R.id.id_class);
        id_number = (TextView) findViewById(R.id.id_number);
        id_nickname = (TextView) findViewById(R.id.id_nickname);
        id_photo = (ImageView) findViewById(R.id.id_photo);

        // The entry dialog opens immediately, so the user fills in the card before seeing it.
        showIdDialog();

        final AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The ad view stays in its layout-defined visibility until an ad actually loads, then
        // becomes visible.
        mAdView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * Pre-fills the dialog from the card's current text and photo, so reopening it through the
     * edit menu item starts from the existing values rather than from blanks.
     */
    private void showIdDialog() {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(KirikIDActivity.this);
        View dialog = layoutInflaterAndroid.inflate(R.layout.hall_ticket_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialog);
        final EditText ht_name = (EditText) dialog.findViewById(R.id.ht_name);
        final EditText ht_class = (EditText) dialog.findViewById(R.id.ht_class);
        final EditText ht_course = (EditText) dialog.findViewById(R.id.ht_course);
        final EditText ht_nickname = (EditText) dialog.findViewById(R.id.ht_nickname);
        final Button ht_create = (Button) dialog.findViewById(R.id.ht_create);
        final Button ht_cancel = (Button) dialog.findViewById(R.id.ht_cancel);
        // Stored in a field rather than a local because showCropDialog, reached later through
        // onActivityResult, must put the cropped photo into this exact view.
        ht_photo = (ImageView) dialog.findViewById(R.id.ht_photo);
        ht_photo.setImageDrawable(id_photo.getDrawable());

        ht_name.setText(id_name.getText().toString());
        ht_class.setText(id_class.getText().toString());
        ht_course.setText(id_course.getText().toString());
        ht_nickname.setText(id_nickname.getText().toString());

        ht_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent photoPickerIntent;
                // Older platforms get an ACTION_PICK with crop extras asking for a square 240 by
                // 240 result; from KitKat on a plain MediaStore pick is used and cropping is done
                // in-app by showCropDialog.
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
                // Request code 1 is the only code onActivityResult handles.
                startActivityForResult(photoPickerIntent, 1);
            }
        });

        ht_create.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                id_photo.setImageDrawable(ht_photo.getDrawable());
                id_name.setText(ht_name.getText().toString());
                id_class.setText(ht_class.getText().toString());
                id_course.setText(ht_course.getText().toString());
                // The nickname is trimmed, so a value of only spaces counts as empty and hides
                // both id_b1 and id_b2; any other text shows them.
                String nick = ht_nickname.getText().toString().trim();
                if (nick.equals("")) {
                    findViewById(R.id.id_b1).setVisibility(View.GONE);
                    findViewById(R.id.id_b2).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.id_b1).setVisibility(View.VISIBLE);
                    findViewById(R.id.id_b2).setVisibility(View.VISIBLE);
                }
                id_nickname.setText(nick);
                // A new number is drawn on every Create, so editing the card also changes its
                // ticket number.
                id_number.setText("KIRIKPARTY" + genRand());
                alert1.dismiss();
            }
        });

        ht_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert1.dismiss();
            }
        });

        alert1 = alertDialogBuilder.create();
        alert1.show();
    }

    /**
     * Produces a value from 10000 to 29999: nextInt(2) gives 0 or 1, so the prefix term is 10000
     * or 20000, plus 0 to 9999. For example, draws of 1 and 345 give 2 * 10000 + 345 = 20345,
     * shown as KIRIKPARTY20345. Seeding with the current millisecond means two calls in the same
     * millisecond return the same number.
     */
    public int genRand() {
        Random r = new Random(System.currentTimeMillis());
        return ((1 + r.nextInt(2)) * 10000 + r.nextInt(10000));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Only request code 1, the photo picker, is handled; other codes fall through silently.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    try {
                        if (imageReturnedIntent == null)
                            showToast("null intent");
                        final Uri imageUri = imageReturnedIntent.getData();
                        if (imageUri == null)
                            showToast("null uri");
                        final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // Decodes at reduced resolution to keep the bitmap small in memory; the
                        // crop result is later scaled to 200 by 200 anyway.
                        opt.inSampleSize = 3;
                        final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream, null, opt);
                        imageStream.close();
                        // The stream is closed before the crop dialog opens, since the decoded
                        // bitmap no longer needs it.
                        showCropDialog(selectedImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("Error : " + e.getLocalizedMessage());
                    }
                }
                break;
        }
    }


    public void showCropDialog(final Bitmap bmp) {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(KirikIDActivity.this);
        View promptView = layoutInflaterAndroid.inflate(R.layout.crop_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);
        alertDialogBuilder.setTitle("Crop image");
        cropImageView = (CropImageView) promptView.findViewById(R.id.cropImageView);
        // A fixed 1:1 ratio keeps the crop square, so the later scale to 200 by 200 does not
        // distort the face.
        cropImageView.setAspectRatio(1, 1);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setScaleType(CropImageView.ScaleType.FIT_CENTER);
        cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        cropImageView.setImageBitmap(bmp);
        // The empty listeners are required so the dialog creates both buttons; their real
        // behaviour is attached after show().
        alertDialogBuilder.setCancelable(true).setPositiveButton("Save",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).setNegativeButton("Discard",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        alert = alertDialogBuilder.create();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alert.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        // Converts 400 dp to pixels for this screen; on a density of 2.0 that gives 800 px.
        lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics());

        alert.show();
        // Applied after show() because the dialog window's attributes are set up during show and
        // would otherwise replace these size settings.
        alert.getWindow().setAttributes(lp);
        // Buttons are re-bound after show() so that the dialog is dismissed only by these handlers
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Whatever size the user crops, the result is scaled to exactly 200 by 200 before
                // it goes into the entry dialog's photo.
                Bitmap selectedImage = Bitmap.createScaledBitmap(cropImageView.getCroppedImage(), 200, 200, false);
                ht_photo.setImageBitmap(selectedImage);
                alert.dismiss();
            }
        });
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    public void showToast(final String text) {
        // Posting to the UI thread makes this callable from any thread; the empty-string
        // concatenation turns a null text into the word null instead of throwing.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(KirikIDActivity.this, "" + text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public Bitmap viewToBitmap(View view) {
        // Returns the view's cached rendering, which only exists because drawing cache was enabled
        // on id_layout in onCreate.
        return view.getDrawingCache();
    }

    void checkSharePermissions() {
        // Runtime permission checks only apply from Marshmallow on; older versions grant storage
        // access at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getBaseContext(), "Please allow storage access to share images", Toast.LENGTH_SHORT).show();
                // If either storage permission is missing, both are requested together; the call
                // returns without waiting for the user's answer.
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}
                        , 1);
            }
        }
    }

    /**
     * Deletes depth-first so each directory is emptied of its children before delete is attempted
     * on the directory itself.
     */
    void clearUpFiles(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                clearUpFiles(child);
            }
        }
        fileOrDirectory.delete();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hall_ticket, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation deletes two temporary image files before finishing; each delete has its
        // own try so a failure on the first still lets the second run.
        if (item.getItemId() == android.R.id.home) {
            try {
                File myFile = new File(Environment.getExternalStorageDirectory() + File.separator + "nuoimage.png");
                if (myFile.exists())
                    myFile.delete();
            } catch (Exception e) {
                Log.e("delete file error", e.getLocalizedMessage());
            }
            try {
                File myFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Kirik Party Posters/sharephoto.jpg");
                if (myFile.exists())
                    myFile.delete();
            } catch (Exception e) {
                Log.e("delete file error", e.getLocalizedMessage());
            }
            finish();
        } else if (item.getItemId() == R.id.save) {
            saveCurrentImage();
        } else if (item.getItemId() == R.id.share) {
            shareCurrentImage();
        } else if (item.getItemId() == R.id.edit) {
            showIdDialog();
        }
        // Every item, including the ones handled above, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private String saveCurrentImage() {
        String currentImagePath = "null";
        try {
            checkSharePermissions();
            // A per-second timestamp makes each saved file name distinct, e.g.
            // kirik_hall_ticket_20240101_093005.png, unless two saves happen within the same
            // second.
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
            String timeStamp = s.format(new Date());
            currentImagePath = "/kirik_hall_ticket_" + timeStamp + ".png";
            Bitmap bitmap = viewToBitmap(id_layout);
            // The path starts with a slash so it can be appended directly to the Pictures
            // directory path.
            FileOutputStream out = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + currentImagePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Toast.makeText(getBaseContext(), "Saved successfully. Please check in your gallery!", Toast.LENGTH_SHORT).show();
            // return file path relative to the Pictures directory
            return currentImagePath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), "Save error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), "Save error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // On failure the string null is returned, so callers appending it to a directory get a
        // path whose existence they can check.
        return "null";
    }

    void shareCurrentImage() {
        checkSharePermissions();
        try {
            // Saving first guarantees a fresh PNG of the current card; when saving fails the built
            // path is checked by exists() below, which decides between sharing and the error
            // toast.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + saveCurrentImage());
            if (file.exists()) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // Takes the text after the last dot, png here, so the MIME type reported to
                // receivers matches the saved file.
                String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                String type = mime.getMimeTypeFromExtension(ext);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType(type);
                // Before Nougat a plain file URI is used; from Nougat on the file is exposed
                // through a FileProvider registered under the package name plus .fileprovider,
                // since file URIs cannot be passed to other apps there.
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file)
                        : FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Shared using " + getString(R.string.app_name) + " app");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Shared using " + getString(R.string.app_name) + " app. Download now : www.apps.example/kirikparty");
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            } else
                Toast.makeText(this, "An error occurred", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Share error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        // Removes the temporary nuoimage.png each time the activity returns to the foreground,
        // before the rest of the resume work runs.
        try {
            File myFile = new File(Environment.getExternalStorageDirectory() + File.separator + "nuoimage.png");
            if (myFile.exists())
                myFile.delete();
        } catch (Exception e) {
            Log.e("delete file error", e.getLocalizedMessage());
        }
        super.onResume();
    }
}
