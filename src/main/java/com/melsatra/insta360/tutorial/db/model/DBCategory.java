/*
 * Realm row that keeps one category between runs, with at most one row per id because id is the
 * primary key; modifyTime and lastModifyTime mirror the fields of the same names in Category.
 */
package com.melsatra.insta360.tutorial.db.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A cached category.
 */
public class DBCategory extends RealmObject {

    @PrimaryKey
    private long id;

    private String name;

    private long modifyTime;

    private long lastModifyTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }
}
