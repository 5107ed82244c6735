/*
 * Feeds a RecyclerView of posts, where adapter position 0 is a header (an empty view or a slider
 * layout) and each later position p shows the post at index p - 1 of parallel arrays copied from
 * the constructor lists. Binding a post row fills its text, loads its first image and shows a "+N"
 * tag taken from getUrlList, while tapping an image post opens ImagePostDetails with the same URL
 * list. Binding the header stores its slider and background views in fields and starts
 * SlidesOperation, whose result setUpslider parses into slides. Each row's popup menu calls
 * shareCurrentPost, which shares text, or for image posts a copy of the cached image file.
 */
package com.lanralia.kirikparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Transformers.DefaultTransformer;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Set each time a header is bound, and read later by setUpslider and the slide click handler,
     * so slides always go to the most recently bound header.
     */
    private SliderLayout mSlider;
    int lastPosition = -1;
    /**
     * Parallel arrays: index i of each describes the same post. getItemCount counts only
     * post_titles, so the others must be at least as long.
     */
    String[] post_titles, post_descs, post_imgs, post_dates, post_types;
    /**
     * Static header background, set from the bound header and shown only when slide JSON fails to
     * parse.
     */
    ImageView bgheader;
    /**
     * Per-post flag that makes getUrlList read the extra image keys from posts instead of using
     * the single post_imgs entry.
     */
    Boolean[] hasMoreImgs;
    /**
     * Raw post objects indexed like the arrays; getUrlList reads img_count and image0, image1 and
     * so on from them.
     */
    JSONArray posts;
    /**
     * Chooses the header layout in onCreateViewHolder: 0 inflates an empty layout, and any other
     * value inflates the slider layout.
     */
    int showHeader = 1;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;


    /**
     * Copies each list into an array; toArray fills the pre-sized array in place because it is
     * exactly large enough. The JSON array and context are kept by reference, and the context must
     * be an Activity, and a MainActivity for sharing, because of later casts.
     */
    public PostsAdapter(List<String> mTitles, List<String> mDescs, List<String> mImgs, List<String> mDates, List<String> mTypes, Context mContext, List<Boolean> moreImgs, JSONArray postsArray) {
        post_titles = new String[mTitles.size()];
        post_titles = mTitles.toArray(post_titles);
        post_descs = new String[mDescs.size()];
        post_descs = mDescs.toArray(post_descs);
        post_imgs = new String[mImgs.size()];
        post_imgs = mImgs.toArray(post_imgs);
        post_dates = new String[mDates.size()];
        post_dates = mDates.toArray(post_dates);
        post_types = new String[mTypes.size()];
        post_types = mTypes.toArray(post_types);
        hasMoreImgs = new Boolean[moreImgs.size()];
        hasMoreImgs = moreImgs.toArray(hasMoreImgs);
        posts = postsArray;
        context = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than the two handled here.
        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_ITEM) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_post_item, parent, false);
            final PostsViewHolder pvh = new PostsViewHolder(v);

            holder = pvh;
            // Runs once per created holder, so the popup and its listeners are reused when the
            // holder is rebound to another post.
            setupMenu(pvh);


            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position from the RecyclerView held statically by HomeFragment.
                    // That position counts the header row, so it is decremented: the first post
                    // sits at layout position 1 and maps to index 0.
                    int itemPosition = HomeFragment.mHomeListRV.getChildLayoutPosition(view);
                    itemPosition--;
                    // Only image posts react to a tap; other post types do nothing here.
                    if (post_types[itemPosition].equalsIgnoreCase("image")) {
                        Intent intent = new Intent(context, ImagePostDetails.class);
                        intent.putExtra("title_text", pvh.title.getText());
                        intent.putExtra("desc_text", pvh.desc.getText());
                        intent.putExtra("image", post_imgs[itemPosition]);
                        intent.putExtra("date", post_dates[itemPosition]);
                        // Passes the whole URL list, so the detail screen gets every image of a
                        // multi-image post, not only the first.
                        intent.putExtra("imagelist", getUrlList(itemPosition));
                        intent.putExtra("position", 0);
                        intent.putExtra("src", "posts");
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                }
            });
        } else if (viewType == TYPE_HEADER) {
            // With showHeader 0 position 0 still exists, but as an empty row, so the post index
            // offset of 1 holds either way.
            if (showHeader == 0) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false);
                holder = new PostsAdapter.NoHeader(itemView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_slider_layout, parent, false);
                holder = new PostsAdapter.MyHeader(itemView);
            }
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a header, which matches the extra slot getItemCount adds.
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;

    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    private void setupMenu(final PostsViewHolder v) {
        // Anchored to the row's menu button so the popup opens beside it.
        final PopupMenu popup = new PopupMenu(this.context, v.menuBtn);
        popup.setGravity(Gravity.RIGHT);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_share, popup.getMenu());
        v.menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vw) {
                popup.show();
            }
        });
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Reads the adapter position at click time rather than when the menu was built, so
                // a recycled holder shares the post it currently shows.
                shareCurrentPost(v.getAdapterPosition());
                return true;
            }
        });
    }


    /**
     * pos is an adapter position, so it includes the header and is converted with pos - 1. The
     * work runs on a new thread, and any exception, such as a cache miss leaving resource null,
     * ends the share with an error message.
     */
    void shareCurrentPost(final int pos) {

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    int curpost_pos = pos - 1;
                    if (post_types[curpost_pos].equalsIgnoreCase("image")) {
                        ((MainActivity) context).checkSharePermissions();

                        //image post: copy the cached image out of the disk cache and share it
                        ImageRequest imageRequest = ImageRequest.fromUri(post_imgs[curpost_pos]);
                        // Builds the same encoded-image cache key the image pipeline used when it
                        // loaded this URL, so the disk cache lookup finds the file that was
                        // downloaded for display.
                        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                                .getEncodedCacheKey(imageRequest, null);
                        BinaryResource resource = ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(cacheKey);
                        File myFile = ((FileBinaryResource) resource).getFile();
                        // Copies the file to one fixed name in external storage, overwriting the
                        // copy from any earlier share.
                        myFile = copyFile(myFile, new File(Environment.getExternalStorageDirectory() + File.separator + "shareimage.png"));
                        if (myFile != null) {

                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            // Takes the text after the last dot, so a name ending in ".png" gives
                            // "png", which MimeTypeMap maps to image/png.
                            String ext = myFile.getName().substring(myFile.getName().lastIndexOf(".") + 1);
                            String type = mime.getMimeTypeFromExtension(ext);

                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType(type);
                            // Before Android N a file URI is passed directly. From N on, the URI
                            // comes from the FileProvider whose authority is the package name plus
                            // ".fileprovider", and getUriForFile throws if no such provider is
                            // configured, which ends in the error toast.
                            sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(myFile)
                                    : FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", myFile));
                            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, post_titles[curpost_pos]);
                            // Body is the title, a blank line, the description, a blank line, then
                            // the app name and download line.
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, post_titles[curpost_pos] + "\n\n" + post_descs[curpost_pos]
                                    + "\n\nShared using " + context.getString(R.string.app_name) + " app. Download now : www.apps.example/download");
                            context.startActivity(Intent.createChooser(sharingIntent, "Share using"));

                        }
                    } else {

                        //just share string info
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        // Non-image posts share only plain text, so no permission check or file
                        // copy is needed.
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, post_titles[curpost_pos]);
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, post_titles[curpost_pos] + "\n\n" + post_descs[curpost_pos]
                                + "\n\nShared using " + context.getString(R.string.app_name) + " app. Download now : www.apps.example/download");
                        context.startActivity(Intent.createChooser(sharingIntent, "Share using"));
                    }

                } catch (Exception e) {
                    ((MainActivity) context).showToast("Share error " + e.getMessage());
                }
            }
        };
        // Started as a plain thread with no handle kept, so the share cannot be cancelled and has
        // no link to the activity's lifecycle.
        new Thread(runnable).start();
    }

    /**
     * Copies src into dst with one transferTo over the full source size, and the finally block
     * closes both channels even if the copy throws. An IOException from opening src propagates
     * before the try. The returned File names shareimage.png in external storage, which is the dst
     * the one caller passes.
     */
    public static File copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }

        return new File(Environment.getExternalStorageDirectory() + File.separator + "shareimage.png");
    }

    /**
     * Returns the image URLs for post index itemPosition. With hasMoreImgs set, it builds one URL
     * per key from image0 to image(img_count - 1), each trimmed and appended to a fixed base
     * address, so img_count "3" gives three URLs. A missing key stops the loop and returns the
     * URLs gathered so far. Otherwise the list holds only the post's main image.
     */
    ArrayList<String> getUrlList(int itemPosition) {
        ArrayList<String> urllist = new ArrayList<>();
        if (hasMoreImgs[itemPosition]) {
            try {
                JSONObject data = posts.getJSONObject(itemPosition);
                int img_count = Integer.parseInt(data.getString("img_count"));
                for (int i = 0; i < img_count; i++) {
                    urllist.add("http://content.example/app/" + data.getString("image" + i).trim());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            urllist.add(post_imgs[itemPosition]);
        }
        return urllist;
    }


    /**
     * Looks up every view of a post row once, when the holder is created, so binding only sets
     * values.
     */
    class PostsViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView title, desc, date, more_number;
        LinearLayout main, moreImagesTag;
        FrameLayout imgFrame;
        private SimpleDraweeView draweeView;
        ImageView menuBtn;

        PostsViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.homeItemCardLayout);
            title = (TextView) itemView.findViewById(R.id.homeItemTitle);
            desc = (TextView) itemView.findViewById(R.id.homeItemDesc);
            date = (TextView) itemView.findViewById(R.id.homeItemDate);
            main = (LinearLayout) itemView.findViewById(R.id.homeMainLayout);
            draweeView = (SimpleDraweeView) itemView.findViewById(R.id.my_image_view);
            more_number = (TextView) itemView.findViewById(R.id.more_number);
            moreImagesTag = (LinearLayout) itemView.findViewById(R.id.more_img_tag);
            imgFrame = (FrameLayout) itemView.findViewById(R.id.image_frame);
            menuBtn = (ImageView) itemView.findViewById(R.id.postMenu);
        }
    }


    class IntroViewHolder extends RecyclerView.ViewHolder {
        TextView intro;

        IntroViewHolder(View itemView) {
            super(itemView);
            intro = (TextView) itemView.findViewById(R.id.homeIntroText);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {

        if (holder1 instanceof PostsViewHolder) {
            // Converts the adapter position to the post index by skipping the header, so position
            // 1 binds post 0.
            int pos = position - 1;
            PostsViewHolder holder = (PostsViewHolder) holder1;
            holder.title.setText(post_titles[pos]);
            holder.desc.setText(post_descs[pos]);
            holder.date.setText(post_dates[pos]);


            if (post_types[pos].equalsIgnoreCase("image")) {
                Uri uri = Uri.parse(post_imgs[pos]);
                holder.draweeView.setImageURI(uri);
                holder.imgFrame.setVisibility(View.VISIBLE);
                holder.draweeView.setVisibility(View.VISIBLE);
                // Builds the URL list to count the images: 4 URLs show "+3", while a single URL
                // hides the tag.
                ArrayList<String> urllist = getUrlList(pos);
                int imgCount = urllist.size();
                if (imgCount > 1) {
                    holder.moreImagesTag.setVisibility(View.VISIBLE);
                    holder.more_number.setText("+" + (imgCount - 1));
                } else {
                    holder.moreImagesTag.setVisibility(View.GONE);
                }
            } else {
                // Hides all image views so a holder recycled from an image post shows no leftover
                // picture or count tag.
                holder.draweeView.setVisibility(View.GONE);
                holder.imgFrame.setVisibility(View.GONE);
                holder.moreImagesTag.setVisibility(View.GONE);
            }
            holder.desc.setLinksClickable(true);
            // LinkMovementMethod makes links in the description respond to taps.
            holder.desc.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (holder1 instanceof MyHeader) {
            MyHeader holder = (MyHeader) holder1;
            // Points the adapter fields at this header's views so setUpslider fills the right
            // slider.
            mSlider = holder.mSlider;
            mSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
            bgheader = holder.bgheader;
            // Every bind of the header starts a new background fetch of the slide data.
            new SlidesOperation().execute();
        }
    }

    /**
     * Fetches the slide JSON from JsonData off the main thread, then trims it and hands it to
     * setUpslider in onPostExecute, on the main thread, where touching the slider views is
     * allowed.
     */
    private class SlidesOperation extends AsyncTask<String, Void, String> {

        private SlidesOperation() {
        }

        @Override
        protected String doInBackground(String... params) {

            JsonData jsonData = new JsonData(context);
            return jsonData.getSlidesData();
        }

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected void onPostExecute(String result) {
            result = result.trim();

            setUpslider(result);

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Replaces the slides with one slider per entry of "items", so a rebound header does not
     * repeat them. If the JSON fails to parse, the static background image is shown and the
     * slider is hidden.
     */
    private void setUpslider(String jsonDataSlides) {


        try {
            JSONObject response = new JSONObject(jsonDataSlides);
            mSlider.removeAllSliders();
            // A local array separate from the posts field; the click listener captures it to look
            // up the type of the current slide.
            final JSONArray posts = response.getJSONArray("items");
            for (int x = 0; x < posts.length(); x++) {

                final JSONObject data = posts.getJSONObject(x);
                // One custom slide per entry, captioned with its title and center-cropped over its
                // image.
                TextSliderView textSlider = new TextSliderView(this.context);
                textSlider
                        .description(data.getString("title"))
                        .image(data.getString("image")).setScaleType(BaseSliderView.ScaleType.CenterCrop);
                Integer s_type = Integer.parseInt(data.getString("type"));

                textSlider.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {
                        // Uses the slider's current page as the index into items, not the slider
                        // object passed to the click.
                        int position = mSlider.getCurrentPosition();
                        int s_type = 0;
                        try {
                            s_type = Integer.parseInt(posts.getJSONObject(position).get("type").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        switch (s_type) {
                            default:
                                break;
                        }
                    }
                });

                // Slides are added in the order of the "items" array.
                mSlider.addSlider(textSlider);
            }

            // Reached only when the whole array parsed, so the slider replaces the static
            // background.
            bgheader.setVisibility(View.GONE);
            mSlider.setVisibility(View.VISIBLE);

        } catch (JSONException e) {

            bgheader.setVisibility(View.VISIBLE);
            mSlider.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        // One extra row for the header; the post count comes from post_titles alone.
        return post_titles.length + 1;
    }

    /**
     * Header holder that looks up its views and sets up the slider once, when the holder is
     * created. It keeps its own slider and background fields, which binding copies into the
     * adapter.
     */
    public class MyHeader extends RecyclerView.ViewHolder {
        LinearLayout lCall, lRate, sliderMain, lFood;
        private SliderLayout mSlider;
        ImageView bgheader;

        public MyHeader(View v) {
            super(v);
            mSlider = (SliderLayout) v.findViewById(R.id.product_slider);
            // 7000 ms between automatic slide changes.
            mSlider.setDuration(7000);
            mSlider.setPagerTransformer(false, new DefaultTransformer());
            lCall = (LinearLayout) v.findViewById(R.id.call_us);
            lRate = (LinearLayout) v.findViewById(R.id.rate_us);
            sliderMain = (LinearLayout) v.findViewById(R.id.sliderMain);
            lFood = (LinearLayout) v.findViewById(R.id.spcl_food);
            bgheader = (ImageView) v.findViewById(R.id.bgheader);
        }
    }

    /**
     * Empty header row, used when showHeader is 0, so that post positions still start at 1.
     */
    public class NoHeader extends RecyclerView.ViewHolder {

        public NoHeader(View v) {
            super(v);
        }
    }

    /**
     * Slide that inflates home_slider_item so a caption TextView shows the slide's description.
     * bindEventAndShow from the slider library then loads the image into target and wires the
     * slide click.
     */
    public class TextSliderView extends DefaultSliderView {
        public TextSliderView(Context context) {
            super(context);
        }

        @Override
        public View getView() {
            // Inflated with no parent, so the root layout parameters in the XML are not applied at
            // this point.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.home_slider_item, null);
            ImageView target = (ImageView) v.findViewById(R.id.daimajia_slider_image);
            TextView description = (TextView) v.findViewById(R.id.description);
            description.setText(getDescription());
            bindEventAndShow(v, target);
            return v;
        }
    }


}
