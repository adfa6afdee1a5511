/*
 * Holds the address a browser banner opens, copied from the network reply or from its stored row,
 * so both sources give the same object.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen;
import com.melsatra.insta360.community.model.network.result.struct.ApiBrowserOpen;

/** Detail of a banner that opens the browser. */
public class BrowserOpen {

    private String url;

    public BrowserOpen(ApiBrowserOpen apiBrowserOpen) {
        url = apiBrowserOpen.url;
    }

    public BrowserOpen(DBBrowserOpen dbBrowserOpen) {
        url = dbBrowserOpen.url;
    }

    public String getUrl() {
        return url;
    }
}
