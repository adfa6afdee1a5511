/*
 * One object serves as the item's data, its row view model and its adapter entry, so the instance
 * the presenter fills is the one the adapter hands to the row view. isVideo and getVideoPath are
 * derived from the type string, and the action listener is a slot that stays null until set.
 */
package com.melsatra.insta360.tutorial.mvp.model.impl;

import com.melsatra.insta360.tutorial.mvp.model.IAdapterItem;
import com.melsatra.insta360.tutorial.mvp.model.ITutorialItem;
import com.melsatra.insta360.tutorial.mvp.model.ITutorialViewModel;

/**
 * A tutorial item: data, view model and list row in one.
 */
public class TutorialItem implements ITutorialItem, ITutorialViewModel, IAdapterItem {

    /**
     * Compared with equals, so case matters: "Video" or a null type count as not video.
     */
    private static final String TYPE_VIDEO = "video";

    private long mId;
    private String mTitle;
    private String mSubTitle;
    private String mCoverImageUrl;
    private String mType;
    private String mUrl;
    private String mWebView;
    private boolean mNew;
    private boolean mLike;
    /**
     * Stays null until setActionListener is called, so callers of getActionListener must allow
     * null.
     */
    private ActionListener mActionListener;

    @Override
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    @Override
    public String getCoverImageUrl() {
        return mCoverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        mCoverImageUrl = coverImageUrl;
    }

    @Override
    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public String getWebView() {
        return mWebView;
    }

    public void setWebView(String webView) {
        mWebView = webView;
    }

    @Override
    public boolean isNew() {
        return mNew;
    }

    public void setNew(boolean isNew) {
        mNew = isNew;
    }

    @Override
    public boolean isLike() {
        return mLike;
    }

    @Override
    public void setLike(boolean like) {
        mLike = like;
    }

    @Override
    public boolean isVideo() {
        // equals is called on the constant, so a null mType gives false instead of a
        // NullPointerException.
        return TYPE_VIDEO.equals(mType);
    }

    @Override
    public String getVideoPath() {
        // For a video item the url field doubles as the video path: type "video" with url
        // ".../a.mp4" returns that url, and any other type returns null.
        return isVideo() ? mUrl : null;
    }

    @Override
    public ActionListener getActionListener() {
        return mActionListener;
    }

    @Override
    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }
}
