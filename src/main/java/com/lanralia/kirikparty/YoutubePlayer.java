/*
 * Builds the player view in code inside detail_page's content and loads the embed page for the vid
 * extra.
 */
package com.lanralia.kirikparty;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Plays the video "vid" through its embed page in a WebView.
 */
public class YoutubePlayer extends ScreenActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.detail_page, R.id.MyToolbar, "Video");
        webView = new WebView(this);
        // Set before loadUrl, so the embed page's scripts run on the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        content.addView(webView);
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("vid"));
    }
}
