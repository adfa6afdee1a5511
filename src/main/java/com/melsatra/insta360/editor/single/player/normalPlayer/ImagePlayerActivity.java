/*
 * Full-screen activity that hosts an image player fragment. launch and launchForResult build the
 * same intent, which records the launching class's simple name. onCreateByFrameworks passes that
 * name to the fragment it installs. The fragment is told once, on the first window focus change,
 * and finishing the screen resets the shared editor state.
 */
package com.melsatra.insta360.editor.single.player.normalPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.single.EditorManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;

@NoOrientationControl
public class ImagePlayerActivity extends FrameworksActivity {

    private static final String KEY_FROM = "player_activity_from";

    /**
     * Stays true until the first focus change, so onWindowFirstFocus is delivered at most once per
     * activity instance.
     */
    private boolean mIsInit = true;
    private ImagePlayerFragment mPlayerFragment;

    public static void launch(Context context) {
        context.startActivity(getIntent(context));
    }

    public static void launchForResult(Activity context, int requestCode) {
        context.startActivityForResult(getIntent(context), requestCode);
    }

    @NonNull
    private static Intent getIntent(Context context) {
        Intent intent = new Intent(context, ImagePlayerActivity.class);
        // Records the caller's simple class name, e.g. a launcher class named MainActivity stores
        // "MainActivity".
        intent.putExtra(KEY_FROM, context.getClass().getSimpleName());
        return intent;
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_image_player);
        FragmentManager fm = getSupportFragmentManager();
        mPlayerFragment = ImagePlayerFragment.newInstance(getIntent().getStringExtra(KEY_FROM));
        // replace leaves this fragment as the only one in the root container.
        fm.beginTransaction().replace(R.id.fl_player_rootview, mPlayerFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full-screen mode and the keep-awake flag are turned on at each resume and turned off in
        // onPause before super.onPause.
        setFullScreen(true);
        setScreenAlwaysWaked(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The check ignores hasFocus, so even a first change that loses focus triggers the
        // one-time notification.
        if (mIsInit) {
            mIsInit = false;
            mPlayerFragment.onWindowFirstFocus();
        }
    }

    @Override
    protected void onPause() {
        setScreenAlwaysWaked(false);
        setFullScreen(false);
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // The editor reset runs on every finish call, including when the activity was started for
        // a result.
        EditorManager.getInstance().resetEditor();
    }

    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }

}
