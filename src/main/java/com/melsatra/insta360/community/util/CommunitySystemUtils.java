package com.melsatra.insta360.community.util;

import com.melsatra.insta360.frameworks.util.MD5Util;

/** Helpers of the community's file cache. */
public class CommunitySystemUtils {

    /** A file name for a url: the MD5 of the url text. */
    public static String generateKeyByUrl(String url) {
        return MD5Util.getMD5String(url);
    }
}
