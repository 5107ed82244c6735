/*
 * Takes all its input from intent extras: the text extras become TextViews in content in a fixed
 * order, and the image URLs become fixed-height Fresco views appended after them.
 */
package com.lanralia.kirikparty;

import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Shows a post or gallery image with its title, description and date, then the images of
 * "imagelist" from "position" on.
 */
public class ImagePostDetails extends ScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing title extra makes the toolbar read "null" through the string join.
        setUpScreen(R.layout.detail_page, R.id.MyToolbar, "" + getIntent().getCharSequenceExtra("title_text"));
        for (String extra : new String[]{"title_text", "desc_text", "date"}) {
            CharSequence text = getIntent().getCharSequenceExtra(extra);
            if (text != null) {
                addText(text.toString());
            }
        }
        ArrayList<String> images = getIntent().getStringArrayListExtra("imagelist");
        // 300 dp in pixels; at density 2.0 each image is 600 px tall.
        int height = (int) (300 * getResources().getDisplayMetrics().density);
        // With five images and position 2, images 2, 3 and 4 are shown.
        for (int i = getIntent().getIntExtra("position", 0); i < images.size(); i++) {
            SimpleDraweeView draweeView = new SimpleDraweeView(this);
            draweeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            draweeView.setImageURI(Uri.parse(images.get(i)));
            content.addView(draweeView);
        }
    }
}
