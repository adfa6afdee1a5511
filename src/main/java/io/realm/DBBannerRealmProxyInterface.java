/*
 * Declares the getter and setter pairs the Realm proxy of a banner record implements; the getters
 * come first in alphabetical field order and the setters follow in the same order.
 */
package io.realm;

import com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen;
import com.melsatra.insta360.community.model.dbstruct.DBTag;
import com.melsatra.insta360.community.model.dbstruct.DBWebView;

/** Accessors of the stored fields of DBBanner, one get/set pair per field. */
public interface DBBannerRealmProxyInterface {
    String realmGet$cover();
    /**
     * detailBrowserOpen, detailTag and detailWebView link to other stored objects, while
     * detailUserId is a plain int.
     */
    DBBrowserOpen realmGet$detailBrowserOpen();
    String realmGet$detailPostId();
    DBTag realmGet$detailTag();
    int realmGet$detailUserId();
    String realmGet$detailUserName();
    DBWebView realmGet$detailWebView();
    int realmGet$id();
    String realmGet$title();
    /**
     * title and titleEn are separate strings; nothing here falls back from one to the other.
     */
    String realmGet$titleEn();
    String realmGet$type();
    void realmSet$cover(String cover);
    void realmSet$detailBrowserOpen(DBBrowserOpen detailBrowserOpen);
    void realmSet$detailPostId(String detailPostId);
    void realmSet$detailTag(DBTag detailTag);
    void realmSet$detailUserId(int detailUserId);
    void realmSet$detailUserName(String detailUserName);
    void realmSet$detailWebView(DBWebView detailWebView);
    void realmSet$id(int id);
    void realmSet$title(String title);
    void realmSet$titleEn(String titleEn);
    void realmSet$type(String type);
}
