/*
 * Pins this process's network traffic to a Wi-Fi network and can release it again, in each app
 * process that opts in. bindNetwork checks two flags: mIsBindingNetwork is set while a request is
 * pending, and mHasBindNetwork is set after a bind succeeded. If neither is set, bindWifiNet asks
 * ConnectivityManager for a Wi-Fi network, and its callback binds the process when one becomes
 * available. The outcome goes back through IBindNetWorkCallback as a code, with 0 for success.
 * Because a bind only affects the process that makes it, notifyChildProcessBind broadcasts the
 * request inside the package. Each process that ran initWithChildProcess receives it and binds or
 * unbinds on its own.
 */
package com.melsatra.insta360go.camera;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.app.task.UploadCameraInfoTask;

public class GoCameraBindNetworkManager {

    private static Logger sLogger = Logger.getLogger(GoCameraBindNetworkManager.class);
    private static String ACTION_BIND_NETWORK_NOTIFY = "com.melsatra.insta360go.ACTION_BIND_NETWORK_NOTIFY";
    private static String EXTRA_KEY_IS_BIND = "extra_key_is_bind";

    /**
     * Created on the first getInstance call; static fields belong to one process, so each app
     * process has its own manager and its own flags.
     */
    private static GoCameraBindNetworkManager sInstance;

    /**
     * Set only after the system bind call returned true; cleared only when the matching unbind
     * call returns true, so a failed unbind leaves it set.
     */
    private boolean mHasBindNetwork = false;
    /**
     * Set by bindWifiNet until the callback resolves or unbindNetwork clears it; while set,
     * bindNetwork answers -14050 instead of issuing a second request.
     */
    private boolean mIsBindingNetwork = false;

    /**
     * Filled by initWithChildProcess and used only as a log prefix; it stays null before that or
     * if the pid is not found, and the prefix is then empty.
     */
    private String mProcessName = null;

