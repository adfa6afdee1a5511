/*
 * Translates numeric server error codes into user-facing messages, either as a resolved string or
 * as its resource id. The two switches encode the same table, so a code added to one must be added
 * to the other, or the string and id paths will disagree. Codes outside the table map to the
 * generic api_error message.
 */
package com.melsatra.insta360.account.util;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class ErrorCodeUtils {

    /**
     * Resolves text through the FrameworksStringUtils singleton, so the result follows the app's
     * current string resources.
     */
    public static String get(int errorCode) {
        switch (errorCode) {
            case 1002:
                return FrameworksStringUtils.getInstance().getString(R.string.account_pwd_error);
            case 1001:
                return FrameworksStringUtils.getInstance().getString(R.string.account_not_exist);
            case 1004:
                return FrameworksStringUtils.getInstance().getString(R.string.account_illegal);
            // Codes 1000 and 1005 share one message, as do 1001 and 2000 further down.
            case 1000:
            case 1005:
                return FrameworksStringUtils.getInstance().getString(R.string.account_exist);
            case 2001:
                return FrameworksStringUtils.getInstance().getString(R.string.verify_code_invalid);
            case 2000:
                return FrameworksStringUtils.getInstance().getString(R.string.account_not_exist);
            default:
                return FrameworksStringUtils.getInstance().getString(R.string.api_error);
        }
    }

    /**
     * Returns the raw id for callers that resolve text themselves; an unknown code such as 9999
     * yields R.string.api_error.
     */
    public static int getMsgId(int errorCode) {
        switch (errorCode) {
            case 1002:
                return R.string.account_pwd_error;
            case 1001:
                return R.string.account_not_exist;
            case 1004:
                return R.string.account_illegal;
            case 1000:
            case 1005:
                return R.string.account_exist;
            case 2001:
                return R.string.verify_code_invalid;
            case 2000:
                return R.string.account_not_exist;
            default:
                return R.string.api_error;
        }
    }
}
