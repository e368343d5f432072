/*
 * Chat peer record of user id, display name and head image URL; ChatUserDao stores and reads it,
 * keyed on the user id.
 */
package com.dralalia.quickanswerlawyer.bean;

public class ChatUser {
    private String userId;
    private String name;
    private String headUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
}
