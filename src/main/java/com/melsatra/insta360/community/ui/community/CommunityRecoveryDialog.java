/*
 * Shows a confirm dialog whose positive button calls recover(), which reads the camera serial,
 * registers a static listener with EventBus once and sends the request with a fresh event id kept
 * in that listener. The listener is static and is not unregistered here, so it can still record
 * the result after the dialog is gone.
 */
package com.melsatra.insta360.community.ui.community;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityRecoveryEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.util.CommunityAppConstants;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Asks to restore the posts shared from the connected camera (share/v1/recover with its serial).
 * The reply reaches the user home as CommunityRecoveryEvent; a success marks the recovery done.
 */
public class CommunityRecoveryDialog extends DialogFragment {

    /**
     * One instance is shared by every dialog; its mEventId holds the id of the latest recovery
     * request.
     */
    private static final RecoveryDoneListener sRecoveryDoneListener = new RecoveryDoneListener();

    /** Keeps the "recovery done" flag once the server accepted a recovery. */
    private static class RecoveryDoneListener {
        /**
         * -1 until recover() stores a real request id.
         */
        private int mEventId = -1;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCommunityRecoveryEvent(CommunityRecoveryEvent event) {
            // Both the id and error code 0 must match; failures and replies to other requests
            // leave the flag unchanged.
            if (event.getEventId() == mEventId && event.getErrorCode() == 0) {
                SharedPreferenceUtils.setBoolean(CommunityAppConstants.Key.IS_HAS_RECOVERY, true);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancel has no listener and only dismisses the dialog; only confirm starts a recovery.
        return new AlertDialog.Builder(getActivity())
                .setMessage(FrameworksStringUtils.getInstance().getString(R.string.recovery_share))
                .setNegativeButton(FrameworksStringUtils.getInstance().getString(R.string.cancel), null)
                .setPositiveButton(FrameworksStringUtils.getInstance().getString(R.string.confirm), (dialog, which) -> recover())
                .create();
    }

    private void recover() {
        String serial = Community.getInstance().getCommunityDependency().getCameraSerial();
        // With a null or empty serial nothing is sent and the user sees a not-found toast.
        if (TextUtils.isEmpty(serial)) {
            Toast.makeText(getActivity(), FrameworksStringUtils.getInstance().getString(R.string.share_resource_not_found), Toast.LENGTH_SHORT).show();
            return;
        }
        // EventBus throws when the same subscriber registers twice, and the listener is shared
        // across dialogs, so registration happens only on the first recovery.
        if (!EventBus.getDefault().isRegistered(sRecoveryDoneListener)) {
            EventBus.getDefault().register(sRecoveryDoneListener);
        }
        // The id is stored before the request is sent, so the listener knows it before any reply
        // can arrive.
        sRecoveryDoneListener.mEventId = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().recover(sRecoveryDoneListener.mEventId, serial);
    }
}
