package com.melsatra.insta360.message.utils;

public class Constants {

    /** A user's IM account id is this prefix followed by the user id, e.g. "user_123". */
    public static final String ACCID_PREFIX = "user_";
}
