/*
 * Decodes the poster file from external storage once in onCreate and shows it at its aspect ratio,
 * or shows a note when it can't be read.
 */
package com.lanralia.kirikparty;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the poster photo that the home screen's camera or gallery pick saved.
 */
public class StickersActivity extends ScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.detail_page, R.id.MyToolbar, "Kirik Poster");
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Kirik Party Posters/sharephoto.jpg");
        Bitmap photo = BitmapFactory.decodeFile(file.getPath());
        // decodeFile returns null both when the file is missing and when it can't be decoded.
        if (photo == null) {
            addText("No poster photo yet");
        } else {
            ImageView imageView = new ImageView(this);
            // Keeps the photo's aspect ratio when it is scaled.
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(photo);
            content.addView(imageView);
        }
    }
}
