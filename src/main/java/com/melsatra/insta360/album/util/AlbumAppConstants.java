/*
 * Groups the album module's fixed values into nested holder classes: error codes, shared
 * preference key names and metadata model suffixes.
 */
package com.melsatra.insta360.album.util;

public class AlbumAppConstants {

    /**
     * The codes form a consecutive negative run from -22000 down to -22002, so the next free value
     * in the run is -22003.
     */
    public static class ErrorCode {
        public static final int ALBUM_COLLECT_DATA_PARSE_JSON_ERROR = -22000;
        public static final int ALBUM_COLLECT_DATA_UNKNOWN_ERROR = -22001;
        public static final int ALBUM_COLLECT_DATA_API_ERROR = -22002;
    }

    public static class Key {

    }

    /**
     * The string values, not the constant names, are the stored keys. Editing a value, including a
     * spelling that differs from its constant name, loses access to anything saved under the old
     * key.
     */
    public static class SharePreferenceKey {

        public static final String ALBUM_CAMERA_LAST_UPLOAD_CREATE_TIME = "album_camera_last_upload_create_time";
        public static final String ALBUM_CAMERA_PHOTO_LAST_UPLOAD_CREATE_TIME = "album_camera_photo_last_upload_create_time";
        public static final String ALBUM_CAMERA_VIDEO_LAST_UPLOAD_CREATE_TIME = "album_camera_video_last_upload_create_time";
        public static final String ALBUM_CAMERA_BULLET_LAST_UPLOAD_CREATE_TIME = "album_camera_bullet_last_upload_create_time";

        public static final String ALBUM_PHONE_LAST_REMAIN_UPLOAD_CREATE_TIME = "album_pone_last_remain_upload_create_time";
        public static final String ALBUM_PHONE_LAST_STAR_UPLOAD_CREATE_TIME = "album_pone_last_star_upload_create_time";
        public static final String ALBUM_PHONE_PHOTO_LAST_UPLOAD_CREATE_TIME = "album_pone_photo_last_upload_create_time";
        public static final String ALBUM_PHONE_VIDEO_LAST_UPLOAD_CREATE_TIME = "album_phone_video_last_upload_create_time";
        public static final String ALBUM_PHONE_BULLET_LAST_UPLOAD_CREATE_TIME = "album_phone_bullet_last_upload_create_time";

    }

    /**
     * Each suffix begins with a dot and has its own mix of upper and lower case. Any change to
     * this text changes every value built from it.
     */
    public static class MetadataModel {
        public static final String METADATA_MODEL_COVER = ".cover";
        public static final String METADATA_MODEL_IMAGE = ".PHOTO_NORMAL";
        public static final String METADATA_MODEL_IMAGE_HDR = ".PHOTO_HDR";
        public static final String METADATA_MODEL_VIDEO = ".VIDEO_NORMAL";
        public static final String METADATA_MODEL_VIDEO_HDR = ".VIDEO_HDR";
        public static final String METADATA_MODEL_VIDEO_SLOW_MO = ".slowMo";
        public static final String METADATA_MODEL_VIDEO_TIMELAPSE = ".VIDEO_TIMELAPSE";
        public static final String METADATA_MODEL_INTERVAL_CAPTURE = ".PHOTO_INTERVALSHOOTING";
        public static final String METADATA_MODEL_VIDEO_PROJECT = ".project";
        public static final String METADATA_MODEL_VIDEO_STATIC_TIMELAPSE = ".VIDEO_STATIC_TIMELAPSE";
    }

}
