/*
 * A lazily created single instance standing for no filter at all. Its asset path is null, so
 * getData and getDimensions return null, and its last-used time is stored under
 * "StyleFilterOriginal_Original".
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class StyleFilterOriginal extends StyleFilter {

    private static StyleFilterOriginal sInstance;

    private StyleFilterOriginal() {
    }

    public static StyleFilterOriginal getInstance() {
        // Not synchronized, so calls from two threads at once can each create an instance.
        if (sInstance == null) {
            sInstance = new StyleFilterOriginal();
        }
        return sInstance;
    }

    @Override
    public int getImageResId() {
        return R.drawable.filter_img_01original;
    }

    @Override
    public String getText() {
        return FrameworksStringUtils.getInstance().getString(R.string.style_filter_original);
    }

    @Override
    public String getAssetPath() {
        return null;
    }

    @Override
    public String getFilterName() {
        return "Original";
    }

    @Override
    public String getJsonName() {
        return null;
    }

    @Override
    public String getKey() {
        return "Original";
    }
}
