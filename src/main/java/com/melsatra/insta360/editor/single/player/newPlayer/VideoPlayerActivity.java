/*
 * Hosts a VideoPlayerFragment full screen and forwards activity events to it: the first focused
 * window, activity results, back presses and finish. The fragment is created in
 * onCreateByFrameworks, and the forwarding methods rely on that having run.
 */
package com.melsatra.insta360.editor.single.player.newPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;

@NoOrientationControl
public class VideoPlayerActivity extends FrameworksActivity {

    private VideoPlayerFragment mVideoPlayerFragment;

    public static void launch(Context context) {
        Intent intent = getIntent(context);
        context.startActivity(intent);
    }

    /**
     * Uses the same intent as launch, started for a result that onActivityResult hands to the
     * fragment.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = getIntent(activity);
        activity.startActivityForResult(intent, requestCode);
    }

    @NonNull
    private static Intent getIntent(Context context) {
        return new Intent(context, VideoPlayerActivity.class);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_player_new);
        FragmentManager fragmentManager = getSupportFragmentManager();
        mVideoPlayerFragment = VideoPlayerFragment.newInstance();
        // replace swaps out whatever is in the root container, so only this fragment is shown
        // there.
        fragmentManager.beginTransaction().replace(R.id.fl_player_rootview, mVideoPlayerFragment).commit();
    }

    private boolean mIsInit = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The fragment is told once, the first time the window gains focus; focus losses before
        // that do not count.
        if (mIsInit && hasFocus) {
            mVideoPlayerFragment.onWindowFocused();
            mIsInit = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded through onActivityResult2 after the superclass has handled them.
        mVideoPlayerFragment.onActivityResult2(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full screen and keep-awake are set on each resume and undone on each pause.
        setFullScreen(true);
        setScreenAlwaysWaked(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setScreenAlwaysWaked(false);
        setFullScreen(false);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets first say; true means it handled the back press and the activity
        // stays.
        if (mVideoPlayerFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The fragment is notified before finishing; the null check covers a finish before
        // onCreateByFrameworks has created it.
        if (mVideoPlayerFragment != null) {
            mVideoPlayerFragment.onActivityFinish();
        }
        super.finish();
    }

    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }

}
