/*
 * Receives an incoming intent, closes itself at once and hands the launch intent to the
 * third-platform API's wechatHandleIntent; onCreate routes the first intent through onNewIntent.
 */
package com.melsatra.insta360go.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360go.app.ApiFactory;

public class WXEntryActivity extends Activity {

    private static Logger sLogger = Logger.getLogger(WXEntryActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onNewIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // finish only schedules the activity to close, so the handler call below still runs.
        finish();
        ApiFactory.getInstance().getThirdPlatformApi().wechatHandleIntent(getIntent());
    }
}
