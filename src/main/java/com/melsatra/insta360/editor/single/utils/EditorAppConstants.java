/*
 * Gathers the editor's fixed values in three nested holder classes: directory paths for projects
 * and caches, key strings for project storage and watermark assets, thumbnail sizing, error codes,
 * and preference keys. Most paths are built by concatenating a root taken from
 * FrameworksAppConstants.Constants with a sub-folder name, and deeper paths are built from
 * shallower ones in this file. Nothing here has state beyond these static finals, and no method is
 * declared.
 */
package com.melsatra.insta360.editor.single.utils;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

public class EditorAppConstants {

    /**
     * Fields whose value is not a compile-time constant are set when this nested class is first
     * initialized, in textual order, so each base path must stay declared above the paths built
     * from it, such as DIR_MAIN_APP_EDITOR above DIR_MAIN_APP_EDITOR_PROJECT.
     */
    public static class Constants {
        // project
        public static final String DEFAULT_FAKE_NAME = "default_project.jpg";
        /**
         * Uses the same "workOptimizedFile/" segment as DIR_MAIN_CACHE_WORK_OPTIMIZED, but under
         * the app directory rather than the editor cache, so the two paths are distinct folders.
         */
        public static final String DIR_MAIN_APP_WORK_OPTIMIZED_FILE = FrameworksAppConstants.Constants.DIR_MAIN_APP + "workOptimizedFile/";
        public static final String DIR_MAIN_APP_EDITOR = FrameworksAppConstants.Constants.DIR_MAIN_APP + "editor/";
        public static final String DIR_MAIN_APP_EDITOR_PROJECT = DIR_MAIN_APP_EDITOR + "project/";
        /**
         * Calls FrameworksApplication.getInstance() during class initialization, so the first
         * access to any field of Constants needs that instance and its config already available.
         * Unlike most paths here, this one has no trailing slash, so a file name cannot be
         * appended directly.
         */
        public static final String DIR_MAIN_APP_GALLERY = FrameworksApplication.getInstance().getFrameworksConfig().getAppDirectory() + "galleryOriginal";
        public static final String DIR_MAIN_APP_EDITOR_PROJECT_SOLID = DIR_MAIN_APP_EDITOR_PROJECT + "solid/";

        // cache
        public static final String DIR_MAIN_CACHE_STARLAPSE = FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "starlapse/";
        public static final String DIR_MAIN_CACHE_HDR = FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "hdr/";
        public static final String DIR_MAIN_CACHE_HDR_STITCH = DIR_MAIN_CACHE_HDR + "stitch/";
        public static final String DIR_MAIN_CACHE_EDITOR = FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "editor/";
        public static final String DIR_MAIN_CACHE_INTERVAL = FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "interval/";
        public static final String DIR_MAIN_CACHE_EDITOR_THUMB = DIR_MAIN_CACHE_EDITOR + "thumb/";
        public static final String DIR_MAIN_CACHE_EDITOR_EXPLODE = DIR_MAIN_CACHE_EDITOR + "explode/";
        public static final String DIR_MAIN_CACHE_EDITOR_SKELETON = DIR_MAIN_CACHE_EDITOR + "skeleton/";
        public static final String DIR_MAIN_CACHE_EDITOR_DOLLY_ZOOM = DIR_MAIN_CACHE_EDITOR + "dolly_zoom/";
        public static final String DIR_MAIN_CACHE_EDITOR_EXIF = DIR_MAIN_CACHE_EDITOR + "exif/";
        public static final String DIR_MAIN_CACHE_EDITOR_BULLET_MIX = DIR_MAIN_CACHE_EDITOR + "bullet_mix/";
        public static final String DIR_MAIN_CACHE_EDITOR_WALK_PLANET = DIR_MAIN_CACHE_EDITOR + "walk_planet/";
        public static final String DIR_MAIN_CACHE_EDITOR_SMART_CACHE = DIR_MAIN_CACHE_EDITOR + "smart_cache/";
        public static final String DIR_MAIN_CACHE_EDITOR_TINY_PROGRAM = DIR_MAIN_CACHE_EDITOR + "tiny_program/";
        /**
         * Has no trailing slash, unlike its sibling time_shift/, so appending a name gives a path
         * beside the folder, not inside it.
         */
        public static final String DIR_MAIN_CACHE_EDITOR_TINY_PROGRAM_PREIVEW_VIDEO = DIR_MAIN_CACHE_EDITOR_TINY_PROGRAM + "preview_video";
        public static final String DIR_MAIN_CACHE_EDITOR_TINY_PROGRAM_TIME_SHIFT = DIR_MAIN_CACHE_EDITOR_TINY_PROGRAM + "time_shift/";
        public static final String DIR_MAIN_CACHE_EDITOR_AUTO_DETECT = DIR_MAIN_CACHE_EDITOR + "auto_detect/";
        public static final String DIR_MAIN_CACHE_SERVER_ANALYTICS_NEW_PLAYER = FrameworksAppConstants.Constants.DIR_MAIN_CACHE_SERVER_ANALYTICS + "newPlayer/";
        public static final String DIR_MAIN_CACHE_WORK_OPTIMIZED = DIR_MAIN_CACHE_EDITOR + "workOptimizedFile/";

