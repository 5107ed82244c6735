/*
 * Fetches products.json once through load, keeps the whole "products" array, and filters it
 * locally. Every edit of the filter and every arrival of data rebuilds the rows from matching with
 * the current text. Until the reply arrives, products is an empty array, so edits show no rows.
 */
package com.lanralia.kirikparty;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the products of the "cat" extra ("all" for every category), narrowed to the names that
 * hold the typed text.
 */
public class SearchProductsActivity extends ScreenActivity {

    String cat;
    EditText filter;
    JSONArray products = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a cat extra the join yields "null", which matches only products whose cat is
        // "null".
        cat = "" + getIntent().getStringExtra("cat");
        setUpScreen(R.layout.list_page, R.id.MyToolbar, "Search products");
        filter = (EditText) findViewById(R.id.filter);
        filter.setVisibility(View.VISIBLE);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering needs no new request; it reruns matching over the array already
                // loaded.
                setRows(matching(s.toString()));
            }
        });
        load();
    }

    @Override
    String fetch(JsonData jsonData) {
        return jsonData.getData(jsonData.appUrl("products.json"));
    }

    @Override
    void showData(String result) {
        try {
            products = new JSONObject(result).getJSONArray("products");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the text already typed, so input entered while loading is applied to the data when
        // it arrives.
        setRows(matching(filter.getText().toString()));
    }

    /** The rows "name - price" of the products in cat whose name holds text, case ignored. */
    ArrayList<String> matching(String text) {
        ArrayList<String> rows = new ArrayList<>();
        // The query " Tee " becomes "tee", which matches "Kirik Tee"; an empty query matches every
        // name, since every string contains "". Locale.ENGLISH keeps lowercasing the same under
        // any device locale.
        String query = text.trim().toLowerCase(Locale.ENGLISH);
        for (int x = 0; x < products.length(); x++) {
            JSONObject product = products.optJSONObject(x);
            String name = product.optString("name");
            if ((cat.equals("all") || cat.equals(product.optString("cat")))
                    && name.toLowerCase(Locale.ENGLISH).contains(query)) {
                rows.add(name + " - " + product.optString("price"));
            }
        }
        return rows;
    }
}
