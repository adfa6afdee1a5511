/* Stand-in for the Realtek SDK's preference base class: reads and writes one SharedPreferences file. */
package com.realsil.sdk.core.base;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseSharedPrefes {
    private final SharedPreferences mPreferences;

    public BaseSharedPrefes(Context context) {
        mPreferences = context.getSharedPreferences("realsil_settings", Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void set(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void set(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
