/*
 * Settings row for a group title, fixed at construction since there is no setter.
 */
package com.melsatra.insta360go.setting.item;

public class GroupSettingItem implements SettingItem {

    private String mTitle;

    public GroupSettingItem(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

}