    /**
     * Kept so releaseNetworkRequest can unregister it; unregistering a callback given to
     * requestNetwork also withdraws that request.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback = null;

    /**
     * Registered only through initWithChildProcess, so only processes that called it react to the
     * broadcast.
     */
    private BroadcastReceiver mChildProcessBindNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sLogger.d((mProcessName == null ? "" : mProcessName) + " receive :" + intent.getAction());
            if (TextUtils.equals(intent.getAction(), ACTION_BIND_NETWORK_NOTIFY)) {
                // A broadcast without the extra reads as false and therefore unbinds.
                boolean isBind = intent.getBooleanExtra(EXTRA_KEY_IS_BIND, false);
                if (isBind) {
                    // No callback is passed, so the receiving process reports its result only to
                    // the log and UploadCameraInfoTask.
                    bindNetwork(null);
                } else {
                    unbindNetwork();
                }
            }
        }
    };

    private GoCameraBindNetworkManager() {
    }

    public static GoCameraBindNetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new GoCameraBindNetworkManager();
        }
        return sInstance;
    }

    /**
     * The process name is read first so that the log lines from an initial bind carry it. The
     * receiver is registered after the initial bind decision, so later notifications are also
     * handled.
     */
    public void initWithChildProcess() {
        mProcessName = getProcessName();
        // An unset preference means false, so no bind happens at start.
        boolean isNeedBind = SharedPreferenceUtils.getBoolean("setting_force_wifi_mode", false);
        sLogger.d((mProcessName == null ? "" : mProcessName) + " isNeedBind: " + isNeedBind);
        // Both conditions must hold; per GoCameraDetector, the AP check is only true when the
        // camera.host property is set.
        if (isNeedBind && GoCameraDetector.isConnectCameraWithWifiAP()) {
            bindNetwork(null);
        }
        registerChildProcessBindNetworkReceiver();
    }

    private void registerChildProcessBindNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BIND_NETWORK_NOTIFY);
        // From API 33 an export flag can be passed; RECEIVER_NOT_EXPORTED stops other apps from
        // delivering this action to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            GoApplication.getInstance().registerReceiver(mChildProcessBindNetworkReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            GoApplication.getInstance().registerReceiver(mChildProcessBindNetworkReceiver, intentFilter);
        }
    }

    /**
     * Broadcast limited to this package: every process of the app registered for the action gets
     * it, including this one if it registered.
     */
    public void notifyChildProcessBind(boolean isBind) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BIND_NETWORK_NOTIFY);
        // Restricts delivery to this package's receivers; the receiver side is also not exported
        // on API 33 and later.
        intent.setPackage(GoApplication.getInstance().getPackageName());
        intent.putExtra(EXTRA_KEY_IS_BIND, isBind);
        GoApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Example: a second call while a request is pending gets -14050 at once, and a call after a
     * successful bind gets 0 at once; neither issues a request. Otherwise the result arrives later
     * from the network callback, not before this method returns.
     */
    public void bindNetwork(IBindNetWorkCallback bindNetWorkCallback) {
        if (mIsBindingNetwork) {
            if (bindNetWorkCallback != null) {
                bindNetWorkCallback.onResult(-14050);
            }
        } else if (mHasBindNetwork) {
            if (bindNetWorkCallback != null) {
                bindNetWorkCallback.onResult(0);
            }
        } else {
            bindWifiNet(bindNetWorkCallback);
        }
    }

    /**
     * The request is released first, so a late onAvailable cannot bind after this call. A caller
     * still waiting on a pending bind gets no result, because its callback is unregistered.
     */
    public void unbindNetwork() {
        releaseNetworkRequest();
        if (mHasBindNetwork) {
            unbindWifiNet();
        }
        // Clearing the flag also makes onAvailable return early if it still gets delivered.
        if (mIsBindingNetwork) {
            mIsBindingNetwork = false;
        }
    }

    private void bindWifiNet(final IBindNetWorkCallback bindNetWorkCallback) {
        if (mIsBindingNetwork) {
            return;
        }
        mIsBindingNetwork = true;
        final ConnectivityManager connectivityManager = (ConnectivityManager) GoApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        NetworkRequest request = builder.build();
        // Any earlier callback is unregistered before the field is replaced; otherwise it would
        // stay registered with no reference left to remove it.
        releaseNetworkRequest();
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Skips binding when unbindNetwork cancelled the attempt between the request and
                // this delivery.
                if (!mIsBindingNetwork) return;
                try {
                    // 将当前应用进程绑定到指定的网络
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (ConnectivityManager.setProcessDefaultNetwork(network)) {
                            sLogger.d((mProcessName == null ? "" : mProcessName) + " bind network success(1)");
                            UploadCameraInfoTask.addBindResultInfo((mProcessName == null ? "" : mProcessName) + " bind network success(1)");
                            mHasBindNetwork = true;
                            mIsBindingNetwork = false;
                            if (bindNetWorkCallback != null) {
                                bindNetWorkCallback.onResult(0);
                            }
                        } else {
                            sLogger.d((mProcessName == null ? "" : mProcessName) + " bind network fail(2)");
                            UploadCameraInfoTask.addBindResultInfo((mProcessName == null ? "" : mProcessName) + " bind network fail(2)");
                            mIsBindingNetwork = false;
                            if (bindNetWorkCallback != null) {
                                bindNetWorkCallback.onResult(-14051);
                            }
                        }
                    } else {
                        if (((ConnectivityManager) GoApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).bindProcessToNetwork(network)) {
                            sLogger.d((mProcessName == null ? "" : mProcessName) + " bind network success(2)");
                            UploadCameraInfoTask.addBindResultInfo((mProcessName == null ? "" : mProcessName) + " bind network success(2)");
                            mHasBindNetwork = true;
                            mIsBindingNetwork = false;
                            if (bindNetWorkCallback != null) {
                                bindNetWorkCallback.onResult(0);
                            }
                        } else {
                            sLogger.d((mProcessName == null ? "" : mProcessName) + " bind network fail(3)");
                            UploadCameraInfoTask.addBindResultInfo((mProcessName == null ? "" : mProcessName) + " bind network fail(3)");
                            mIsBindingNetwork = false;
                            if (bindNetWorkCallback != null) {
                                bindNetWorkCallback.onResult(-14051);
                            }
                        }
                    }
                } catch (IllegalStateException e) {
                    sLogger.d((mProcessName == null ? "" : mProcessName) + " bind network fail(1)");
                    UploadCameraInfoTask.addBindResultInfo((mProcessName == null ? "" : mProcessName) + " bind network fail(1)");
                    mIsBindingNetwork = false;
                    if (bindNetWorkCallback != null) {
                        bindNetWorkCallback.onResult(-14051);
                    }
                }
            }

            @Override
            public void onUnavailable() {
                sLogger.d((mProcessName == null ? "" : mProcessName) + " bind network fail(4)");
                UploadCameraInfoTask.addBindResultInfo((mProcessName == null ? "" : mProcessName) + " bind network fail(4)");
                mIsBindingNetwork = false;
                if (bindNetWorkCallback != null) {
                    bindNetWorkCallback.onResult(-14051);
                }
            }
        };
        connectivityManager.requestNetwork(request, mNetworkCallback);
    }

    /**
     * Unregistering a callback the system no longer knows throws IllegalArgumentException, which
     * is only logged; the field is nulled either way, so repeated calls are harmless.
     */
    private void releaseNetworkRequest() {
        if (mNetworkCallback != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) GoApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                connectivityManager.unregisterNetworkCallback(mNetworkCallback);
            } catch (IllegalArgumentException e) {
                sLogger.d((mProcessName == null ? "" : mProcessName) + " unregister network callback fail");
            }
            mNetworkCallback = null;
        }
    }

    /**
     * Passing null returns the process to the system default network.
     */
    private void unbindWifiNet() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (ConnectivityManager.setProcessDefaultNetwork(null)) {
                mHasBindNetwork = false;
            }
        } else {
            if (((ConnectivityManager) GoApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).bindProcessToNetwork(null)) {
                mHasBindNetwork = false;
            }
        }
    }

    /**
     * Codes passed by this class are 0 for success, -14050 while another bind is pending, and
     * -14051 when the bind fails or no network is supplied.
     */
    public interface IBindNetWorkCallback {
        void onResult(int errorCode);
    }

    /**
     * Scans the running processes for the current pid and returns that entry's name, or null if no
     * entry matches.
     */
    private String getProcessName() {
        ActivityManager manager = (ActivityManager) GoApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        String processName = null;
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                processName = info.processName;
                break;
            }
        }
        return processName;
    }
}
