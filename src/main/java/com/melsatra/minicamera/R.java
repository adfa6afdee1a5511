package com.melsatra.minicamera;

public final class R {
    private R() {}

    public static final class string {

        private string() {}

        public static final int app_name                          = 2131820721;
        public static final int cancel                            = 2131820782;
        public static final int com_crashlytics_android_build_id  = 2131820891;
        public static final int gpsNotifyMsg                      = 2131821368;
        public static final int notifyTitle                       = 2131821613;
        public static final int setting                           = 2131821900;
    }
}
