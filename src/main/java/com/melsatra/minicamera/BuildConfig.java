package com.melsatra.minicamera;

@SuppressWarnings("ALL")
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean FAKE_DEVICE = false;
    @Deprecated
    public static final String APPLICATION_ID = "com.melsatra.minicamera";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 0;
    public static final String VERSION_NAME = "untagged-507-10b350c-feature_akiko-dirty";
    public static final String LIBRARY_PACKAGE_NAME = "com.melsatra.minicamera";
}
