/*
 * Holds the address an in-app page banner opens, copied from the network reply or its stored row,
 * so both sources give one object.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBWebView;
import com.melsatra.insta360.community.model.network.result.struct.ApiWebview;

/** Detail of a banner that opens an in-app page. */
public class WebView {

    private String url;

    public WebView(ApiWebview apiWebview) {
        url = apiWebview.url;
    }

    public WebView(DBWebView dbWebView) {
        url = dbWebView.url;
    }

    public String getUrl() {
        return url;
    }
}
