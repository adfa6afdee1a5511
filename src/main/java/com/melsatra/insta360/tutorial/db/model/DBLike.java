/*
 * Realm row recording one liked item and the category it came from; itemId is the primary key, so
 * each item appears at most once.
 */
package com.melsatra.insta360.tutorial.db.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An item liked on this phone (kept for logged-out users).
 */
public class DBLike extends RealmObject {

    @PrimaryKey
    private long itemId;

    private long categoryId;

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }
}
