/*
 * Lists the three flicker-reduction choices, each with a title, an optional description resource
 * and the integer code exchanged with the camera. Code 0 is Auto, 1 is 60Hz and 2 is 50Hz, and
 * getFlicker maps a code back to its constant.
 */
package com.melsatra.insta360go.setting.flickerReduction;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360go.R;

public enum FlickerReduction {

    FR_Auto("Auto", -1, 0),
    FR_50Hz("50Hz", R.string.setting_flicker_reduction_50HZ_desc, 2),
    FR_60Hz("60Hz", R.string.setting_flicker_reduction_60HZ_desc, 1);
    public String mTitle;
    public int mDesc;
    public int mFlicker;

    FlickerReduction(String title, int desc, int flicker) {
        this.mTitle = title;
        this.mDesc = desc;
        this.mFlicker = flicker;
    }

    public String getDes() {
        // -1 marks a choice without a description, which yields an empty string instead of a
        // resource lookup.
        if (mDesc == -1) {
            return "";
        }
        return FrameworksStringUtils.getInstance().getString(mDesc);
    }

    public static FlickerReduction getFlicker(int flicker) {
        switch (flicker) {
            case 0:
                return FR_Auto;
            case 1:
                return FR_60Hz;
            case 2:
                return FR_50Hz;
        }
        // Any code other than 0, 1 or 2 returns null, so callers must handle that case.
        return null;
    }
}
