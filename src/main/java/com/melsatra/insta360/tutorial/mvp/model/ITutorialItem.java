package com.melsatra.insta360.tutorial.mvp.model;

/**
 * Data of one tutorial item, as stored and as sent by the server.
 */
public interface ITutorialItem {

    long getId();

    String getTitle();

    String getSubTitle();

    String getCoverImageUrl();

    /**
     * "video" for items whose url is a cover video.
     */
    String getType();

    String getUrl();

    /**
     * Page opened when the item is clicked.
     */
    String getWebView();

    boolean isNew();

    boolean isLike();

    void setLike(boolean like);
}
