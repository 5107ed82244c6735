/*
 * Drawer page that lists the items of contact.json under the title Contact.
 */
package com.lanralia.kirikparty;

public class ContactFragment extends PageFragment {

    public ContactFragment() {
        super(R.layout.list_page, "contact.json", "Contact");
    }
}
