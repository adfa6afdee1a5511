/*
 * A list entry for a recycle bin tip whose selected index is always 0.
 */
package com.melsatra.insta360.album.mvp.model.dateItem;

import com.melsatra.insta360.album.adapter.IDataItem;

public class RecycleBinTipDataItem implements IDataItem {

    @Override
    public int getSelectedIndex() {
        return 0;
    }
}
