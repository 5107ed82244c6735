/*
 * Drawer page that lists the items of about.json under the title About.
 */
package com.lanralia.kirikparty;

public class AboutFragment extends PageFragment {

    public AboutFragment() {
        super(R.layout.list_page, "about.json", "About");
    }
}
