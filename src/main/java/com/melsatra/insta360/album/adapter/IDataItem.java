/*
 * Contract for list entries that report their selection index.
 */
package com.melsatra.insta360.album.adapter;

public interface IDataItem {

    int getSelectedIndex();
}
