package com.melsatra.insta360.message.utils;

public class CommonUtils {

    /** Official (system) accounts are the IM accounts that aren't a user's, i.e. without the user prefix. */
    public static boolean isOffical(String accid) {
        return accid != null && !accid.startsWith(Constants.ACCID_PREFIX);
    }

    /** The user id of a user's IM account id, or -1 for any other account. */
    public static int getUserId(String accid) {
        if (accid == null || isOffical(accid)) {
            return -1;
        }
        try {
            return Integer.parseInt(accid.substring(Constants.ACCID_PREFIX.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
