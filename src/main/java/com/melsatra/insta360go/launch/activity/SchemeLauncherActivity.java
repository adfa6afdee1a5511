/*
 * Entry activity for scheme links that works like the app-link one: it forwards the intent's data
 * URI either to the splash screen, when at most one activity has been launched or no application
 * instance exists, or straight to SchemeLauncher, then finishes.
 */
package com.melsatra.insta360go.launch.activity;

import android.os.Bundle;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360go.app.SplashActivity;
import com.melsatra.insta360go.launch.SchemeLauncher;

public class SchemeLauncherActivity extends FrameworksActivity {

    private final static Logger sLogger = Logger.getLogger(SchemeLauncherActivity.class);

    /** A link or plug-in can be the process's first screen: it only forwards to the splash, so it may run. */
    @Override
    protected void onCreateBefore(Bundle savedInstanceState) {
        FrameworksApplication.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        super.onCreateBefore(savedInstanceState);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        handleIntent();
        // finish follows handleIntent unconditionally, so this activity never remains visible.
        finish();
    }

    private void handleIntent() {
        if (getIntent() == null) {
            sLogger.e("SchemeLauncher failed : Illegal Param");
            return;
        }

        if (FrameworksApplication.getInstance() == null || FrameworksApplication.getInstance().getLaunchedActivityCount() <= 1) {
            SplashActivity.launchSplashAndTarget(this, getIntent().getData());
            return;
        }
        SchemeLauncher schemeLauncher = new SchemeLauncher();
        // The data URI is not checked here; a null one reaches SchemeLauncher.launch, which logs
        // and returns false.
        schemeLauncher.launch(SchemeLauncherActivity.this, getIntent().getData());
    }
}
