/*
 * Groups a chosen resolution preset and a list of effect presets under one name, sorted newest
 * first by timestamp.
 */
package com.melsatra.insta360.share.ui.akiko.shareType.preSet;

import java.util.ArrayList;
import java.util.List;

public class SelectedParams implements Comparable<SelectedParams>, Cloneable{

    public String paramsName;
    public ResolutionPreset mResolutionPreset;
    public List<EffectPreset> mEffectPresetList;
    public int timestamp = 0;

    /**
     * Starts with an empty preset and an empty list, so neither field is null.
     */
    public SelectedParams(){
        mResolutionPreset = new ResolutionPreset();
        mEffectPresetList = new ArrayList<>();
    }

    /**
     * This is a shallow copy: the clone shares the same preset object and effect list as the
     * original, so a change made through one shows in the other.
     */
    @Override
    public final SelectedParams clone() {
        SelectedParams o = null;
        try {
            o = (SelectedParams)super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return o;
    }

    /**
     * The name is compared by value, but the preset and the list by reference, so a clone equals
     * its source.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof SelectedParams)
            return paramsName.equals(((SelectedParams) o).paramsName) &&
                    mEffectPresetList == ((SelectedParams) o).mEffectPresetList &&
                    mResolutionPreset == ((SelectedParams) o).mResolutionPreset;
        return super.equals(o);
    }

    /**
     * Sorts descending: timestamps 5 and 9 give 9-5=4 for the first, so 9 comes first.
     */
    @Override
    public int compareTo(SelectedParams o) {
        return o.timestamp - timestamp;
    }
}
