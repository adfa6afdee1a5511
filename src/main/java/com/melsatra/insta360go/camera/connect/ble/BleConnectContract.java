/*
 * Defines the view and presenter pair for the Bluetooth camera connection screen: the presenter
 * drives scanning and connecting, and pushes results, toasts, the loading state and the location
 * tip back through the view.
 */
package com.melsatra.insta360go.camera.connect.ble;

import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.clj.fastble.data.BleDevice;

import java.util.List;

public interface BleConnectContract {

    interface IView extends IBaseView<IPresenter> {

        void hideLoading();

        void updateDataList(List<BleConnectAdapter.ConnectCameraData> list);

        /**
         * Shown when no location provider other than passive is enabled.
         */
        void setGpsTipVisible(boolean isVisible);

        void showLoading();

        void showToast(InstaToast toast);

        /**
         * Called once a connection outcome has been handed to the result listener.
         */
        void finish();
    }

    interface IPresenter extends IBasePresenter {

        /**
         * 用于检测蓝牙功能是否打开、地理位置开关是否打开
         */
        void checkBleAndGps();

        /**
         * 没有蓝牙权限和地理位置权限
         */
        void onNoSystemPermission();

        /**
         * 开始扫描
         */
        void startScan();

        /**
         * 停止扫描
         */
        void stopScan();

        /**
         * 连接相机
         */
        void connectCamera(BleDevice bleDevice);

        /**
         * 取消连接
         */
        void disconnectCamera(boolean needRestartScan);
    }
}
