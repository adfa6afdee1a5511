package com.melsatra.insta360.community.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;

/** The message list: hosts the fragment the app gives (ICommunityDependency.getMessageFragment). */
public class MessageActivity extends FrameworksActivity {

    /** entry: the caller's name for analytics. */
    public static void launch(Activity activity, String entry) {
        Intent intent = new Intent(activity, MessageActivity.class);
        intent.putExtra("entry", entry);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_community_message);
        ((HeaderBar) findViewById(R.id.community_message_header_bar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.message));
        if (savedInstanceState == null) {
            Fragment fragment = Community.getInstance().getCommunityDependency().getMessageFragment();
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.community_message_container, fragment).commit();
            }
        }
    }
}
