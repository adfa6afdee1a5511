/*
 * Builds a Realm-stored banner from an ApiBanner. The id, type, cover and both titles are always
 * copied. The type string then picks which one detail is kept: a post id, an account name and id,
 * or a nested DBWebView, DBTag or DBBrowserOpen object. Every field is read and written through
 * its realmGet$/realmSet$ pair, so a Realm proxy instance writes the values to the managed object
 * instead of the plain fields.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.model.network.result.struct.ApiBanner;
import com.melsatra.insta360.community.model.network.result.struct.ApiBrowserOpen;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.community.model.network.result.struct.ApiTag;
import com.melsatra.insta360.community.model.network.result.struct.ApiWebview;

import io.realm.DBBannerRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBBanner extends RealmObject implements DBBannerRealmProxyInterface {

    /**
     * Primary key: Realm keeps at most one stored banner per id.
     */
    @PrimaryKey
    public int id;
    /**
     * Picks which detail slot the constructor fills. A value outside the five handled cases leaves
     * every detail field at its default.
     */
    public String type;

    public String cover;

    // chinese
    public String title;
    // english
    public String titleEn;

    public String detailPostId;

    /**
     * Filled only for "account" banners, together with detailUserId; for other types the user id
     * stays 0.
     */
    public String detailUserName;
    public int detailUserId;

    public DBWebView detailWebView;

    public DBTag detailTag;

    public DBBrowserOpen detailBrowserOpen;

    /**
     * The switch reads the type just stored, so apiBanner.type must be non-null, because a switch
     * on a null String throws NullPointerException. apiBanner.detail must be the Api class that
     * matches that type, or the cast throws ClassCastException. For example, "share_tag" wraps its
     * ApiTag in a new DBTag, while "share_post" keeps only the post's id string.
     */
    public DBBanner(ApiBanner apiBanner) {
        // A Realm proxy needs its object context injected before the first realmSet$ call, because
        // its setters write through that context; a plain instance skips this.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(apiBanner.id);
        realmSet$type(apiBanner.type);
        realmSet$cover(apiBanner.cover);
        // The server's title_cn fills title and title_en fills titleEn.
        realmSet$title(apiBanner.title_cn);
        realmSet$titleEn(apiBanner.title_en);
        switch (realmGet$type()) {
            case "share_post":
                realmSet$detailPostId(((ApiPost) apiBanner.detail).id);
                break;

            case "webview":
                realmSet$detailWebView(new DBWebView((ApiWebview) apiBanner.detail));
                break;

            case "share_tag":
                realmSet$detailTag(new DBTag((ApiTag) apiBanner.detail));
                break;

            case "account":
                // Takes the account's username, whereas DBUser stores the nickname, so the two
                // names can differ for the same account.
                realmSet$detailUserName(((ApiAccount) apiBanner.detail).username);
                realmSet$detailUserId(((ApiAccount) apiBanner.detail).id);
                break;

            case "browser_open":
                realmSet$detailBrowserOpen(new DBBrowserOpen((ApiBrowserOpen) apiBanner.detail));
                break;
        }
    }

    /**
     * No-argument constructor that Realm uses for proxy instances; it leaves every field at its
     * default.
     */
    public DBBanner() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$cover() {
        return cover;
    }

    @Override
    public DBBrowserOpen realmGet$detailBrowserOpen() {
        return detailBrowserOpen;
    }

    @Override
    public String realmGet$detailPostId() {
        return detailPostId;
    }

    @Override
    public DBTag realmGet$detailTag() {
        return detailTag;
    }

    @Override
    public int realmGet$detailUserId() {
        return detailUserId;
    }

    @Override
    public String realmGet$detailUserName() {
        return detailUserName;
    }

    @Override
    public DBWebView realmGet$detailWebView() {
        return detailWebView;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$titleEn() {
        return titleEn;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$cover(String cover) {
        this.cover = cover;
    }

    @Override
    public void realmSet$detailBrowserOpen(DBBrowserOpen detailBrowserOpen) {
        this.detailBrowserOpen = detailBrowserOpen;
    }

    @Override
    public void realmSet$detailPostId(String detailPostId) {
        this.detailPostId = detailPostId;
    }

    @Override
    public void realmSet$detailTag(DBTag detailTag) {
        this.detailTag = detailTag;
    }

    @Override
    public void realmSet$detailUserId(int detailUserId) {
        this.detailUserId = detailUserId;
    }

    @Override
    public void realmSet$detailUserName(String detailUserName) {
        this.detailUserName = detailUserName;
    }

    @Override
    public void realmSet$detailWebView(DBWebView detailWebView) {
        this.detailWebView = detailWebView;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$titleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
