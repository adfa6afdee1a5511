/*
 * Realm row that keeps one tutorial item between runs. Each text field is a link to its own
 * TutorialDBString row rather than a plain string, so readers go through getValue() and must allow
 * a null link. like and isNew keep the item's two flags as booleans.
 */
package com.melsatra.insta360.tutorial.db.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A cached tutorial item. The key field is itemId (queries use that name); its accessors are
 * getId/setId.
 */
public class DBTutorial extends RealmObject {

    /**
     * Primary key, so there is one cached row per item id.
     */
    @PrimaryKey
    private long itemId;

    /**
     * Id of the category the item was cached under.
     */
    private long categoryId;

    /**
     * This and the next five fields stay null until a TutorialDBString is set, so getTitle() and
     * the like can return null.
     */
    private TutorialDBString title;

    private TutorialDBString subTitle;

    private TutorialDBString coverImage;

    private TutorialDBString type;

    private TutorialDBString url;

    private TutorialDBString webView;

    private boolean like;

    private boolean isNew;

    public long getId() {
        return itemId;
    }

    /**
     * This writes the primary key; Realm rejects changing it on an object already stored, so set
     * it before the object is saved.
     */
    public void setId(long id) {
        this.itemId = id;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public TutorialDBString getTitle() {
        return title;
    }

    public void setTitle(TutorialDBString title) {
        this.title = title;
    }

    public TutorialDBString getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(TutorialDBString subTitle) {
        this.subTitle = subTitle;
    }

    public TutorialDBString getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(TutorialDBString coverImage) {
        this.coverImage = coverImage;
    }

    public TutorialDBString getType() {
        return type;
    }

    public void setType(TutorialDBString type) {
        this.type = type;
    }

    public TutorialDBString getUrl() {
        return url;
    }

    public void setUrl(TutorialDBString url) {
        this.url = url;
    }

    public TutorialDBString getWebView() {
        return webView;
    }

    public void setWebView(TutorialDBString webView) {
        this.webView = webView;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
