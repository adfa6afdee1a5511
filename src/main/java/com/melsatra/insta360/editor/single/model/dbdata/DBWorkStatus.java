/*
 * Realm row that stores one work's seamless and HDR flags under the identity_name primary key;
 * WorkStatusManager fills and reads it through the realmGet$ and realmSet$ accessors.
 */
package com.melsatra.insta360.editor.single.model.dbdata;

import io.realm.DBWorkStatusRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBWorkStatus extends RealmObject implements DBWorkStatusRealmProxyInterface {

    /**
     * Primary key, so the database holds at most one row per identity name; saveWorkStatus relies
     * on this when it looks up a row.
     */
    @PrimaryKey
    public String identity_name;
    public boolean seamless_on;
    public boolean hdr_on;

    /**
     * When the object is a Realm-generated proxy, its context is injected here. An instance made
     * with new stays unmanaged until it is copied into Realm.
     */
    public DBWorkStatus() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$identity_name() {
        return identity_name;
    }

    @Override
    public boolean realmGet$seamless_on() {
        return seamless_on;
    }

    @Override
    public boolean realmGet$hdr_on() {
        return hdr_on;
    }

    @Override
    public void realmSet$identity_name(String identity_name) {
        this.identity_name = identity_name;
    }

    @Override
    public void realmSet$seamless_on(boolean seamless_on) {
        this.seamless_on = seamless_on;
    }

    @Override
    public void realmSet$hdr_on(boolean hdr_on) {
        this.hdr_on = hdr_on;
    }
}
