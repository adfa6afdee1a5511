package com.melsatra.insta360.nim.custom.bean;

/**
 * Display half of a shared-post message: a title and a cover. SessionListFragment shows the title
 * as the last-message text, and the empty constructor and setters let fastjson rebuild the object.
 */
public class SharePostDisplayData implements java.io.Serializable {

    private String title;
    private String cover;

    public SharePostDisplayData() {
    }

    public SharePostDisplayData(String title, String cover) {
        this.title = title;
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
