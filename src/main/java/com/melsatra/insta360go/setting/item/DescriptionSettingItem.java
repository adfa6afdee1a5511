/*
 * Settings row showing a description text with an optional icon resource.
 */
package com.melsatra.insta360go.setting.item;

public class DescriptionSettingItem implements SettingItem {

    private String mDesc;

    /**
     * Stays -1 until setIconResId is called.
     */
    private int mIconResId = -1;

    public DescriptionSettingItem(String desc) {
        this.mDesc = desc;
    }

    public String getDesc() {
        return mDesc;
    }

    public DescriptionSettingItem setDesc(String desc) {
        this.mDesc = desc;
        return this;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public DescriptionSettingItem setIconResId(int resId) {
        this.mIconResId = resId;
        return this;
    }

}
