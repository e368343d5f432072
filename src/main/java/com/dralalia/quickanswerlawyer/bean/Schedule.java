/*
 * Plain holder for one schedule entry: id, time, address and type name, all kept as strings. Time
 * and type name are plain text, so any sorting by time or matching against schedule types is left
 * to the callers.
 */
package com.dralalia.quickanswerlawyer.bean;

public class Schedule {
    private String id;
    private String time;
    private String address;
    private String typeName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
