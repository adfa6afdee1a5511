/*
 * Holds one dashboard item's title and paired normal and selected icons; a toggleable selected
 * flag picks which icon and text color resource apply.
 */
package com.melsatra.insta360.editor.single.player.dashboard.model;

import androidx.annotation.DrawableRes;

import com.melsatra.insta360.editor.R;

public class ItemData {

    String mItemTitle;

    @DrawableRes
    int mNormalIconResId;

    @DrawableRes
    int mSelectedIconResId;

    boolean mSelected;

    public ItemData(String itemTitle, @DrawableRes int normalIconResId, @DrawableRes int selectedIconResId, boolean selected) {
        mItemTitle = itemTitle;
        mNormalIconResId = normalIconResId;
        mSelectedIconResId = selectedIconResId;
        mSelected = selected;
    }

    /**
     * Flips the selection, so the next icon and color lookups return the other resource.
     */
    public void changeSelectState() {
        mSelected = !mSelected;
    }

    public String getItemTitle() {
        return mItemTitle;
    }

    public int getIconResId() {
        return mSelected ? mSelectedIconResId : mNormalIconResId;
    }

    /**
     * Returns a color resource ID, not a resolved color value.
     */
    public int getTextColor() {
        return mSelected ? R.color.dash_board_item_color_a : R.color.dash_board_item_color_n;
    }

    public boolean isSelected() {
        return mSelected;
    }
}
