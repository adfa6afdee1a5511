package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiBrowserOpen;

import io.realm.RealmObject;

/** Stored detail of a banner that opens the browser. */
public class DBBrowserOpen extends RealmObject {

    public String url;

    public DBBrowserOpen() {
    }

    public DBBrowserOpen(ApiBrowserOpen apiBrowserOpen) {
        url = apiBrowserOpen.url;
    }
}
