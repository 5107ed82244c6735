/*
 * Loads only when the profile preferences hold an email. fetch then reads the stored email and
 * password on the background thread and posts the orders query, and showData turns the "orders"
 * array into text rows. The empty TextView carries every status message, so it is cleared once
 * orders arrive.
 */
package com.lanralia.kirikparty;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the signed-in user's orders, asked for with the orders query (qid 5).
 */
public class OrdersActivity extends ScreenActivity {

    TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.list_page, R.id.MyToolbar, "Orders");
        empty = (TextView) findViewById(R.id.empty);
        // Without a stored email no request is made at all.
        if (getSharedPreferences("profile", MODE_PRIVATE).getString("mail", "").equals("")) {
            empty.setText("Sign in to see your orders");
        } else {
            load();
        }
    }

    @Override
    String fetch(JsonData jsonData) {
        SharedPreferences profilePrefs = getSharedPreferences("profile", MODE_PRIVATE);
        JSONObject query = new JSONObject();
        try {
            query.put("qid", "5");
            query.put("email", profilePrefs.getString("mail", ""));
            query.put("pass", profilePrefs.getString("pass", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData.sendReceiveRegistrationData(query.toString());
    }

    @Override
    void showData(String result) {
        ArrayList<String> rows = new ArrayList<>();
        try {
            JSONArray orders = new JSONObject(result).getJSONArray("orders");
            for (int x = 0; x < orders.length(); x++) {
                JSONObject order = orders.getJSONObject(x);
                // For item "Tee", qty 2 and status "shipped" the row reads "Tee x2 - shipped".
                rows.add(order.getString("item") + " x" + order.getString("qty") + " - " + order.getString("status"));
            }
            empty.setText(rows.isEmpty() ? "No orders yet" : "");
        } catch (JSONException e) {
            // A plain-text refusal or "null" lands here and is shown as it is; rows parsed before
            // the error are still listed.
            empty.setText(result);
        }
        setRows(rows);
    }
}
