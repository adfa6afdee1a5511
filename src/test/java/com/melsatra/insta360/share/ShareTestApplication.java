package com.melsatra.insta360.share;

import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.app.FrameworksConfig;

/** The started test application with the app's own dialog theme (animated dialogs, whose slide-up end some share jobs wait for). */
public class ShareTestApplication extends StartedTestApplication {

    @Override
    public FrameworksConfig getFrameworksConfig() {
        return new TestConfig() {
            @Override
            public DialogTheme getDialogTheme() {
                return DialogTheme.AnimationDialog;
            }
        };
    }
}
