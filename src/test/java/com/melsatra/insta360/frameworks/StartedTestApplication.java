package com.melsatra.insta360.frameworks;

/** The frameworks application of the module tests: marked as started, as the app's start does. */
public class StartedTestApplication extends FrameworksTestApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        mIsAppProcessLaunchedSuccessfully = true;
    }
}
