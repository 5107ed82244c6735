/*
 * Loads gallery.json through ScreenActivity's load, turns its "images" array into two parallel
 * lists of full image URLs and titles, and hands them to a RecyclerView adapter that reads both by
 * position. The adapter is set only after parsing ends, and the lists are not changed after that.
 */
package com.lanralia.kirikparty;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the gallery images in the videos screen's layout; a tap opens them all in ImagePostDetails
 * at that image.
 */
public class GalleryActivity extends ScreenActivity {

    RecyclerView recyclerView;
    /**
     * Parallel lists: index i of urls and titles belong to the same image, and both are read by
     * index or passed on whole.
     */
    final ArrayList<String> urls = new ArrayList<>(), titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.gallery_layout, R.id.MyToolbarGallery, "Gallery");
        recyclerView = (RecyclerView) findViewById(R.id.gallery_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        load();
    }

    @Override
    String fetch(JsonData jsonData) {
        return jsonData.getData(jsonData.appUrl("gallery.json"));
    }

    @Override
    void showData(String result) {
        // The spinner is hidden before parsing, so it also goes away when the reply is "null" or
        // malformed.
        findViewById(R.id.loadingCircle).setVisibility(View.GONE);
        try {
            JSONArray images = new JSONObject(result).getJSONArray("images");
            for (int x = 0; x < images.length(); x++) {
                JSONObject image = images.getJSONObject(x);
                // getString runs before anything is added, so an entry without "image" throws
                // before either list grows and the two stay the same length; the path is trimmed
                // and joined to the content base.
                urls.add("http://content.example/app/" + image.getString("image").trim());
                // optString gives "" for a missing title.
                titles.add(image.optString("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recyclerView.setAdapter(new GalleryAdapter());
    }

    class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView draweeView;
            TextView title_txt;

            ViewHolder(View view) {
                super(view);
                draweeView = (SimpleDraweeView) view.findViewById(R.id.my_image_view);
                title_txt = (TextView) view.findViewById(R.id.vid_title);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows reuse the video list item layout, which holds the image view and the title
            // text.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.draweeView.setImageURI(Uri.parse(urls.get(position)));
            holder.title_txt.setText(titles.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GalleryActivity.this, ImagePostDetails.class);
                    intent.putExtra("title_text", titles.get(position));
                    // Sends the whole URL list with the tapped index, so ImagePostDetails shows
                    // this image and every one after it; desc_text and date are not sent and are
                    // skipped there.
                    intent.putExtra("imagelist", urls);
                    intent.putExtra("position", position);
                    intent.putExtra("src", "gallery");
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }
    }
}
