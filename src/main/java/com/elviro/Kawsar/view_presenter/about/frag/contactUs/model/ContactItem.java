package com.elviro.Kawsar.view_presenter.about.frag.contactUs.model;

/**
 * The contact details shown on the contact page; a detail the server does not send stays "".
 */
public class ContactItem {
    public String address = "";
    public String number = "";
    public String email = "";

    public String getAddress() {
        return address;
    }

    public String getNumber() {
        return number;
    }

    public String getEmail() {
        return email;
    }
}
