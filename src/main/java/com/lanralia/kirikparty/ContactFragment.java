package com.lanralia.kirikparty;

public class ContactFragment extends PageFragment {

    public ContactFragment() {
        super("contact.json", "Contact");
    }
}
