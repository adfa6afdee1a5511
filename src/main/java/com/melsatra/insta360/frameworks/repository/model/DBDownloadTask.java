/*
 * Realm-stored download task: one row per URL, holding the time of its last update as a long, read
 * and written through plain getters and setters.
 */
package com.melsatra.insta360.frameworks.repository.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBDownloadTask extends RealmObject {

    /**
     * The URL is the primary key, so Realm keeps at most one task row per URL.
     */
    @PrimaryKey
    public String url;
    public long updateTime;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
