package com.melsatra.insta360.tutorial;

import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

/**
 * Paths of the tutorial module, relative to the storage root.
 */
public class Constants {

    /**
     * Folder of the cached cover videos; each file is named by the MD5 of its URL.
     */
    public static final String ITEM_VIDEO_CACHE = FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "tutorial/video/";
}
