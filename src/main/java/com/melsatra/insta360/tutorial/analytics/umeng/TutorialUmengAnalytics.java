/*
 * Reports tutorial screen actions for analytics: each static method builds an optional string
 * parameter map and passes one TutorialAnalyticsEvent to UmengAnalytics.count, using the
 * one-argument count when there are no parameters.
 */
package com.melsatra.insta360.tutorial.analytics.umeng;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Umeng events of the tutorial screens.
 */
public class TutorialUmengAnalytics {

    /**
     * Both the open-tab and the click events send the category under this same key.
     */
    private static final String KEY_CATEGORY_ID = "categoryId";
    private static final String KEY_IS_VIDEO = "isVideo";

    public static void enterTutorial() {
        UmengAnalytics.count(TutorialAnalyticsEvent.Tutorial_Enter);
    }

    public static void openSubTab(long categoryId) {
        Map<String, String> params = new HashMap<>();
        // Concatenating with "" turns the id into its decimal text, e.g. 12 becomes "12".
        params.put(KEY_CATEGORY_ID, "" + categoryId);
        UmengAnalytics.count(TutorialAnalyticsEvent.Tutorial_OpenSubTab, params);
    }

    public static void clickTutorialItem(long categoryId, boolean isVideo) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_CATEGORY_ID, "" + categoryId);
        // The flag goes out as the text "true" or "false".
        params.put(KEY_IS_VIDEO, "" + isVideo);
        UmengAnalytics.count(TutorialAnalyticsEvent.Tutorial_ClickItem, params);
    }

    public static void likeTutorialItem() {
        UmengAnalytics.count(TutorialAnalyticsEvent.Tutorial_Like);
    }

    public static void unLikeTutorialItem() {
        UmengAnalytics.count(TutorialAnalyticsEvent.Tutorial_UnLike);
    }

    enum TutorialAnalyticsEvent implements IAnalyticsEvent {
        Tutorial_Enter,
        Tutorial_OpenSubTab,
        Tutorial_ClickItem,
        Tutorial_Like,
        Tutorial_UnLike;

        /**
         * The reported id is the constant's own name, e.g. "Tutorial_ClickItem", so renaming a
         * constant changes what is sent.
         */
        @Override
        public String getEventId() {
            return name();
        }
    }
}
