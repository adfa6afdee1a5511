/*
 * Full-screen activity that shows the editor's currently playing work in an ImagePlayerView.
 * onCreateByFrameworks takes the work from EditorManager and wires the player view, the failure
 * toast and the back button. Playback parameters are set, and play starts, only on the first
 * window focus change. An EventBus subscriber closes the screen when that work turns invalid, and
 * finish releases the player's resources before the activity closes.
 */
package com.melsatra.insta360.editor.single.player.normalPlayer;

import com.melsatra.insta360.editor.single.utils.EditorParamUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.single.EditorManager;
import com.melsatra.insta360.editor.single.params.EditorImageParams;
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.player.image.IPlayImageParams;
import com.melsatra.insta360.frameworks.ui.player.image.ImagePlayerView;
import com.melsatra.insta360.frameworks.ui.player.image.SimplePlayImageParams;
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NoOrientationControl
public class VRImageActivity extends FrameworksActivity {

    private static final String KEY_WORK_ID = "work_id";
    private static final String KEY_FROM = "player_activity_from";

    private IWork mWork;
    private ImagePlayerView mPlayerView;
    private boolean mIsInit = true;

    /**
     * Stores the caller's simple class name and the work id as extras. The work that plays is read
     * from EditorManager in onCreateByFrameworks.
     */
    public static void launch(Context context, int workId) {
        Intent intent = new Intent(context, VRImageActivity.class);
        intent.putExtra(KEY_FROM, context.getClass().getSimpleName());
        intent.putExtra(KEY_WORK_ID, workId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setFullScreen(true);
        setContentView(R.layout.activity_vr_image);

        // Read once here. onWorkValidChangeEvent later compares events against this exact
        // instance.
        mWork = EditorManager.getInstance().getPlayingWork();

        mPlayerView = findViewById(R.id.player_vr_image_player);
        mPlayerView.setLifecycle(getLifecycle());
        mPlayerView.setBasePlayerViewListener(new IBasePlayerViewListener() {
            @Override
            public void onFail(int errorCode, String domain, String desc) {
                // The error toast shows the failure domain and description and carries the numeric
                // error code.
                showToast(new InstaToast()
                        .setType(InstaToast.Type.Error)
                        .setInfoText("Play Failed, domain: " + domain + ", desc: " + desc)
                        .setErrorCode(errorCode));
            }
        });

        // Back goes through the overridden finish, so the player's resources are released.
        findViewById(R.id.player_vr_image_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScreenAlwaysWaked(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus change, whether gained or lost, builds the parameters and starts
        // playback once.
        if (mIsInit) {
            mIsInit = false;
            IPlayImageParams playImageParams = new SimplePlayImageParams();
            // Pinch zoom is turned off for this viewer.
            playImageParams.setGestureZoomEnabled(false);
            // The player data starts from the work's unedited save data, goes through
            // RecordUtils.resumeRecord with the same work, and is wrapped with the work in
            // EditorImageParams.
            mPlayerView.setParams(
                    new EditorImageParams(
                            mWork,
                            RecordUtils.resumeRecord(mWork, EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(mWork))
                    ),
                    playImageParams
            );
            mPlayerView.play();
            // The hint toast is shown right after play is requested.
            showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.vr_image_toast)));
        }
    }

    @Override
    protected void onPause() {
        // Releases the keep-awake flag set in onResume before handing off to super.onPause.
        setScreenAlwaysWaked(false);
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Drops the anonymous listener, which holds a reference to this activity.
        if (mPlayerView != null) {
            mPlayerView.setBasePlayerViewListener(null);
        }
        super.onDestroyByFrameworks();
    }

    @Override
    public void finish() {
        // Resources are freed before super.finish. The null check covers a finish that happens
        // before the view has been looked up.
        if (mPlayerView != null) {
            mPlayerView.destroyResources();
        }
        super.finish();
    }

    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so calling finish from here runs on
     * that thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkValidChangeEvent(WorkValidChangeEvent event) {
        // Closes only when all four checks hold: event id -111, error code 0, the event's work
        // being the same instance as mWork, and that work now reporting invalid. Any other event
        // is ignored.
        if (event.getEventId() == -111 &&
                event.getErrorCode() == 0 &&
                mWork == event.getWork() && !mWork.isValid()) {
            finish();
        }
    }
}
