package com.lanralia.kirikparty;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home feed: a header row with the slider and the home buttons, then one row per post.
 */
public class HomeFragment extends Fragment {

    public static RecyclerView mHomeListRV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.MyToolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((MainActivity) getActivity()).setDrawerToggle(toolbar);
        mHomeListRV = (RecyclerView) view.findViewById(R.id.home_list);
        mHomeListRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshData();
        return view;
    }

    public void refreshData() {
        new PostsOperation().execute();
    }

    private class PostsOperation extends AsyncTask<String, Void, String> {
        JsonData jsonData = new JsonData(getActivity());

        @Override
        protected String doInBackground(String... params) {
            return jsonData.getData(jsonData.appUrl("posts.json"));
        }

        @Override
        protected void onPostExecute(String result) {
            if (isAdded()) {
                setPosts(result.trim());
            }
        }
    }

    /**
     * Expects a root object with a "posts" array; a post with several images gives img_count and
     * image0 to image(n-1), and its own image is the first of them.
     */
    void setPosts(String json) {
        ArrayList<String> titles = new ArrayList<>(), descs = new ArrayList<>(), imgs = new ArrayList<>(),
                dates = new ArrayList<>(), types = new ArrayList<>();
        ArrayList<Boolean> moreImgs = new ArrayList<>();
        JSONArray posts = new JSONArray();
        try {
            posts = new JSONObject(json).getJSONArray("posts");
            for (int x = 0; x < posts.length(); x++) {
                JSONObject data = posts.getJSONObject(x);
                titles.add(data.optString("title"));
                descs.add(data.optString("description"));
                imgs.add("http://content.example/app/" + data.optString("image").trim());
                dates.add(data.optString("date"));
                types.add(data.optString("type"));
                moreImgs.add(data.has("img_count"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHomeListRV.setAdapter(new PostsAdapter(titles, descs, imgs, dates, types, getActivity(), moreImgs, posts));
    }
}
