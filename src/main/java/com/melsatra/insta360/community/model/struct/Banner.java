/*
 * Builds one banner view model from either a locally stored DBBanner or a network ApiBanner. Both
 * constructors copy the shared id, type, cover and titles, then fill only the detail fields that
 * match the type string. They use the same five type keys, so a banner read from the store and one
 * read from the network end up with the same shape. Callers read the target through the getter
 * that matches getType(); the other detail fields stay null or 0.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBBanner;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.model.network.result.struct.ApiBanner;
import com.melsatra.insta360.community.model.network.result.struct.ApiBrowserOpen;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.community.model.network.result.struct.ApiTag;
import com.melsatra.insta360.community.model.network.result.struct.ApiWebview;

public class Banner {

    private int id;
    private String type;
    private String cover;
    private String title;
    private String titleEn;

    /**
     * Only the fields for the matching type are set: "account" fills both detailUserId and
     * detailUserName, each other known type fills one field, and an unknown type fills none.
     */
    private WebView detailWebView;
    private Tag detailTag;
    public String detailPostId;
    public String detailUserName;
    public int detailUserId;
    public BrowserOpen detailBrowserOpen;

    public Banner(DBBanner banner) {
        this.id = banner.realmGet$id();
        this.type = banner.realmGet$type();
        this.cover = banner.realmGet$cover();
        this.title = banner.realmGet$title();
        this.titleEn = banner.realmGet$titleEn();
        // A switch on a String throws NullPointerException when the value is null, so a stored
        // banner must carry a type; a value matching no case leaves every detail field at its
        // default.
        switch (this.type) {
            case "account":
                this.detailUserId = banner.realmGet$detailUserId();
                this.detailUserName = banner.realmGet$detailUserName();
                break;
            case "share_tag":
                this.detailTag = new Tag(banner.realmGet$detailTag());
                break;
            case "webview":
                this.detailWebView = new WebView(banner.realmGet$detailWebView());
                break;
            case "share_post":
                this.detailPostId = banner.realmGet$detailPostId();
                break;
            case "browser_open":
                this.detailBrowserOpen = new BrowserOpen(banner.realmGet$detailBrowserOpen());
                break;
        }
    }

    /**
     * Here detail is a single payload whose runtime class depends on type. For example, type
     * "share_tag" means detail is cast to ApiTag and wrapped in a new Tag.
     */
    public Banner(ApiBanner banner) {
        this.id = banner.id;
        this.type = banner.type;
        this.cover = banner.cover;
        this.title = banner.title_cn;
        this.titleEn = banner.title_en;
        switch (this.type) {
            case "account":
                // If the class of detail doesn't match the cast for its type, a ClassCastException
                // is thrown, so type and detail must agree.
                this.detailUserName = ((ApiAccount) banner.detail).username;
                this.detailUserId = ((ApiAccount) banner.detail).id;
                break;
            case "share_tag":
                this.detailTag = new Tag((ApiTag) banner.detail);
                break;
            case "webview":
                this.detailWebView = new WebView((ApiWebview) banner.detail);
                break;
            case "share_post":
                this.detailPostId = ((ApiPost) banner.detail).id;
                break;
            case "browser_open":
                this.detailBrowserOpen = new BrowserOpen((ApiBrowserOpen) banner.detail);
                break;

        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    /**
     * Changing the type does not clear or rebuild the detail fields, so they still match the type
     * given at construction.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public WebView getDetailWebView() {
        return detailWebView;
    }

    public void setDetailWebView(WebView detailWebView) {
        this.detailWebView = detailWebView;
    }

    public Tag getDetailTag() {
        return detailTag;
    }

    public void setDetailTag(Tag detailTag) {
        this.detailTag = detailTag;
    }

    public String getDetailPostId() {
        return detailPostId;
    }

    public void setDetailPostId(String detailPostId) {
        this.detailPostId = detailPostId;
    }

    public String getDetailUserName() {
        return detailUserName;
    }

    public void setDetailUserName(String detailUserName) {
        this.detailUserName = detailUserName;
    }

    public int getDetailUserId() {
        return detailUserId;
    }

    public void setDetailUserId(int detailUserId) {
        this.detailUserId = detailUserId;
    }

    public BrowserOpen getDetailBrowserOpen() {
        return detailBrowserOpen;
    }

    public void setDetailBrowserOpen(BrowserOpen detailBrowserOpen) {
        this.detailBrowserOpen = detailBrowserOpen;
    }
}
