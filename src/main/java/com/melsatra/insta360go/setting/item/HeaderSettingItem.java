/*
 * Header row whose title is set only in the constructor.
 */
package com.melsatra.insta360go.setting.item;

public class HeaderSettingItem implements SettingItem {

    private String mTitle;

    public HeaderSettingItem(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

}
