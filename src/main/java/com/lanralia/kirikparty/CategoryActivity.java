/*
 * Fetches categories.json through ScreenActivity's load, fills the categories list from its
 * "categories" array, and shows that same list as rows, so a tap's position indexes straight into
 * it.
 */
package com.lanralia.kirikparty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the product categories; a tap opens the products of that category.
 */
public class CategoryActivity extends ScreenActivity {

    final ArrayList<String> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.list_page, R.id.MyToolbar, "Products");
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(CategoryActivity.this, SearchProductsActivity.class);
                // Passes the category name as "cat", which SearchProductsActivity uses to narrow
                // its products.
                i.putExtra("cat", categories.get(position));
                startActivity(i);
            }
        });
        load();
    }

    @Override
    String fetch(JsonData jsonData) {
        return jsonData.getData(jsonData.appUrl("categories.json"));
    }

    @Override
    void showData(String result) {
        // Cleared first so a repeated load replaces the rows instead of appending to them.
        categories.clear();
        try {
            JSONArray items = new JSONObject(result).getJSONArray("categories");
            for (int x = 0; x < items.length(); x++) {
                categories.add(items.getString(x));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setRows(categories);
    }
}
