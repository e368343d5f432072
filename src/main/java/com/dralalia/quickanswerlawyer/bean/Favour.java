/*
 * Holder for one favour entry, carrying only a name.
 */
package com.dralalia.quickanswerlawyer.bean;

public class Favour {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
