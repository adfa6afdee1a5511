/*
 * Drives the real sign-in index screen under Robolectric with the full application, and checks
 * that tapping the Facebook button first starts ThirdPartyActionActivity and that this screen then
 * starts the Facebook SDK's FacebookActivity. The application is marked as launched and its
 * providers are started before any screen is built. A Facebook package is registered with the
 * shadow package manager before the tap.
 */
package com.melsatra.insta360.account.mvp.View.v2;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.facebook.FacebookActivity;
import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.mvp.View.v2.login.AccountV2SignInIndexActivity;
import com.melsatra.insta360.frameworks.thirdplatform.base.ThirdPartyActionActivity;
import com.melsatra.insta360go.StartApp;
import com.melsatra.insta360go.app.GoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in screen's Facebook button in the app itself: the login goes to the Facebook SDK, which the manifest starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class AccountV2FacebookSignInTest {

    @Test
    public void facebookButtonHandsTheLoginToTheSdk() throws Exception {
        GoApplication app = GoApplication.getInstance();
        app.mIsAppProcessLaunchedSuccessfully = true;
        StartApp.Host.startProviders(app);
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        // Registers com.facebook.katana with the shadow package manager, so package queries made
        // after this see it as installed; the ApplicationInfo carries the same package name.
        shadowOf(app.getPackageManager()).installPackage(facebook);

        AccountV2SignInIndexActivity index = Robolectric.buildActivity(AccountV2SignInIndexActivity.class).setup().get();
        index.findViewById(R.id.account_signin_index_iv_facebook).performClick();
        // The intent is taken from the application's shadow, which removes it from the queue; the
        // button starts the intermediate action screen, not the SDK screen.
        Intent flow = shadowOf(app).getNextStartedActivity();
        assertEquals(ThirdPartyActionActivity.class.getName(), flow.getComponent().getClassName());
        // Built from the captured intent and only created, so it keeps its extras; draining the
        // main looper runs the work posted during creation before the next started activity is
        // read.
        ThirdPartyActionActivity action = Robolectric.buildActivity(ThirdPartyActionActivity.class, flow).create().get();
        ShadowLooper.idleMainLooper();

        assertEquals(FacebookActivity.class.getName(), shadowOf(action).getNextStartedActivity().getComponent().getClassName());
    }
}
