/*
 * Switch row whose on/off state lives in shared preferences under a key instead of in the item's
 * own field.
 */
package com.melsatra.insta360go.setting.item;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

public class SharePreferenceSettingItem extends CommonSettingItem {

    public static Logger sLogger = Logger.getLogger(SharePreferenceSettingItem.class);

    private String mSpKey;
    private boolean mDefaultValue;

    public SharePreferenceSettingItem(String title) {
        super(title);
    }

    /**
     * Must be called before the switch state is read or written, since both use mSpKey; it returns
     * CommonSettingItem, so chained calls after it see only the base type.
     */
    public CommonSettingItem setSpKey(String spKey, boolean defaultValue) {
        this.mSpKey = spKey;
        this.mDefaultValue = defaultValue;
        return this;
    }

    @Override
    public boolean isSwitcherOn() {
        // Read on every call, so changes made elsewhere to the key show up; mDefaultValue is
        // passed along as the fallback.
        return SharedPreferenceUtils.getBoolean(mSpKey, mDefaultValue);
    }

    @Override
    public CommonSettingItem setSwitcherOn(boolean switchOn) {
        SharedPreferenceUtils.setBoolean(mSpKey, switchOn);
        return this;
    }

}
