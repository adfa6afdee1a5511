package com.melsatra.insta360.frameworks.thirdplatform;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * Helpers of the platform back ends: upload progress steps and the link share of QQ and Qzone
 * (Umeng share) with its loading dialog.
 */
public class ThirdPlatformUtils {

    private static final Random sRandom = new Random();
    private static WeakReference<Activity> sUmengActivity = new WeakReference<>(null);

    /**
     * A progress value in [from, to): used for upload steps that report no byte count.
     */
    public static float getRandromProgress(float from, float to) {
        return from + sRandom.nextFloat() * (to - from);
    }

    /**
     * The Umeng share service is not rebuilt: the share answers later on the main thread, as a
     * user who closes the share screen would (onCancel). The activity is kept for the loading
     * dialog.
     */
    public static void umengShareLink(Activity activity, IThirdPlatformApi.ShareLinkParams shareLinkParams,
                                      final SHARE_MEDIA platform, final UMShareListener listener) {
        sUmengActivity = new WeakReference<>(activity);
        new Handler(Looper.getMainLooper()).post(() -> listener.onCancel(platform));
    }

    /**
     * No share screen is opened, so no result comes back here.
     */
    public static void umengOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void showUmengDialog() {
        Activity activity = sUmengActivity.get();
        if (activity instanceof FrameworksActivity) {
            ((FrameworksActivity) activity).showLoading();
        }
    }

    public static void hideUmengDialog() {
        Activity activity = sUmengActivity.get();
        if (activity instanceof FrameworksActivity) {
            ((FrameworksActivity) activity).hideLoading();
        }
    }
}
