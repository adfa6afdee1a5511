/*
 * Realm record marking a work as starred; it holds only the url, which is the primary key, so each
 * url is stored at most once.
 */
package com.melsatra.insta360go.model.dbstruct;

import io.realm.DBStarRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBStar extends RealmObject implements DBStarRealmProxyInterface {

    @PrimaryKey
    public String url;

    public DBStar() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }
}
