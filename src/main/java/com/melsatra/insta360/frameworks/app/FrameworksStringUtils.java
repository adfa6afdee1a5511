package com.melsatra.insta360.frameworks.app;

/**
 * Reads string resources through the application's resources, so the language chosen in the app
 * (applied by LanguageManager) is the one returned.
 */
public class FrameworksStringUtils {

    private static final FrameworksStringUtils sInstance = new FrameworksStringUtils();

    private FrameworksStringUtils() {
    }

    public static FrameworksStringUtils getInstance() {
        return sInstance;
    }

    public String getString(int resId) {
        return FrameworksApplication.getInstance().getResources().getString(resId);
    }

    /**
     * The string resource of that name, or the name itself when there is none.
     */
    public String getString(String name) {
        FrameworksApplication app = FrameworksApplication.getInstance();
        int resId = app.getResources().getIdentifier(name, "string", app.getPackageName());
        return resId == 0 ? name : app.getResources().getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return FrameworksApplication.getInstance().getResources().getString(resId, formatArgs);
    }
}
