/*
 * Rescales an activity's display metrics so that the screen height equals 640 dp, and can restore
 * them later. The first setCustomDensity saves the application's original density and scaled
 * density and registers a callback. On a configuration change with a positive font scale, the
 * callback refreshes the saved scaled density. cancelCustomDensity writes the saved values back,
 * unregisters the callback and clears the saved density. It does nothing unless setCustomDensity
 * ran first.
 */
package com.melsatra.insta360.editor.utils

import android.app.Activity
import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.util.DisplayMetrics
import com.melsatra.insta360.frameworks.app.FrameworksApplication

/**
 * Des: 屏幕适配方案
 */

class DimenAdapter {

    private var mNonCompatDensity = 0f
    private var mNonCompatScaledDensity = 0f

    private val mComponentCallbacks = object : ComponentCallbacks {
        override fun onConfigurationChanged(data: Configuration?) {
            val application = FrameworksApplication.getInstance()
            data?.run {
                // Re-reading the application's scaled density here lets the next setCustomDensity
                // keep the user's current font size ratio.
                if (fontScale > 0) {
                    mNonCompatScaledDensity =
                        application.resources.displayMetrics.scaledDensity
                }
            }
        }

        override fun onLowMemory() {
        }
    }

    fun setCustomDensity(activity: Activity) {
        val application = FrameworksApplication.getInstance()
        val appDisplayMetrics = application.resources.displayMetrics

        // The zero value means the original metrics are not yet saved. They and the callback are
        // captured on the first call, and again after cancelCustomDensity.
        if (mNonCompatDensity == 0f) {
            mNonCompatDensity = appDisplayMetrics.density
            mNonCompatScaledDensity = appDisplayMetrics.scaledDensity
            application.registerComponentCallbacks(mComponentCallbacks)
        }

        // 以 640dp 的屏幕高度为基准
        val targetDensity: Float = appDisplayMetrics.heightPixels * 1.0f / 640
        // Keeps the original ratio of text size to layout size. For example, originals of 2.75 and
        // 3.3 give a ratio of 1.2, so a target of 3.0 gives 3.6.
        val targetScaleDensity =
            targetDensity * (mNonCompatScaledDensity / mNonCompatDensity)
        val targetDensityDpi: Int = (160 * targetDensity).toInt()

        val activityDisplayMetrics: DisplayMetrics =
            activity.resources.displayMetrics
        activityDisplayMetrics.density = targetDensity
        activityDisplayMetrics.scaledDensity = targetScaleDensity
        activityDisplayMetrics.densityDpi = targetDensityDpi
    }

    fun cancelCustomDensity(activity: Activity) {
        val application = FrameworksApplication.getInstance()
        if (mNonCompatDensity == 0f) {
            return
        }
        application.unregisterComponentCallbacks(mComponentCallbacks)

        val targetDensity: Float = mNonCompatDensity
        // With the target equal to the saved density, this works out to exactly the saved scaled
        // density.
        val targetScaleDensity =
            targetDensity * (mNonCompatScaledDensity / mNonCompatDensity)
        val targetDensityDpi: Int = (160 * targetDensity).toInt()

        val activityDisplayMetrics: DisplayMetrics =
            activity.resources.displayMetrics
        activityDisplayMetrics.density = targetDensity
        activityDisplayMetrics.scaledDensity = targetScaleDensity
        activityDisplayMetrics.densityDpi = targetDensityDpi
        // Clearing the marker makes the next setCustomDensity capture the metrics again and
        // register the callback again.
        mNonCompatDensity = 0f
    }
}
