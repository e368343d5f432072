/*
 * Plain holder for one order: id, user name, time and state, all stored as strings exactly as
 * given. It has only getters and setters, with no parsing or checking of the state value.
 */
package com.dralalia.quickanswerlawyer.bean;

public class Order {
    private String id;
    private String userName;
    private String time;
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
