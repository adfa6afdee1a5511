package com.melsatra.insta360.tutorial.request.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One tutorial item as the server sends it. type "video" means url is a cover video; webview is the
 * page the item opens.
 */
public class ItemDto {

    public long id;

    public String title;

    public String subtitle;

    public String cover;

    public String type;

    public String url;

    public String webview;

    @JSONField(name = "new")
    public boolean isNew;

    public boolean like;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCover() {
        return cover;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getWebview() {
        return webview;
    }

    public boolean getNew() {
        return isNew;
    }

    public boolean getLike() {
        return like;
    }
}
