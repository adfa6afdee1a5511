/*
 * Static helpers for account screens. One masks a third-party bind name for display. The other
 * picks an upper-case country code from the SIM, then from the device locale, then a fixed
 * default.
 */
package com.melsatra.insta360.account.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import java.util.Locale;

public class AccountUtil {
    /**
     * Keeps the first and last characters around "***": "alice" gives "a***e", a single "x" gives
     * "x***x", and an empty name gives "***"; a null name throws.
     */
    public static String getThirdLoginAbbrBindName(String bindName) {
        String adjustStr = "***";
        if (bindName.length() > 1) {
            return bindName.substring(0, 1) + adjustStr + bindName.substring(bindName
                    .length() - 1, bindName.length());
        } else if (bindName.length() > 0) {
            return bindName.substring(0, 1) + adjustStr + bindName.substring(0, 1);
        }
        return adjustStr;
    }

    public static String getDefaultCountryCodeBySimCard() {
        Context context = FrameworksApplication.getInstance().getApplicationContext();
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = phone.getSimCountryIso().toUpperCase();
        // 如果 sim 卡没有插，用系统语言国家
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry().toUpperCase();
            if (TextUtils.isEmpty(countryCode)) {
                // Last resort when neither the SIM nor the default locale yields a country.
                countryCode = "US";
            }
        }
        return countryCode;
    }
}
