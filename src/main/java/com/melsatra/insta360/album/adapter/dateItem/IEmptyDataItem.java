/*
 * Marker subtype of IDataItem, with no members, implemented by placeholder rows.
 */
package com.melsatra.insta360.album.adapter.dateItem;

import com.melsatra.insta360.album.adapter.IDataItem;

public interface IEmptyDataItem extends IDataItem {
}
