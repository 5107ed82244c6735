package com.lanralia.kirikparty;

public class AboutFragment extends PageFragment {

    public AboutFragment() {
        super("about.json", "About");
    }
}
