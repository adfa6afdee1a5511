package com.melsatra.insta360.frameworks.util;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class FrameworksAppConstants {

    /**
     * Folders relative to the storage root: each starts and ends with "/". They are read when the
     * class is first loaded, so the application must exist by then.
     */
    public static class Constants {
        public static final String DIR_MAIN = FrameworksApplication.getInstance().getFrameworksConfig().getAppDirectory();
        public static final String DIR_MAIN_APP = DIR_MAIN + ".app/";
        public static final String DIR_MAIN_CACHE = DIR_MAIN + ".cache/";
        public static final String DIR_MAIN_CRASHLOG = DIR_MAIN + "crashlog/";
        public static final String DIR_MAIN_CRASHLOG_LOG = DIR_MAIN_CRASHLOG + "log/";
        public static final String DIR_MAIN_CRASHLOG_INSTALOG = DIR_MAIN_CRASHLOG + "instalog/";
        public static final String DIR_MAIN_CACHE_PROGRESS_THUMBNAIL = DIR_MAIN_CACHE + "progressThumbnail/";
        public static final String DIR_MAIN_CACHE_SERVER_ANALYTICS = DIR_MAIN_CACHE + "serverAnalytics/";
        public static final String DIR_MAIN_EDITOR_PROJECT_SOLID = DIR_MAIN_APP + "editor/project/solid/";
        public static final String DIR_MAIN_EDITOR_PROJECT_THUMB = DIR_MAIN_CACHE + "editor/project/thumb/";
        public static final String DIR_MAIN_EDITOR_SMART_PROJECT_CACHE = DIR_MAIN_CACHE + "editor/smartProject/";
    }
}
