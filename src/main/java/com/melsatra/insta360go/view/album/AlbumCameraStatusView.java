/*
 * Shows whether a primary camera is active and, if so, its link icon and battery icon, switching
 * between a disconnected container and a connected container. The view registers with the default
 * EventBus while it is attached to a window. It refreshes on attach and whenever a camera status
 * or battery event with the expected id arrives on the main thread. Each refresh queries
 * CameraManager directly and does not read the event payload.
 */
package com.melsatra.insta360go.view.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.event.CameraBatteryUpdateEvent;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360go.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 相机图片列表连接状态控件
 */
public class AlbumCameraStatusView extends FrameLayout {

    /**
     * Shown when no active camera is found, while mConnectLayout is shown for USB or BLE cameras;
     * updateUI always sets the pair together.
     */
    private ViewGroup mDisconnectLayout;
    private ViewGroup mConnectLayout;

    private ImageView mBatteryIV;
    private ImageView mConnectStatusIV;

    public AlbumCameraStatusView(@NonNull Context context) {
        this(context, null);
    }

    public AlbumCameraStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Passes -1 as the default style attribute to the three-argument constructor, which does
        // the inflation.
        this(context, attrs, -1);
    }

    public AlbumCameraStatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Attaching to this frame (attachToRoot true) lets the findViewById calls below find the
        // inflated children, so those calls must run after this line.
        LayoutInflater.from(context).inflate(R.layout.view_album_camera_status, this, true);

        mDisconnectLayout = findViewById(R.id.album_camera_status_disconnect_container);
        mConnectLayout = findViewById(R.id.album_camera_status_connect_container);

        mBatteryIV = findViewById(R.id.album_camera_status_battery);
        mConnectStatusIV = findViewById(R.id.album_camera_status_ic);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered guard stops a second attach from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Refreshes on every attach because events posted while the view was detached were not
        // received.
        updateUI();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void updateUI() {
        // A null result is treated as no connected camera and shows the disconnected container.
        BaseCamera baseCamera = CameraManager.getInstance().getPrimaryActiveCamera(true);
        if (baseCamera == null) {
            mConnectLayout.setVisibility(GONE);
            mDisconnectLayout.setVisibility(VISIBLE);
        } else if (baseCamera.getConnectType() == BaseCamera.ConnectType.USB) {
            mConnectLayout.setVisibility(VISIBLE);
            mDisconnectLayout.setVisibility(GONE);
            mConnectStatusIV.setImageResource(R.drawable.ic_camera_adapter_connect);

            if (baseCamera.isCharging()) {
                mBatteryIV.setImageResource(R.drawable.ic_capture_battery_charging);
            } else {
                mBatteryIV.setImageResource(R.drawable.ic_capture_battery_normal);
            }

            // Integer division maps the battery level to an image level, e.g. 73 becomes 7 and 9
            // becomes 0, which selects a level in the battery drawable.
            mBatteryIV.setImageLevel(baseCamera.getBatteryLevel() / 10);

        } else if (baseCamera.getConnectType() == BaseCamera.ConnectType.BLE) {
            mConnectLayout.setVisibility(VISIBLE);
            mDisconnectLayout.setVisibility(GONE);
            mConnectStatusIV.setImageResource(R.drawable.ic_camera_adapter_disconnect);

            if (baseCamera.isCharging()) {
                mBatteryIV.setImageResource(R.drawable.ic_capture_battery_charging);
            } else {
                mBatteryIV.setImageResource(R.drawable.ic_capture_battery_normal);
            }

            mBatteryIV.setImageLevel(baseCamera.getBatteryLevel() / 10);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangedEvent(CameraStatusChangedEvent event) {
        // Only status events with id -1000 trigger a refresh; other ids on this event type are
        // ignored.
        if (event.getEventId() == -1000) {
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraBatteryUpdateEvent(CameraBatteryUpdateEvent event) {
        // Only battery events with id -1005 refresh the view.
        if (event.getEventId() == -1005) {
            updateUI();
        }
    }
}
