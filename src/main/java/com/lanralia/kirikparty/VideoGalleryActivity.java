/*
 * Shows a scrolling list of videos. onCreate reads the "type" extra, sets the title and starts
 * VideoGalleryOperation, whose background step fetches a JSON string through JsonData and whose
 * main-thread step hands it to getGalleryData. That method parses the "videos" array into parallel
 * lists of thumbnail URLs, dates, titles and descriptions, then installs a fresh VideosAdapter
 * over them. The refresh menu item clears the lists, shows the spinner and reruns the same task.
 * The cache helpers read, write and delete one file at app_directory/cgallery under the cache
 * directory.
 */
package com.lanralia.kirikparty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Explode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VideoGalleryActivity extends AppCompatActivity {

    Context context;
    private ProgressBar loadingCircle;
    public RecyclerView recyclerView;
    VideosAdapter adapter;

    ArrayList<String> list_titles;
    ArrayList<String> list_dates;
    ArrayList<String> list_imgs;
    ArrayList<String> list_descs;

    /**
     * Set from the "type" intent extra, defaulting to 0 when it is absent: 1 loads the video-songs
     * feed and 0 the general videos feed. Any other value leaves the fetched string as "null",
     * which then yields an empty list.
     */
    int type = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or Android throws.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.gallery_layout);

        //to fullscreen
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        //to make status bar transparent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#20000000"));
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setExitTransition(new Explode());
        }

        context = VideoGalleryActivity.this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.MyToolbarGallery);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);

        if(type == 1)
            getSupportActionBar().setTitle("Video Songs");
        else if(type == 0)
            getSupportActionBar().setTitle("Videos");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadingCircle = (ProgressBar) findViewById(R.id.loadingCircle);
        recyclerView = (RecyclerView) findViewById(R.id.gallery_recycler_view);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        new VideoGalleryOperation().execute();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Listen for Ads
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner becomes visible only once an ad has actually loaded.
                mAdView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Writes data in the platform default charset, replacing any earlier file; mkdir creates just
     * the one folder because the cache directory itself already exists. Failures are printed and
     * dropped, so callers get no signal.
     */
    private void saveToCache(String data){
        File folder = new File(getCacheDir(), "app_directory");
        if(!folder.exists())
        {
            folder.mkdir();
        }
        try
        {
            FileOutputStream fos = new FileOutputStream(
                    new File(folder, "cgallery"));
            fos.write(data.getBytes());
            fos.close();
        }

        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private String readFromCache()
    {
        // When the file is missing or unreadable, the literal string "null" is returned, not a
        // Java null.
        String ret = "null";
        try
        {
            File folder = new File(getCacheDir(), "app_directory");
            FileInputStream inputStream = new FileInputStream(
                    new File(folder, "cgallery"));
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder total = new StringBuilder();
            String line;

            while ((line = r.readLine()) != null) {
                // Each line, the last included, gets a '\n' appended, so a non-empty result always
                // ends with a newline.
                total.append(line).append('\n');
            }

            ret = total.toString();
        }

        catch(Exception e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    void deleteCache(){
        File folder = new File(getCacheDir(), "app_directory");
        File archiveFile = new File(folder,"cgallery");
        // delete returns false on failure, which is ignored here, so a missing file is not an
        // error.
        archiveFile.delete();
    }

    private class VideoGalleryOperation extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "null" when type is neither 0 nor 1.
            String ret = "null";

            JsonData jsonData = new JsonData(context);

            if(type == 1)
                ret = jsonData.getData("http://vendor.example/app/" + getString(R.string.companyID) + "/videos1.json");
            else if(type == 0)
                ret = jsonData.getVideosData();

            return ret;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so it can touch views directly.
            getGalleryData(result);
        }
    }

    /**
     * Replaces any previous adapter; the new one holds these list objects by reference.
     */
    private void setGalleryAdapter(ArrayList<String> list_imgs, ArrayList<String> list_titles, ArrayList<String> list_descs){
        // specify an adapter
        adapter = new VideosAdapter(VideoGalleryActivity.this, list_imgs, list_titles, list_descs);
        recyclerView.setAdapter(adapter);
    }

    public void getGalleryData(String homeJsonString) {

        // Switches to the list before parsing, so a parse failure still hides the spinner and
        // shows an empty or partial list.
        showLoadedSituation();

        // New list objects on every load, so an adapter from an earlier load keeps its own old
        // lists.
        list_imgs = new ArrayList<String>();
        list_dates = new ArrayList<String>();
        list_titles = new ArrayList<String>();
        list_descs = new ArrayList<String>();

        try {
            // A malformed string, including "null", throws JSONException here and leaves every
            // list empty. A bad entry later in the array stops the loop but keeps the entries
            // before it.
            JSONObject jsonRootObject = new JSONObject(homeJsonString);
            JSONArray posts = jsonRootObject.getJSONArray("videos");

            for (int x = 0; x < posts.length(); x++) {
                JSONObject data = posts.getJSONObject(x);

                String url, date;

                url = data.getString("url").trim();
                // Keeps the first ten characters as yyyy-MM-dd; for example "2017-03-15 10:00"
                // becomes "2017-03-15", which is formatted to "Mar 2017" below.
                date = data.getString("vdate").substring(0, 10);

                //Date formating
                SimpleDateFormat default_format = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat reqd_format = new SimpleDateFormat("MMM yyyy");

                try {
                    // The month name follows the device's default locale; if parsing fails, date
                    // keeps its raw ten-character value.
                    date = reqd_format.format(default_format.parse(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                url = url.substring(17);

                // VideosAdapter later cuts the id back out of this URL by skipping its
                // 26-character prefix.
                list_imgs.add("http://img.youtube.com/vi/" + url + "/0.jpg");
                list_dates.add(date);
                list_titles.add(data.getString("title"));
                list_descs.add(data.getString("description"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(adapter!=null)
            adapter.notifyDataSetChanged();

        setGalleryAdapter(list_imgs, list_titles, list_descs);

    }

    public void showLoadingSituation(){
        loadingCircle.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public void showLoadedSituation(){
        loadingCircle.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void refreshData(){
        recyclerView.removeAllViews();
        try {
            // The lists stay null until the first getGalleryData call, so a refresh before then
            // throws NullPointerException, which the catch absorbs.
            this.list_imgs.clear();
            this.list_dates.clear();
            this.list_titles.clear();
            this.list_descs.clear();
        } catch (Exception e){
            e.printStackTrace();
        }
        // The spinner stays up until onPostExecute calls getGalleryData, which shows the list
        // again.
        showLoadingSituation();
        new VideoGalleryOperation().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true; // return true so that the menu pop up is opened
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes this screen; both branches still fall through to the superclass
        // call.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.refresh_page){
            refreshData();
        }
        return super.onOptionsItemSelected(item);
    }
}
