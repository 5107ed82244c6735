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
 * A drawer page that lists the "items" of its data file, each as its title over its text.
 */
public abstract class PageFragment extends Fragment {
    private final String file, title;
    ListView list;

    PageFragment(String file, String title) {
        this.file = file;
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_page, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.MyToolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        ((MainActivity) getActivity()).setDrawerToggle(toolbar);
        list = (ListView) view.findViewById(R.id.list);
        refreshData();
        return view;
    }

    public void refreshData() {
        new PageOperation().execute();
    }

    private class PageOperation extends AsyncTask<String, Void, String> {
        JsonData jsonData = new JsonData(getActivity());

        @Override
        protected String doInBackground(String... params) {
            return jsonData.getData(jsonData.appUrl(file));
        }

        @Override
        protected void onPostExecute(String result) {
            if (!isAdded()) {
                return;
            }
            ArrayList<String> rows = new ArrayList<>();
            try {
                JSONArray items = new JSONObject(result.trim()).getJSONArray("items");
                for (int x = 0; x < items.length(); x++) {
                    JSONObject item = items.getJSONObject(x);
                    rows.add(item.getString("title") + "\n" + item.getString("text"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        }
    }
}
