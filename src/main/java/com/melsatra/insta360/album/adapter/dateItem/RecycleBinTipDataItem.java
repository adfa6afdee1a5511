/*
 * Tip row whose instances all compare equal, so DiffUtil sees it as unchanged; it reports index 0,
 * not -1.
 */
package com.melsatra.insta360.album.adapter.dateItem;

import androidx.annotation.Nullable;

import com.melsatra.insta360.album.adapter.IDataItem;

public class RecycleBinTipDataItem implements IDataItem{

    @Override
    public boolean equals(@Nullable Object obj) {
        return obj instanceof RecycleBinTipDataItem;
    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }
}
