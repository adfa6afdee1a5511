/*
 * Footer row carrying styled text lines; the list is stored as passed and is null until setContent
 * is called.
 */
package com.melsatra.insta360go.setting.item;

import android.text.SpannableString;

import java.util.List;

public class FooterSettingItem implements SettingItem {

    private List<SpannableString> content;
    public List<SpannableString> getContent() {
        return content;
    }
    public void setContent(List<SpannableString> content) {
        this.content = content;
    }

}
