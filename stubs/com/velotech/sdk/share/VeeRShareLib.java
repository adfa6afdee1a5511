/* Stand-in for the VeeR share SDK: there is no VeeR app here, so a share is not done (answers false, as when the user does not share). */
package com.velotech.sdk.share;

import android.app.Activity;

public class VeeRShareLib {

    public enum StereoType {
        Mono
    }

    public static boolean shareToVeeR(Activity activity, String filePath, String title, StereoType stereoType, int width, int height) {
        return false;
    }
}
