/*
 * Placeholder row equal to any instance of its own class, with selected index -1.
 */
package com.melsatra.insta360.album.adapter.dateItem;

import androidx.annotation.Nullable;

public class CameraAlbumNotConnectEmptyDataItem implements IEmptyDataItem {

    @Override
    public boolean equals(@Nullable Object obj) {
        return obj instanceof CameraAlbumNotConnectEmptyDataItem;
    }

    @Override
    public int getSelectedIndex() {
        return -1;
    }
}
