/*
 * State holder for one About row: the setters store title, value and the arrow and red-dot flags
 * for the list to read back, and onItemClick forwards the tapped position to whichever listener
 * was set last.
 */
package com.melsatra.insta360go.setting.item;

/**
 * A row of the About screen: title, value, arrow, red dot and a click listener.
 */
public class AboutSettingItem implements SettingItem {

    private String mTitle;
    private String mValue;
    /**
     * Both flags start false, so a new row shows neither arrow nor red dot until set.
     */
    private boolean mShowArrow;
    private boolean mShowRedDot;
    private OnItemClickListener mOnItemClickListener;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public boolean isShowArrow() {
        return mShowArrow;
    }

    public void setShowArrow(boolean showArrow) {
        mShowArrow = showArrow;
    }

    public boolean isShowRedDot() {
        return mShowRedDot;
    }

    public void setShowRedDot(boolean showRedDot) {
        mShowRedDot = showRedDot;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * With no listener set a tap is ignored instead of failing; the position is passed on
     * unchanged.
     */
    public void onItemClick(int position) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(position);
        }
    }
}
