/*
 * Realm-stored marker for a starred URL; the URL primary key allows one row per URL.
 */
package com.melsatra.insta360.frameworks.repository.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBStar extends RealmObject {

    @PrimaryKey
    public String url;
}
