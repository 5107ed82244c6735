/*
 * onCreateView inflates the page, installs its toolbar as the host's action bar with the drawer
 * toggle, and calls setUpViews. Only then does it start refreshData, so subclasses have their
 * views before any reply arrives. PageOperation fetches the page's file from the company URL in
 * the background and passes the trimmed reply to showData, which subclasses override for other
 * shapes of data.
 */
package com.lanralia.kirikparty;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A drawer page with its own toolbar and the data of its file. Unless a page shows it otherwise,
 * it lists the "items" of the file, each as its title over its text.
 */
public abstract class PageFragment extends Fragment {
    private final int layout;
    private final String file, title;
    ListView list;

    PageFragment(int layout, String file, String title) {
        this.layout = layout;
        this.file = file;
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.MyToolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        ((MainActivity) getActivity()).setDrawerToggle(toolbar);
        setUpViews(view);
        refreshData();
        return view;
    }

    void setUpViews(View view) {
        list = (ListView) view.findViewById(R.id.list);
    }

    public void refreshData() {
        new PageOperation().execute();
    }

    private class PageOperation extends AsyncTask<String, Void, String> {
        /**
         * Created with the task, so it holds the activity from the moment refreshData was called.
         */
        JsonData jsonData = new JsonData(getActivity());

        @Override
        protected String doInBackground(String... params) {
            return jsonData.getData(jsonData.appUrl(file));
        }

        @Override
        protected void onPostExecute(String result) {
            // The reply may arrive after the fragment has left its activity; showData needs
            // getActivity and the views, so it is skipped then.
            if (isAdded()) {
                showData(result.trim());
            }
        }
    }

    void showData(String json) {
        ArrayList<String> rows = new ArrayList<>();
        try {
            JSONArray items = new JSONObject(json).getJSONArray("items");
            for (int x = 0; x < items.length(); x++) {
                JSONObject item = items.getJSONObject(x);
                // Each row is the title and the text joined by a line break; a JSON error keeps
                // the rows already built.
                rows.add(item.getString("title") + "\n" + item.getString("text"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }
}
