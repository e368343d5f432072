/*
 * Serializable holder for one system message: id, time and content as strings, plus a read flag
 * kept as an int. Being Serializable lets the whole message go into an Intent or Bundle as one
 * extra.
 */
package com.dralalia.quickanswerlawyer.bean;

import java.io.Serializable;

public class SystemMessage implements Serializable {
    private String id;
    private String time;
    private String content;
    private int isRead;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
