/*
 * Holds the display state of one settings row: title, optional description and tips, and flags for
 * arrow, switcher, red dot and divider line. Setters other than setTitle return this so a row can
 * be built in one chained expression, and onItemClick and onCheckChange forward row events to
 * whatever listeners were set.
 */
package com.melsatra.insta360go.setting.item;

public class CommonSettingItem implements SettingItem {

    private String mTitle;
    private String mDesc;
    private String mTips;

    private boolean mShowArrow;
    private boolean mShowSwitcher;
    private boolean mIsSwitcherOn;
    private OnItemClickListener mOnItemClickListener;
    private OnSwitcherCheckChangeListener mOnSwitcherCheckChangeListener;
    private boolean mIsShowRedDot;
    /**
     * The divider line is the only flag on by default; the other booleans start false and the
     * strings and listeners null.
     */
    private boolean mIsShowLine = true;

    public CommonSettingItem(String title) {
        mTitle = title;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public CommonSettingItem setDesc(String desc) {
        this.mDesc = desc;
        return this;
    }

    public String getTips() {
        return mTips;
    }

    public CommonSettingItem setTips(String tips) {
        this.mTips = tips;
        return this;
    }

    public boolean isShowArrow() {
        return mShowArrow;
    }

    public CommonSettingItem setShowArrow(boolean showArrow) {
        this.mShowArrow = showArrow;
        return this;
    }

    public boolean isShowSwitcher() {
        return mShowSwitcher;
    }

    public CommonSettingItem setShowSwitcher(boolean showSwitcher) {
        this.mShowSwitcher = showSwitcher;
        return this;
    }

    public boolean isSwitcherOn() {
        return mIsSwitcherOn;
    }

    /**
     * SharePreferenceSettingItem overrides this pair to use preferences, leaving mIsSwitcherOn
     * untouched for those rows.
     */
    public CommonSettingItem setSwitcherOn(boolean switcherOn) {
        this.mIsSwitcherOn = switcherOn;
        return this;
    }

    public CommonSettingItem setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        return this;
    }

    public CommonSettingItem setOnSwitcherCheckChangeListener(OnSwitcherCheckChangeListener onSwitcherCheckChangeListener) {
        this.mOnSwitcherCheckChangeListener = onSwitcherCheckChangeListener;
        return this;
    }

    public boolean isShowRedDot() {
        return mIsShowRedDot;
    }

    public CommonSettingItem setShowRedDot(boolean showRedDot) {
        this.mIsShowRedDot = showRedDot;
        return this;
    }

    /**
     * Does nothing when no listener is set; isChecked is not stored, so mIsSwitcherOn changes only
     * through setSwitcherOn.
     */
    public void onCheckChange(boolean isChecked) {
        if (mOnSwitcherCheckChangeListener != null) {
            mOnSwitcherCheckChangeListener.onCheckChange(isChecked);
        }
    }

    /**
     * The type argument goes to the listener as given; nothing here interprets it.
     */
    public void onItemClick(int type) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(type);
        }
    }

    public boolean isShowLine() {
        return mIsShowLine;
    }

    public CommonSettingItem setShowLine(boolean showLine) {
        this.mIsShowLine = showLine;
        return this;
    }

    public interface OnSwitcherCheckChangeListener {
        void onCheckChange(boolean isChecked);
    }
}
