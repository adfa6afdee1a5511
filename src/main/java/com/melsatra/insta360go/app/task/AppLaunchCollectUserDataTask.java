/*
 * Launch task whose run forwards to the application singleton's recordAppLaunch call.
 */
package com.melsatra.insta360go.app.task;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class AppLaunchCollectUserDataTask implements AppLaunchTask {
    @Override
    public void run() {
        FrameworksApplication.getInstance().recordAppLaunch();
    }
}
