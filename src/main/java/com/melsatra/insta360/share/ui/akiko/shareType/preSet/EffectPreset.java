/*
 * Holds one effect preset (a parameter name, an on/off switch, a timestamp and a local key) and
 * applies it to media params. setEffect recognises "ColorPlus" and "SuperNight" with a switch of 1
 * or 0 and changes denoise, HDR or super night settings on a clone of a project's videos or of a
 * single video. It returns the clone. Presets compare by timestamp and are equal when all four
 * fields match.
 */
package com.melsatra.insta360.share.ui.akiko.shareType.preSet;

import androidx.annotation.NonNull;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.util.MediaParamsUtils;

public class EffectPreset implements Cloneable, Comparable {
    /**
     * Non-null defaults let equals and setEffect call equals() on the strings without a null
     * check, unless a caller assigns null.
     */
    public String paramsName = "";
    public int effectSwitch = 0;
    public int timestamp = 0;
    public String localKey = "";

    private String paramsTitle = "";

    /**
     * Resolves the display title lazily and caches it. A name other than the three handled leaves
     * the title empty, so the lookup is retried on each call and "" is returned.
     */
    public String getParamsTile() {
        if (paramsTitle.equals("")) {
            switch (paramsName) {
                case "ColorPlus":
                    paramsTitle = FrameworksStringUtils.getInstance().getString(R.string.share_akiko_export_effect_level_color_plus);
                    break;
                case "SuperNight":
                    paramsTitle = FrameworksStringUtils.getInstance().getString(R.string.share_akiko_export_effect_level_super_night);
                    break;
                case "OFF":
                    paramsTitle = FrameworksStringUtils.getInstance().getString(R.string.share_akiko_export_effect_level_off);
                    break;
            }
        }
        return paramsTitle;
    }

    /**
     * Two presets are equal only if name, switch, timestamp and key all match. Any other object
     * falls back to identity equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof EffectPreset) {
            EffectPreset itemSerialize2 = (EffectPreset) obj;
            return this.paramsName.equals(itemSerialize2.paramsName) &&
                    this.effectSwitch == itemSerialize2.effectSwitch &&
                    this.timestamp == itemSerialize2.timestamp &&
                    this.localKey.equals(itemSerialize2.localKey);
        }
        return super.equals(obj);
    }

    /**
     * Works on the result of clone() rather than the argument and returns it. Other names, switch
     * values other than 0 or 1, and params that are neither project nor video come back without
     * any effect settings changed. Image params are returned as the same object, not cloned.
     */
    public IMediaParams setEffect(IMediaParams iMediaParams) {
        if (iMediaParams instanceof IProjectParams) {
            iMediaParams = ((IProjectParams) iMediaParams).clone();
            // ColorPlus on enables denoise and HDR with effect level and strength both 0. The
            // denoise level is computed per video by MediaParamsUtils. Switching it off disables
            // both denoise and HDR but leaves their levels as they were.
            if (paramsName.equals("ColorPlus") && effectSwitch == 1) {
                for (IVideoParams iVideoParams : ((IProjectParams) iMediaParams).getVideoParamsList()) {
                    iVideoParams.setDenoise(true);
                    iVideoParams.setHDREnabled(true);
                    iVideoParams.setHDREffectLevel(0);
                    iVideoParams.setDenoiseLevel(MediaParamsUtils.getDenoiseLevel(iVideoParams));
                    iVideoParams.setHDRStrength(0f);
                }
            } else if (paramsName.equals("ColorPlus") && effectSwitch == 0) {
                for (IVideoParams iVideoParams : ((IProjectParams) iMediaParams).getVideoParamsList()) {
                    iVideoParams.setDenoise(false);
                    iVideoParams.setHDREnabled(false);
                }
            } else if (paramsName.equals("SuperNight") && effectSwitch == 1) {
                for (IVideoParams iVideoParams : ((IProjectParams) iMediaParams).getVideoParamsList()) {
                    iVideoParams.setSuperNight(true);
                    iVideoParams.setSuperNightDenoiseLevel(5f);
                    // The ISO check decides the final level: an average ISO of 800 or more keeps
                    // 5, and anything lower, for example 400, sets 3.
                    if (MediaParamsUtils.getAverageISO(iVideoParams) >= 800) {
                        iVideoParams.setSuperNightDenoiseLevel(5f);
                    } else {
                        iVideoParams.setSuperNightDenoiseLevel(3f);
                    }
                }
            } else if (paramsName.equals("SuperNight") && effectSwitch == 0) {
                for (IVideoParams iVideoParams : ((IProjectParams) iMediaParams).getVideoParamsList()) {
                    iVideoParams.setSuperNight(false);
                }
            }
        } else if (iMediaParams instanceof IVideoParams) {
            iMediaParams = ((IVideoParams) iMediaParams).clone();
            if (paramsName.equals("ColorPlus") && effectSwitch == 1) {
                ((IVideoParams) iMediaParams).setDenoise(true);
                ((IVideoParams) iMediaParams).setHDREnabled(true);
                ((IVideoParams) iMediaParams).setHDREffectLevel(0);
                ((IVideoParams) iMediaParams).setHDRStrength(0f);
                ((IVideoParams) iMediaParams).setDenoiseLevel(MediaParamsUtils.getDenoiseLevel((IVideoParams) iMediaParams));
            } else if (paramsName.equals("ColorPlus") && effectSwitch == 0) {
                ((IVideoParams) iMediaParams).setDenoise(false);
                ((IVideoParams) iMediaParams).setHDREnabled(false);
            } else if (paramsName.equals("SuperNight") && effectSwitch == 1) {
                ((IVideoParams) iMediaParams).setSuperNight(true);
                ((IVideoParams) iMediaParams).setSuperNightDenoiseLevel(5f);
                // Same rule as the project branch: ISO ≥ 800 gives 5, otherwise 3.
                if (MediaParamsUtils.getAverageISO((IVideoParams) iMediaParams) >= 800) {
                    ((IVideoParams) iMediaParams).setSuperNightDenoiseLevel(5f);
                } else {
                    ((IVideoParams) iMediaParams).setSuperNightDenoiseLevel(3f);
                }
            } else if (paramsName.equals("SuperNight") && effectSwitch == 0) {
                ((IVideoParams) iMediaParams).setSuperNight(false);
            }
        }
        return iMediaParams;
    }

    /**
     * Object.clone makes a shallow copy of the fields. Because the class implements Cloneable, the
     * catch path that returns null is not reached.
     */
    @SuppressWarnings("all")
    @Override
    public final EffectPreset clone() {
        try {
            return (EffectPreset) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sorts ascending by timestamp. For example, 5 against 3 gives 2, so the later preset sorts
     * after. A non-EffectPreset argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return this.timestamp - ((EffectPreset) o).timestamp;
    }

    @Override
    @NonNull
    public String toString() {
        // Lists the same four fields that equals compares.
        return "paramsName:" + paramsName + " effectSwitch:" + effectSwitch + " timestamp:" + timestamp + " localKey:" + localKey;
    }
}
