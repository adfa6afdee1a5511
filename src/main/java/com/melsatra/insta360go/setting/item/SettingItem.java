/*
 * Common type for every row kind; it declares only the click callback, which receives an int type.
 */
package com.melsatra.insta360go.setting.item;

public interface SettingItem {
    interface OnItemClickListener {
        void onItemClick(int type);
    }
}
