/*
 * Drawer page that lists the items of reviews.json under the title Reviews.
 */
package com.lanralia.kirikparty;

public class ReviewsFragment extends PageFragment {

    public ReviewsFragment() {
        super(R.layout.list_page, "reviews.json", "Reviews");
    }
}
