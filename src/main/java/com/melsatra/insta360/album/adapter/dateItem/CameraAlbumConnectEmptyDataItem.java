/*
 * Placeholder row whose instances all compare equal by class; it reports selected index -1.
 */
package com.melsatra.insta360.album.adapter.dateItem;

import androidx.annotation.Nullable;

public class CameraAlbumConnectEmptyDataItem implements IEmptyDataItem {

    @Override
    public boolean equals(@Nullable Object obj) {
        return obj instanceof CameraAlbumConnectEmptyDataItem;
    }

    @Override
    public int getSelectedIndex() {
        return -1;
    }
}
