package com.lanralia.kirikparty;

public class ReviewsFragment extends PageFragment {

    public ReviewsFragment() {
        super("reviews.json", "Reviews");
    }
}
