package com.melsatra.insta360.message.analytics;

/**
 * Values of the chat screen's analytics parameters.
 */
public class MessageAnalyticsUtil {

    public static final String AVATAR_ENTRY = "avatar";
    public static final String HOMEPAGE_ENTRY = "homepage";
    public static final String OFFICAL_ACCOUNT = "official";
    public static final String USER_ACCOUNT = "user";
}
