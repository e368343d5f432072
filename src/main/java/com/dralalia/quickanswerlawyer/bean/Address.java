/*
 * Read-only id and name pair for one region entry; it is Serializable so it can be put whole into
 * an Intent or Bundle.
 */
package com.dralalia.quickanswerlawyer.bean;

import java.io.Serializable;

public class Address implements Serializable {
    private String id;
    private String name;

    public Address(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
