package com.melsatra.insta360.tutorial.util;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

/**
 * Tutorial values kept in the app's shared preferences.
 */
public class SharedPreferenceHelper {

    private static final String KEY_CATEGORY_LIST_MODIFY_TIME = "tutorial_category_list_modify_time";

    /**
     * Modified time of the category list the user has last seen; 0 before the first one.
     */
    public static long getCategoryListModifyTime() {
        return SharedPreferenceUtils.getLong(KEY_CATEGORY_LIST_MODIFY_TIME, 0L);
    }

    public static void setCategoryListModifyTime(long time) {
        SharedPreferenceUtils.setLong(KEY_CATEGORY_LIST_MODIFY_TIME, time);
    }
}
