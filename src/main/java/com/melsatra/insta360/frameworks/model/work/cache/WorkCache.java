/*
 * Plain holder of optional per-media values: offsets, original and current sizes, filter choices,
 * frame rate, creation time and media kind. Every field starts as null, so a caller can tell an
 * unset value from a stored zero or false.
 */
package com.melsatra.insta360.frameworks.model.work.cache;

import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;

public class WorkCache {

    public String mMediaOffset = null;

    public Integer mWidthOrigin = null;

    public Integer mHeightOrigin = null;

    public Integer mWidth = null;

    public Integer mHeight = null;

    public Boolean mIsRemovePurpleBoundary = null;

    public Boolean mIsEulerEnabled = null;

    public String mOriginOffset = null;

    public LutFilter mLutFilter = null;

    public StyleFilter mStyleFilter = null;

    /**
     * Boxed type like the others, so null means the intensity is not set.
     */
    public Float mStyleFilterIntensity = null;

    public Integer mBeautyFilterLevel = null;

    public Double mFrameRate = null;

    public Long mCreationTime = null;

    public Boolean mIsVideo = null;

    public Integer mSubMediaType = null;
}
