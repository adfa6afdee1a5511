/* Stand-in for the render SDK's previewer helper: the source handed to the time mapper. */
package com.melsatra.arvbmg.util;

import com.melsatra.arvbmg.previewer.BMGPreviewerSource;

public class PreviewerUtil {
    public static BMGPreviewerSource getPreviewerSource(BMGPreviewerSource source) {
        return BMGPreviewerSource.create(source);
    }
}
