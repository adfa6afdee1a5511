package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiWebview;

import io.realm.RealmObject;

/** Stored detail of a banner that opens an in-app page. */
public class DBWebView extends RealmObject {

    public String url;

    public DBWebView() {
    }

    public DBWebView(ApiWebview apiWebview) {
        url = apiWebview.url;
    }
}
