/*
 * Turns three parallel lists of thumbnail URLs, titles and descriptions into video_list_item rows.
 * Each bind loads the thumbnail through Fresco and wires a row tap that opens YoutubePlayer with
 * the video id. The lists are held by reference and the row count comes from the URL list. The
 * same position indexes all three lists, so the other two must be at least as long.
 */
package com.lanralia.kirikparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.ViewHolder> {

    /**
     * The click handler slices characters 26 to 37, so each entry must be a 26-character prefix,
     * then an 11-character id, then a suffix.
     */
    private ArrayList<String> urllist;
    private ArrayList<String> titlelist;
    private ArrayList<String> desclist;
    private Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView draweeView;
        private TextView title_txt;
        private TextView desc_txt;
        LinearLayout llyt;

        public ViewHolder(View view) {
            super(view);
            draweeView = (SimpleDraweeView) view.findViewById(R.id.my_image_view);
            title_txt = (TextView) view.findViewById(R.id.vid_title);
            desc_txt = (TextView) view.findViewById(R.id.vid_desc);
            llyt = (LinearLayout) view.findViewById(R.id.full_layout);
        }
    }

    public VideosAdapter(Context ctx, ArrayList<String> urls, ArrayList<String> list_titles, ArrayList<String> list_descs) {
        urllist = urls;
        titlelist = list_titles;
        desclist = list_descs;
        context = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.video_list_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // Get element from your dataset at this position and replace the
        // contents of the view with that element

        Uri uri = Uri.parse(urllist.get(position));
        viewHolder.title_txt.setText(titlelist.get(position));
        viewHolder.desc_txt.setText(desclist.get(position));

        // Asks Fresco to decode near 150 by 150 pixels, keeping memory low for list rows.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setLocalThumbnailPreviewsEnabled(true)
                .setResizeOptions(new ResizeOptions(150, 150))
                .build();

        DraweeController draweeController =
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .build();
        viewHolder.draweeView.setController(draweeController);

        // Each bind sets a new listener over the old one, so a recycled row opens the video at its
        // current position.
        viewHolder.llyt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, YoutubePlayer.class);

                // For example, ".../vi/abcdefghijk/0.jpg" yields "abcdefghijk"; a URL shorter than
                // 37 characters throws and ends in the toast below.
                try {
                    // Video id follows the thumbnail URL prefix
                    intent.putExtra("vid", urllist.get(position).substring(26, 37));
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
                catch (Exception e){
                    // Any failure, including a context that is not an Activity, shows its message
                    // instead of crashing; by then the player may already have started.
                    showToast("Error : " + e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return urllist.size();
    }

    public void showToast(String text){
        // Prefixing "" turns a null text into "null" rather than failing.
        Toast.makeText(context, "" + text, Toast.LENGTH_LONG).show();
    }
}
