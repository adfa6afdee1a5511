/*
 * A general filter built from drawable and string resource ids plus a JSON name and an asset path.
 * The label is resolved once when it is constructed.
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class StyleFilterCommon extends StyleFilter {

    private int mRes;
    private String mText;
    private String mFilterName;
    private String mAssetPath;
    private String mJsonName;
    private String mKey;

    public StyleFilterCommon(int res, int textRes, String jsonName, String assetPath) {
        mRes = res;
        mText = FrameworksApplication.getInstance().getString(textRes);

        mJsonName = jsonName;
        // The JSON name also becomes the key, so the preference entry is "StyleFilterCommon_"
        // followed by the JSON name.
        mFilterName = "LutFile_" + jsonName;
        mAssetPath = assetPath;
        mKey = jsonName;
    }

    @Override
    public int getImageResId() {
        return mRes;
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public String getFilterName() {
        return mFilterName;
    }

    @Override
    public String getAssetPath() {
        return mAssetPath;
    }

    @Override
    public String getJsonName() {
        return mJsonName;
    }

    @Override
    public String getKey() {
        return mKey;
    }

}
