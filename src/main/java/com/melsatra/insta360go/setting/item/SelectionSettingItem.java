/*
 * State holder for one choice row: the setters store both texts and the checked flag, and
 * onItemClick hands the tapped position to the listener. Nothing here unchecks other rows, so
 * keeping a single row checked is the caller's job.
 */
package com.melsatra.insta360go.setting.item;

/**
 * A row of a single-choice list: primary and secondary text, a check mark and a click listener.
 */
public class SelectionSettingItem implements SettingItem {

    private String mPrimaryText;
    private String mSecondaryText;
    private boolean mChecked;
    private OnItemClickListener mOnItemClickListener;

    public String getPrimaryText() {
        return mPrimaryText;
    }

    public void setPrimaryText(String primaryText) {
        mPrimaryText = primaryText;
    }

    public String getSecondaryText() {
        return mSecondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        mSecondaryText = secondaryText;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * A tap before any listener is set does nothing.
     */
    public void onItemClick(int position) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(position);
        }
    }
}
