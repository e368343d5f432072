/*
 * One comment holding author name, phone and text, made Parcelable so it can be written to a
 * Parcel and rebuilt from one.
 */
package com.dralalia.quickanswerlawyer.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Comment implements Parcelable {
    private String name;
    private String phone;
    private String content;

    public Comment() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (name, phone, content);
     * changing one order without the other mixes the fields up.
     */
    private Comment(Parcel in) {
        name = in.readString();
        phone = in.readString();
        content = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(content);
    }

    /**
     * The platform looks up this field by name to rebuild instances, so it must stay public static
     * final and be called CREATOR.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
