/*
 * Realm record for a work placed in the recycle bin: its url is the primary key, and creationTime
 * holds the milliseconds timestamp of when FileManagerRealm added it. The realmGet$/realmSet$
 * accessors are the calls that DBGoHelper and FileManagerRealm use.
 */
package com.melsatra.insta360go.model.dbstruct;

import io.realm.DBRecycleBinRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBRecycleBin extends RealmObject implements DBRecycleBinRealmProxyInterface {

    public long creationTime;

    @PrimaryKey
    public String url;

    /**
     * Injects the Realm object context only when the instance is a Realm-generated proxy; plain
     * unmanaged instances skip this.
     */
    public DBRecycleBin() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public long realmGet$creationTime() {
        return creationTime;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$creationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }
}
