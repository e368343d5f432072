/*
 * Holds one feed entry: author name, phone and head image, text, a long time value, a praise state
 * kept as an int, a show-more toggle, and three child lists of images, comments and favours. The
 * list fields start out empty, and their setters swap null for a new empty list, so the three list
 * getters never return null. Callers can iterate over them or add to them without checks. The
 * getters hand out the live lists, so a caller's changes show up in this object.
 */
package com.dralalia.quickanswerlawyer.bean;

import java.util.ArrayList;
import java.util.List;

public class LawyerFriendsCircle {
    private String id;
    private long time;
    private String name;
    private String lawyerPhone;
    private String content;
    private String userHeadUrl;
    private int isPraise;
    /**
     * Pure view state: it is only set and read, and no other field here depends on it.
     */
    private boolean showMore;
    private List<ImageData> imageUrls = new ArrayList<>();
    private List<Comment> commentList = new ArrayList<>();
    private List<Favour> favourList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLawyerPhone() {
        return lawyerPhone;
    }

    public void setLawyerPhone(String lawyerPhone) {
        this.lawyerPhone = lawyerPhone;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public void setUserHeadUrl(String userHeadUrl) {
        this.userHeadUrl = userHeadUrl;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public List<ImageData> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<ImageData> imageUrls) {
        // Null becomes a fresh empty list. A non-null list is stored as given, not copied, so
        // later changes the caller makes to it also appear here.
        this.imageUrls = imageUrls == null ? new ArrayList<ImageData>() : imageUrls;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        // Same rule as the image list: null is replaced, and any other list is shared with the
        // caller.
        this.commentList = commentList == null ? new ArrayList<Comment>() : commentList;
    }

    public List<Favour> getFavourList() {
        return favourList;
    }

    public void setFavourList(List<Favour> favourList) {
        this.favourList = favourList == null ? new ArrayList<Favour>() : favourList;
    }
}
