/* Stand-in for the render SDK's previewer source builder. */
package com.melsatra.arvbmg.previewer;

import java.util.Arrays;

public class BMGPreviewerSourceBuilder {
    public static BMGPreviewerSource buildPreviwerSouce(BMGSourceClip[] clips, BMGSourceClip bgmClip, float bgmWeight, String cacheDir) {
        BMGPreviewerSource s = new BMGPreviewerSource();
        if (clips != null) s.clips.addAll(Arrays.asList(clips));
        s.bgmClip = bgmClip;
        s.bgmWeight = bgmWeight;
        s.cacheDir = cacheDir;
        return s;
    }
}
