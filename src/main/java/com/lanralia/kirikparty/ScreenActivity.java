/*
 * Subclasses call setUpScreen with their layout, override fetch and showData, and call load.
 * DataOperation runs fetch with a new JsonData on a background thread and hands the trimmed reply
 * to showData on the main thread. The helpers addText, addButton and setRows fill whichever of
 * content and list the layout provides.
 */
package com.lanralia.kirikparty;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The screens that open from the home page: a toolbar with Up, and data fetched off the main
 * thread through JsonData.
 */
public abstract class ScreenActivity extends AppCompatActivity {

    ListView list;
    LinearLayout content;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    void setUpScreen(int layout, int toolbar, String title) {
        setContentView(layout);
        setSupportActionBar((Toolbar) findViewById(toolbar));
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Either lookup is null when the layout lacks that id, so only the helpers that match the
        // layout may be used.
        list = (ListView) findViewById(R.id.list);
        content = (LinearLayout) findViewById(R.id.content);
    }

    /** Runs fetch on a background thread, then showData with its reply on the main thread. */
    void load() {
        new DataOperation().execute();
    }

    String fetch(JsonData jsonData) {
        // The default matches JsonData's failure text, so a screen without its own fetch gets a
        // failed reply.
        return "null";
    }

    void showData(String result) {
    }

    TextView addText(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        // Views are appended in call order, so callers and tests can find them by index in
        // content.
        content.addView(tv);
        return tv;
    }

    void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        content.addView(button);
    }

    void setRows(List<String> rows) {
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Up closes this screen; super still runs for any other item.
        return super.onOptionsItemSelected(item);
    }

    private class DataOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return fetch(new JsonData(ScreenActivity.this));
        }

        @Override
        protected void onPostExecute(String result) {
            // Every shown fetch returns a JsonData reply, which is text even on failure, so trim
            // needs no null check.
            showData(result.trim());
        }
    }
}
