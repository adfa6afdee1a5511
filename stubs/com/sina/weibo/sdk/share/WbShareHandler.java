/* Stand-in for the Weibo SDK's share handler: no Weibo app here, so a share is answered as cancelled. The answer goes to the callback the app passes (doResultIntent); the handler also re-delivers the activity's intent so that this happens without the Weibo app returning. */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private final Activity mActivity;
    private boolean mPending;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    /**
     * The real SDK hands the message to the Weibo app, which comes back with a new intent. Here
     * the "user" cancels at once: the activity's onNewIntent runs, and the app passes it to
     * doResultIntent.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        mPending = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mPending && mActivity != null && !mActivity.isFinishing()) {
                    Intent intent = new Intent(mActivity, mActivity.getClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (mPending) {
            mPending = false;
            if (callback != null) {
                callback.onWbShareCancel();
            }
        }
    }
}
