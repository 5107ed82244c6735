package com.lanralia.kirikparty;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home feed: a header row with the slider and the home buttons, then one row per post.
 */
public class HomeFragment extends PageFragment {

    public static RecyclerView mHomeListRV;

    public HomeFragment() {
        super(R.layout.fragment_home, "posts.json", "Kirik Party");
    }

    @Override
    void setUpViews(View view) {
        mHomeListRV = (RecyclerView) view.findViewById(R.id.home_list);
        mHomeListRV.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Expects a root object with a "posts" array; a post with several images gives img_count and
     * image0 to image(n-1), and its own image is the first of them.
     */
    @Override
    void showData(String json) {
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
