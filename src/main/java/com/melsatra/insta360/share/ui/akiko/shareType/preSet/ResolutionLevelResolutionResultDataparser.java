/*
 * Turns one width,height,bitrate text line into a ResolutionPreset, held by the result object in
 * mResolutionPreset.
 */
package com.melsatra.insta360.share.ui.akiko.shareType.preSet;

public class ResolutionLevelResolutionResultDataparser {
    ResolutionPreset mResolutionPreset;

    public ResolutionLevelResolutionResultDataparser(ResolutionPreset mResolutionPreset){
        this.mResolutionPreset = mResolutionPreset;
    }

    /**
     * Needs exactly three comma fields, read as width, height and bitrate, so "3840,2160,60" sets
     * all three. split drops a trailing empty field, so "3840,2160," gives null.
     */
    public static ResolutionLevelResolutionResultDataparser parserResult(String line){
        String[] params = line.split(",");
        if(params.length != 3)
            return null;
        ResolutionPreset customResolutionPreset = new ResolutionPreset();
        customResolutionPreset.width = Integer.valueOf(params[0]);
        customResolutionPreset.height = Integer.valueOf(params[1]);
        customResolutionPreset.bitrate = Integer.valueOf(params[2]);
        return new ResolutionLevelResolutionResultDataparser(customResolutionPreset);
    }
}
