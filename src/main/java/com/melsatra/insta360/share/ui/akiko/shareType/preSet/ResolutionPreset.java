/*
 * Holds one export resolution setup together with the key it is stored under. It supplies value
 * equality, a localized display title, a field copy and ordering by timestamp. SpUtils stores and
 * reloads these objects as JSON under localKey.
 */
package com.melsatra.insta360.share.ui.akiko.shareType.preSet;

import androidx.annotation.NonNull;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;

public class ResolutionPreset implements Cloneable, Comparable{
    public String paramsName;//Origin Quick 4K_UHD Custom
    public String paramsTitle="";
    public int width;
    public int height;
    public int bitrate;
    public int frameRate;
    public int encoder;
    public int timestamp;
    public String localKey;
    public boolean shouldShow = true;

    /**
     * Two presets are equal when every numeric field, paramsName and localKey match. Both of this
     * object's String fields must be non-null for the comparison. Any other type falls back to
     * identity.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof ResolutionPreset)
            return width == ((ResolutionPreset) o).width &&
                    height == ((ResolutionPreset) o).height &&
                    frameRate == ((ResolutionPreset) o).frameRate &&
                    bitrate == ((ResolutionPreset) o).bitrate &&
                    encoder == ((ResolutionPreset) o).encoder &&
                    timestamp == ((ResolutionPreset) o).timestamp &&
                    paramsName.equals(((ResolutionPreset) o).paramsName) &&
                    localKey.equals(((ResolutionPreset) o).localKey);
        return super.equals(o);
    }

    /**
     * Picks a localized title from paramsName and keeps it in paramsTitle. A name outside the four
     * cases returns the earlier paramsTitle, which is "" on a new object.
     */
    public String getParamsTitle(){
        switch (paramsName){
            case "Quick":
                // Quick gets a size-specific title only when localKey contains 360ToFlat or
                // Project. For example, Quick at 1920x1080 with localKey "Project_x" gets the
                // 1080p title, but the same size with any other key gets the plain Quick title.
                if (height == 1440 && width == 1440 && (localKey.contains("360ToFlat") || localKey.contains("Project")))
                    paramsTitle = FrameworksStringUtils.getInstance().getString(R.string.share_akiko_export_resolution_level_quick_1440p);
                else if (((height == 1080 && width == 1920) || (height == 1792 && width == 1008)) && (localKey.contains("360ToFlat") || localKey.contains("Project")))
                    paramsTitle = FrameworksStringUtils.getInstance().getString(R.string.share_akiko_export_resolution_level_quick_1080p);
                else if (height == 960 && width == 2256 && (localKey.contains("360ToFlat") || localKey.contains("Project")))
                    paramsTitle = FrameworksStringUtils.getInstance().getString(R.string.share_akiko_export_resolution_level_quick_960p);
                else
                    paramsTitle = FrameworksStringUtils.getInstance().getString(R.string.share_akiko_export_resolution_level_quick);
                break;
            case "4K_UHD":
                paramsTitle = FrameworksStringUtils.getInstance().getString(R.string.share_akiko_export_resolution_level_4k);
                break;
            case "Origin":
                paramsTitle = FrameworksStringUtils.getInstance().getString(R.string.share_akiko_export_resolution_level_origin);
                break;
            case "Custom":
                paramsTitle = FrameworksStringUtils.getInstance().getString(R.string.share_akiko_export_resolution_level_custom);
                break;

        }
        return paramsTitle;
    }

    @Override
    @NonNull
    public String toString() {
        return "paramsName:"+paramsName+" width:"+width+" height:"+height+" bitrate:"+bitrate+" frameRate:"+frameRate+" encoder:"+encoder+" timestamp:"+timestamp+" localKey:"+localKey;
    }

    /**
     * Object.clone copies field by field, and every field is a primitive or an immutable String,
     * so the copy shares nothing that can change. The catch is never reached, because the class
     * implements Cloneable.
     */
    @Override
    public final ResolutionPreset clone() {
        ResolutionPreset o = null;
        try {
            o = (ResolutionPreset) super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return o;
    }

    /**
     * Sorts ascending by timestamp: 3 against 7 gives -4, so the older preset comes first.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        return timestamp - ((ResolutionPreset) o).timestamp;
    }
}
