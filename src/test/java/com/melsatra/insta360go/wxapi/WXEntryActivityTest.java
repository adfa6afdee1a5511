/*
 * Robolectric test that starts the WeChat entry activity with a callback intent, under the app's
 * own application class, and checks that the activity has finished itself by the time setup is
 * done.
 */
package com.melsatra.insta360go.wxapi;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360go.app.GoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** WeChat's callback into the app: handed to the third-platform API, then the entry closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class WXEntryActivityTest {

    @Test
    public void callbackIsHandledAndEntryCloses() {
        Intent callback = new Intent().putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", 0);
        // setup() runs create, start and resume, so the activity must already have called finish()
        // by then for isFinishing() to be true.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();
        assertTrue(entry.isFinishing());
    }
}
