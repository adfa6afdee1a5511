/* Stand-in for the Weibo SDK's sign-in handler: there is no Weibo app or service here, so authorize answers as a user who cancels. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        if (listener != null) {
            listener.cancel();
        }
    }

    /** Nothing was started, so no result is pending. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