        // project key
        public static final String DIR_MAIN_PROJECT_KEY = "project/";
        public static final String DIR_MAIN_EDITOR_AI_KEY = "ai/";

        // watermark key
        public static final String IC_WATERMARK_TWIN_EDITION = "ic_watermark_twin_edition";
        public static final String IC_WATERMARK_360_EDITION = "ic_watermark_360_edition";
        public static final String IC_WATERAMARK_1_INCH = "ic_watermark_1_inch.png";
        public static final String IC_WATERMARK_4K = "ic_watermark_4k.png";
        public static final String IC_WATERMARK_default = "ic_watermark_twin_default";

        // other
        public static final String DIR_MAIN_PROJECT = FrameworksAppConstants.Constants.DIR_MAIN + "project/";
        public static final String DIR_MAIN_CACHE_EDITOR_AI = DIR_MAIN_CACHE_EDITOR + "ai/";
        public static final String DIR_MAIN_PROJECT_PLAYER = DIR_MAIN_PROJECT + "player/";
        /**
         * A fixed negative integer.
         */
        public static final int PROJECT_CAMERA_TYPE = -100;
        /**
         * A square 256 by 256 thumbnail, with a field of view of 90 and a distance of 0.
         */
        public static final int THUMBNAIL_WIDTH = 256;
        public static final int THUMBNAIL_HEIGHT = 256;
        public static final int THUMBNAIL_FOV = 90;
        public static final int THUMBNAIL_DISTANCE = 0;
    }

    /**
     * The codes run consecutively from -30000 to -30018 with no gaps or repeats, so a new code
     * taking -30019 keeps every value unique.
     */
    public static class ErrorCode {
        public static final int PLAYER_OPEN_SEAMLESS_PHOTO_FAIL_FOR_CREATE_SEAMLESS_FAIL = -30000;
        public static final int PLAYER_OPEN_SEAMLESS_PHOTO_FAIL_FOR_RENAME_FILE_FAIL = -30001;
        public static final int PLAYER_GET_OPTIMIZED_OFFSET_FOR_VIDEO_FAIL_FOR_IFRAME_NOT_FOUND = -30002;
        public static final int PLAYER_GET_OPTIMIZED_OFFSET_FOR_VIDEO_FAIL_FOR_CALCULATE_OFFSET_FAIL = -30003;
        public static final int PLAYER_GET_OPTIMIZED_OFFSET_FOR_PHOTO_FAIL_FOR_CALCULATE_OFFSET_FAIL = -30004;
        public static final int PLAYER_GET_OPTIMIZED_OFFSET_START_SETTING = -30005;
        public static final int PLAYER_OPEN_HDR_PHOTO_FAIL_FOR_CREATE_HDR_FAIL = -30006;
        public static final int PLAYER_OPEN_HDR_PHOTO_FAIL_FOR_RENAME_FILE_FAIL = -30007;
        public static final int PLAYER_CLOSE_HDR_PHOTO_FAIL_FOR_RENAME_FILE_FAIL = -30008;
        public static final int PLAYER_OPEN_HDR_FILE_DAMAGED = -30009;
        public static final int PLAYER_OPTIMIZED_UNKNOWED_ERROR = -30010;
        public static final int PLAYER_VIDEO_GET_IFRAME_FAIL = -30011;
        public static final int PLAYER_CLOSE_SEAMLESS_PHOTO_FAIL_FOR_RENAME_FILE_FAIL = -30012;
        public static final int PLAYER_OPEN_HDR_STITCH_INSP_TO_JPG_FAIL = -30013;
        public static final int PLAYER_RENDER_CAPTURE_FAIL = -30014;
        public static final int WORK_OPTIMIZE_FAIL_ALREADY_OPTIMIZE_OTHER_WORK = -30015;
        public static final int TINY_PROGRAM_LOAD_NET_DATA_ERROR = -30016;
        public static final int EDITOR_FINISH = -30017;
        public static final int NOT_ENOUGH_MEMORY = -30018;

    }

    /**
     * Each value is the stored key string, so changing one means entries saved under the old
     * string are no longer found.
     */
    public static class SharePreferenceKey {
        public static final String PLAYER_NEW_SPEED_TIPS_SHOW = "player_new_speed_tips_show";
        public static final String NEW_PLAYER_NEW_VIEW_MODE = "new_player_new_view_mode";
        public static final String NEW_PLAYER_INTRODUCED = "new_player_introduce";
        public static final String RECORD_POINT_TOAST = "record_point_toast";
        public static final String PLAYER_SPEED_TOO_SLOW_SHOW = "player_speed_too_slow";
        public static final String DASHBOARD_GPS_DATA_MISSING_TIPS_SHOW = "dashboard_gps_data_missing_tips_show";

    }
}
