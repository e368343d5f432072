package com.dralalia.xldutils.bean;

/**
 * One entry of the phone's contact list: a name and the number it is reached at. The number
 * identifies the entry, so it is the contact id.
 */
public class Contacts {
    private final String contactid;
    private final String name;

    public Contacts(String contactid, String name) {
        this.contactid = contactid;
        this.name = name;
    }

    public String getContactid() {
        return contactid;
    }

    public String getName() {
        return name;
    }
}
