package com.melsatra.insta360go.model.logo;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.utils.GoAppConstants;

/**
 * The logo put on exported works: the one whose id is stored under the current-logo preference
 * (null id when none was chosen).
 */
public class LogoManager {

    private static LogoManager sInstance;

    public static LogoManager getInstance() {
        if (sInstance == null) {
            sInstance = new LogoManager();
        }
        return sInstance;
    }

    public Logo getCurrentLogo() {
        return new Logo(SharedPreferenceUtils.getString(GoAppConstants.SharePreferenceKey.SETTING_CURRENT_LOGO, null));
    }

    public static class Logo {

        private final String mLogoId;

        Logo(String logoId) {
            mLogoId = logoId;
        }

        public String getLogoId() {
            return mLogoId;
        }
    }
}
