/*
 * Realm-stored recycle bin entry: one row per URL, with its creation time as a long.
 */
package com.melsatra.insta360.frameworks.repository.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBRecycleBin extends RealmObject {

    @PrimaryKey
    public String url;
    public long creationTime;
}
