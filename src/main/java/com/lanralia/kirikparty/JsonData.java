/*
 * Builds per-company URLs from the companyID string resource and sends every request through
 * request, which makes a GET when there is no body and a JSON POST when there is one. getData
 * serves the file fetches, and sendReceiveRegistrationData serves the account queries.
 */
package com.lanralia.kirikparty;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the app's data. Every call returns the reply body, or the text "null" when the request
 * fails, so callers can trim and parse the result without a null check.
 */
public class JsonData {
    static final String REGISTRATION_URL = "http://vendor.example/app/registration";
    Context context;

    public JsonData(Context context) {
        this.context = context;
    }

    String appUrl(String file) {
        // For example, "posts.json" becomes the base, the companyID value, a slash, then
        // posts.json.
        return "http://vendor.example/app/" + context.getString(R.string.companyID) + "/" + file;
    }

    public String getVideosData() {
        return getData(appUrl("videos.json"));
    }

    public String getSlidesData() {
        return getData(appUrl("slides.json"));
    }

    public String getData(String url) {
        return request(url, null);
    }

    public String sendReceiveRegistrationData(String json) {
        return request(REGISTRATION_URL, json);
    }

    private String request(String url, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (body != null) {
                // Enabling output makes HttpURLConnection send a POST carrying the UTF-8 body
                // instead of a GET.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            // Any status other than 200 returns "null" without reading the body, so error replies
            // look the same as a network failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "null";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "null";
        }
    }
}
