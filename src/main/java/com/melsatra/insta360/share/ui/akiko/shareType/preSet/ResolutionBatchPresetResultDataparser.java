/*
 * Turns one width,height text line into a ResolutionPreset, held by the result object in
 * mResolutionPreset.
 */
package com.melsatra.insta360.share.ui.akiko.shareType.preSet;

public class ResolutionBatchPresetResultDataparser {
    ResolutionPreset mResolutionPreset;

    ResolutionBatchPresetResultDataparser(ResolutionPreset resolutionPreset){
        mResolutionPreset = resolutionPreset;
    }

    /**
     * Returns null unless the line has exactly two comma fields. For example, "1920,1080" gives
     * width 1920 and height 1080. A non-numeric field throws NumberFormatException.
     */
    public static ResolutionBatchPresetResultDataparser parserResult(String line){
        String[] params = line.split(",");
        if(params.length != 2)
            return null;
        ResolutionPreset customResolutionPreset = new ResolutionPreset();
        customResolutionPreset.width = Integer.valueOf(params[0]);
        customResolutionPreset.height = Integer.valueOf(params[1]);
        return new ResolutionBatchPresetResultDataparser(customResolutionPreset);
    }

}
