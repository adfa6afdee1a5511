/*
 * A transient entry activity for app links: it reads the intent's data URI, hands it on, and
 * finishes in the same onCreate pass, so it never stays on screen. When no more than one activity
 * has been launched, or no application instance exists, the URI goes to the splash screen along
 * with the target; otherwise SchemeLauncher dispatches it at once.
 */
package com.melsatra.insta360go.launch.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360go.app.SplashActivity;
import com.melsatra.insta360go.launch.SchemeLauncher;

public class AppLinkLaunchActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(AppLinkLaunchActivity.class);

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
        // finish runs even when the intent or its data is null, so a bad link leaves nothing
        // behind.
        finish();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            sLogger.e("AppLink launch activity failed : intent is null");
            return;
        }
        parseUri(intent.getData());
    }

    private void parseUri(Uri uri) {
        if (uri == null) {
            sLogger.e("AppLink launch activity failed : data is null");
            return;
        }
        if (FrameworksApplication.getInstance() == null || FrameworksApplication.getInstance().getLaunchedActivityCount() <= 1) {
            SplashActivity.launchSplashAndTarget(this, getIntent().getData());
            return;
        }
        new SchemeLauncher().launch(this, uri);
    }

}
