/*
 * Scans for BLE cameras, lists them and connects or disconnects the chosen one through a
 * BleConnectContract presenter, which pushes the list back through updateDataList. A caller that
 * wants the result passes a listener to launch. The listener is parked in the static sListenerMap
 * under an event id carried in the intent, and onCreateByFrameworks removes it and hands it to the
 * presenter with the finishWhenConnected flag. Scanning starts in onStart, after location
 * permission is granted, or when Bluetooth turns on while in the foreground. It stops in onStop
 * unless the screen is finishing, or when Bluetooth turns off, and finish destroys the presenter.
 */
package com.melsatra.insta360go.camera.connect.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.app.WebviewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BleConnectActivity extends FrameworksActivity implements BleConnectContract.IView {

    private static final int REQUEST_PERMISSION_CODE = 1;

    /**
     * Both location permissions must be granted before a scan starts; they are checked in
     * onCreateByFrameworks and onStart.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    private static final String KEY_EVENT_ID = "key_event_id";
    /**
     * Read with a default of true, which is what launch(Context) gets, since it puts no extras.
     */
    private static final String KEY_FINISH_WHEN_CONNECTED_OTHERWISE = "key_finish_when_connected_otherwise";

    private static final String TAG_DIALOG_DISCONNECT_CONFIRM = "tag_dialog_disconnect_confirm";

    /**
     * Listeners waiting for their screen, keyed by event id; onCreateByFrameworks removes the
     * entry, so one listener goes to at most one screen.
     */
    private static HashMap<Integer, IBleConnectListener> sListenerMap = new HashMap<>();

    private RecyclerView mRecyclerView;
    private TextView mCameraNotFind;
    private BleConnectAdapter mAdapter;
    private List<BleConnectAdapter.ConnectCameraData> mDataList = new ArrayList<>();
    private BleConnectContract.IPresenter mPresenter;
    private BroadcastReceiver mReceiver = new BleBroadcastReceiver();

    private ConfirmDialog mDisconnectDialog;

    /**
     * Without extras, onCreateByFrameworks looks up event id -1 and uses finishWhenConnected true.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, BleConnectActivity.class);
        context.startActivity(intent);
    }

    public static void launch(Context context, boolean finishWhenConnected, IBleConnectListener listener) {
        // The id from FrameworksApplication.getEventId both keys the listener and travels in the
        // intent to find it again.
        int eventId = FrameworksApplication.getInstance().getEventId();
        // A null listener is not stored, but the id and flag are still sent.
        if (listener != null) {
            sListenerMap.put(eventId, listener);
        }

        Intent intent = new Intent(context, BleConnectActivity.class);
        intent.putExtra(KEY_EVENT_ID, eventId);
        intent.putExtra(KEY_FINISH_WHEN_CONNECTED_OTHERWISE, finishWhenConnected);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_connect_camera);

        findViewById(R.id.connect_camera_back).setOnClickListener(v -> finish());
        TextView title = (TextView) findViewById(R.id.connect_camera_title);
        title.setText(FrameworksStringUtils.getInstance().getString(R.string.camera_ble_connect_title));
        mRecyclerView = (RecyclerView) findViewById(R.id.connect_camera_rv);
        mCameraNotFind = (TextView) findViewById(R.id.connect_camera_not_find_tv);

        mAdapter = new BleConnectAdapter();
        mAdapter.setOnCameraSelectedListener(new BleConnectAdapter.IOnCameraSelectedListener() {
            @Override
            public void onCameraSelected(BleConnectAdapter.ConnectCameraData connectCameraData) {
                mPresenter.connectCamera(connectCameraData.mBleDevice);
            }

            @Override
            public void onDisconnectedClick(BleConnectAdapter.ConnectCameraData connectCameraData) {
                // The dialog is built on the first tap and reused; its title is set again before
                // each show so it names the device just tapped.
                if (mDisconnectDialog == null) {
                    mDisconnectDialog = new ConfirmDialog()
                            .setTitle(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_disconnect_or_not,
                                    connectCameraData.mBleDevice.getDevice().getName()))
                            .setTitleVisible(true)
                            .setDescriptionVisible(false)
                            .setBtnPrimaryText(R.string.connect_camera_disconnect)
                            .setPrimaryBtnVisible(true)
                            .setButtonSecondary(R.string.cancel)
                            .setSecondaryBtnVisible(true)
                            .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    mPresenter.disconnectCamera(true);
                                }

                                @Override
                                public void onBtnSecondaryClicked() {
                                }
                            });
                }
                // The isAdded check skips showing the dialog fragment again while it is already
                // shown, for example after a double tap.
                if (!mDisconnectDialog.isAdded()) {
                    mDisconnectDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_disconnect_or_not,
                            connectCameraData.mBleDevice.getDevice().getName()));
                    mDisconnectDialog.show(getSupportFragmentManager(), TAG_DIALOG_DISCONNECT_CONFIRM);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        SpannableString ss = new SpannableString(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_can_not_connect));
        // The span covers the whole text, from 0 to its length, and LinkMovementMethod is what
        // lets the TextView pass taps to it.
        ss.setSpan(new CameraNotFindClickableSpan(), 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mCameraNotFind.setText(ss);
        mCameraNotFind.setMovementMethod(LinkMovementMethod.getInstance());

        Intent intent = getIntent();
        int eventId = intent.getIntExtra(KEY_EVENT_ID, -1);
        boolean finishWhenConnected = intent.getBooleanExtra(KEY_FINISH_WHEN_CONNECTED_OTHERWISE, true);
        // remove both fetches the listener and frees its slot; with no stored entry, the presenter
        // gets null.
        mPresenter = new BleConnectPresenter(this, finishWhenConnected, sListenerMap.remove(eventId));
        mPresenter.start();

        // The request is asynchronous; if it is granted, scanning starts from
        // onRequestPermissionsResult.
        if (!FrameworksSystemUtils.checkPermissions(PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSION_CODE);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (FrameworksSystemUtils.checkPermissions(PERMISSIONS)) {
            mPresenter.startScan();
        }
    }

    @Override
    protected void onStop() {
        // A finishing screen skips stopScan, because finish has already called destroy on the
        // presenter.
        if (!isFinishing()) {
            mPresenter.stopScan();
        }
        super.onStop();
    }

    @Override
    protected void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        // Matches the registerReceiver call in onCreateByFrameworks.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Bluetooth and GPS are checked again each time the window regains focus, such as when a
        // system prompt over it closes.
        if (hasFocus) {
            mPresenter.checkBleAndGps();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                // An empty result array counts as denied, and any one denial denies; for example,
                // [GRANTED, DENIED] leads to onNoSystemPermission.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    mPresenter.startScan();
                } else {
                    mPresenter.onNoSystemPermission();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mPresenter != null) mPresenter.destroy(); // null when finished (app killed) before onCreateByFrameworks
    }

    @Override
    public void setPresenter(BleConnectContract.IPresenter presenter) {
        // Replaces the presenter created in onCreateByFrameworks; every later call goes to the one
        // given here.
        mPresenter = presenter;
    }

    @Override
    public void updateDataList(List<BleConnectAdapter.ConnectCameraData> dataList) {
        // The list is kept by reference and handed to the adapter as is.
        mDataList = dataList;
        mAdapter.updateData(mDataList);
    }

    @Override
    public void setGpsTipVisible(boolean visible) {

    }

    public Context getContext() {
        return this;
    }

    /**
     * Bluetooth changes affect scanning only while the screen is in the foreground; otherwise the
     * next scan starts from onStart.
     */
    private class BleBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The default of 0 matches neither STATE_ON nor STATE_OFF, so a missing extra and
                // the transitional states do nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        if (isActivityForeground()) {
                            mPresenter.startScan();
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        if (isActivityForeground()) {
                            mPresenter.stopScan();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Draws the "can not connect" text in a fixed color and opens a help page in WebviewActivity.
     */
    private class CameraNotFindClickableSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FFF7B300"));
        }

        @Override
        public void onClick(View widget) {
            // Simplified Chinese gets one help page, and every other language gets the other.
            if (LanguageManager.getInstance().getCurrentLanguage() == Language.SIMPLIFIED_CHINESE) {
                WebviewActivity.launch(BleConnectActivity.this, "https://www.vendor.example/support/supportcourse?post_id=12809");
            } else {
                WebviewActivity.launch(BleConnectActivity.this, "https://www.vendor.example/support/supportcourse?post_id=12811");
            }
        }
    }

    /**
     * Receives the final result code; ConnectManager turns -14053 into 0 when finishWhenConnected
     * was requested.
     */
    public interface IBleConnectListener {
        void onResult(int errorCode);
    }

}
