package com.melsatra.insta360.community.ui.user;

import android.app.Activity;
import android.content.Intent;

/** The message list for mainland builds (CommunityFragment opens it when isMainLand()); same content. */
public class MessageMainLandActivity extends MessageActivity {

    public static void launch(Activity activity, String entry) {
        Intent intent = new Intent(activity, MessageMainLandActivity.class);
        intent.putExtra("entry", entry);
        activity.startActivity(intent);
    }
}
