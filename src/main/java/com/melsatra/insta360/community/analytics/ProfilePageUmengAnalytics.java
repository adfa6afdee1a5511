/*
 * Reports profile-page clicks through UmengAnalytics. Each static method passes one constant of
 * the private Event enum, and the two methods about making a post public also attach a single
 * "entry" attribute. The enum is also where the event id comes from, so the id sent is exactly the
 * constant's spelling.
 */
package com.melsatra.insta360.community.analytics;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;

import java.util.Collections;

/** Analytics of the user home (profile page). */
public class ProfilePageUmengAnalytics {

    private enum Event implements IAnalyticsEvent {
        ProfilePage_ClickCancelPublicPost,
        ProfilePage_ClickPublicPostToCommunity,
        ProfilePage_ClickCustomProfilePageFollowButton,
        ProfilePage_ClickFollowerList,
        ProfilePage_ClickFollowingList,
        ProfilePage_ClickMultiSelect,
        ProfilePage_ClickMyFavoriteList;

        @Override
        public String getEventId() {
            // Because the id is name(), renaming a constant changes the event id that is reported.
            return name();
        }
    }

    public static void ProfilePage_ClickCancelPublicPost(String entry) {
        // String.valueOf turns a null entry into the text "null", so the map never holds a null
        // value, and singletonMap gives an immutable map with one entry.
        UmengAnalytics.count(Event.ProfilePage_ClickCancelPublicPost, Collections.singletonMap("entry", String.valueOf(entry)));
    }

    public static void ProfilePage_ClickPublicPostToCommunity(String entry) {
        UmengAnalytics.count(Event.ProfilePage_ClickPublicPostToCommunity, Collections.singletonMap("entry", String.valueOf(entry)));
    }

    public static void ProfilePage_ClickCustomProfilePageFollowButton() {
        UmengAnalytics.count(Event.ProfilePage_ClickCustomProfilePageFollowButton);
    }

    public static void ProfilePage_ClickFollowerList() {
        UmengAnalytics.count(Event.ProfilePage_ClickFollowerList);
    }

    public static void ProfilePage_ClickFollowingList() {
        UmengAnalytics.count(Event.ProfilePage_ClickFollowingList);
    }

    public static void ProfilePage_ClickMultiSelect() {
        UmengAnalytics.count(Event.ProfilePage_ClickMultiSelect);
    }

    public static void ProfilePage_ClickMyFavoriteList() {
        UmengAnalytics.count(Event.ProfilePage_ClickMyFavoriteList);
    }
}
