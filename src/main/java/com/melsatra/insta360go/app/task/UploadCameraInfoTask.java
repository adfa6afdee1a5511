/*
 * Builds a JSON record about the connected camera, the phone, its network and its last known
 * location, and posts it through FrameworkRequest.collect after a delay given to the constructor.
 * run wraps the payload build in defer and delays the subscription, so getInfoList reads camera,
 * preference and network state when the delay ends rather than when the task is created. The
 * static helpers append entries to a " | "-separated history string kept under the preference key
 * info_collect_wifi_ip_change_list, and getInfoList sends that string as ipList. A successful
 * upload resets the key to the literal "null", which every helper treats as an empty history.
 */
package com.melsatra.insta360go.app.task;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.request.FrameworkRequest;
import com.melsatra.insta360.frameworks.request.model.CollectResultData;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.app.ApiFactory;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.utils.GoSystemUtils;
import com.google.gson.Gson;

import io.reactivex.Observable;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UploadCameraInfoTask implements AppLaunchTask {

    /**
     * getInfoList fills the data object only for APP_LAUNCH; for any other value the record still
     * carries event and timestamp, but its data object is empty.
     */
    public enum Type {
        APP_LAUNCH, CAMERA_CONNECT
    }

    public static final Logger sLogger = Logger.getLogger(UploadCameraInfoTask.class);

    /**
     * Milliseconds handed to delaySubscription; getInfoList does not run until this wait has
     * passed.
     */
    private long mDelayMills;

    public UploadCameraInfoTask(long delayMills) {
        mDelayMills = delayMills;
    }

    @Override
    public void run() {

        // defer delays the getInfoList call until subscription, and delaySubscription pushes that
        // subscription back by mDelayMills, so the snapshot reflects state after the delay.
        Observable.defer(() -> RxNetworkHelper.pack(
                        FrameworkRequest.collect(getInfoList(Type.APP_LAUNCH)), CollectResultData.class))
                .delaySubscription(mDelayMills, TimeUnit.MILLISECONDS)
                .subscribe(new InstaApiSubscriber<CollectResultData>() {
                    @Override
                    public void onApiSuccess(CollectResultData collectResultData) {
                        sLogger.d("Collect onApiSuccess");
                        // Clears the history only after the server accepts the upload; on an API
                        // or plain error the history is kept and resent with the next upload.
                        SharedPreferenceUtils.setString("info_collect_wifi_ip_change_list", "null");
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.d("Collect onApiError" + error.toString());
                    }

                    @Override
                    public void onPlainError(Throwable t) {
                        t.printStackTrace();
                        sLogger.d("Collect onPlainError");
                    }
                });

    }

    /**
     * Prefers a camera connected over Wi-Fi and falls back to USB. The result has the shape {app,
     * records:[{event:"collect_wifi_info", data:{...}, timestamp}]}, with a single record whose
     * data is filled only for APP_LAUNCH.
     */
    private JSONObject getInfoList(Type makeType) {

        BaseCamera cameraByConnectType = CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.WIFI);
        if (cameraByConnectType == null) {
            cameraByConnectType = CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.USB);
            if (cameraByConnectType == null) {
                // With no camera on either connection, collect receives an empty object: no app
                // name and no records.
                return new JSONObject();
            }
        }

        JSONObject total = new JSONObject();

        total.put("app", FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest());

        JSONArray outsideArray = new JSONArray();

        JSONObject infoObj = new JSONObject();

        if (makeType == Type.APP_LAUNCH) {

            infoObj.put("type", makeType.toString());

            // camera sn

            String camera_last_connect_serial = SharedPreferenceUtils.getString("camera_last_connect_serial", "null");
            // Values missing from preferences fall back to the string "null", so SN, FWVersion and
            // LastSetCountryCode keys are always present.
            infoObj.put("SN", camera_last_connect_serial);

            // firmware version
            String camera_last_connect_firmware_version = SharedPreferenceUtils.getString("camera_last_connect_firmware_version", "null");
            infoObj.put("FWVersion", camera_last_connect_firmware_version);

            // account

            infoObj.put("account", ApiFactory.getInstance().getAccountApi().getAccount());

            // uuid

            infoObj.put("uuid", FrameworksSystemUtils.getCustomizedDeviceID());

            // appLocalId

            String appLocalId = GoApplication.getInstance().getFrameworksConfig().getAppLocalId();
            // A null local id is sent as the string "null", which matches the other missing
            // fields.
            if (appLocalId == null) {
                appLocalId = "null";
            }
            infoObj.put("appLocalId", appLocalId);

            // curCameraStatus
            infoObj.put("curCameraStatus", cameraByConnectType.getConnectType() + ":" + cameraByConnectType.getCameraStatus());

            // language
            infoObj.put("language", FrameworksSystemUtils.getSystemLanguage());

            // appPlatform
            infoObj.put("appPlatform", "Official");

            // appVersion
            infoObj.put("appVersion", "1.3.4");

            // systemVersion

            infoObj.put("systemVersion", Build.VERSION.RELEASE);

            // phoneModel

            infoObj.put("phoneModel", Build.MODEL);

            // ip change

            String ipString = SharedPreferenceUtils.getString("info_collect_wifi_ip_change_list", "null");

            // The raw history string goes out as-is, for example "application create |
            // active:<type>-true; dhcp:<server>-<ip>".
            infoObj.put("ipList", ipString);

            // curIp

            ConnectivityManager mConnectivityManager = (ConnectivityManager) FrameworksApplication.getInstance().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            // No active network gives null here; the check below turns that into "active:null".
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

            WifiManager wifiManager = (WifiManager) FrameworksApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

            // curIp uses the same "active:<type>-<connected>; dhcp:<server>-<ip>" layout that
            // recordCurIpInfo appends to the history, so a current entry and a past entry can be
            // compared directly.
            String curIpInfo = "";

            if (mNetworkInfo != null) {
                curIpInfo += "active:" + mNetworkInfo.getType() + "-" + mNetworkInfo.isConnected();
            } else {
                curIpInfo += "active:null";
            }

            if (dhcpInfo != null) {
                // Both DHCP addresses are ints that GoSystemUtils.intToIp turns into text.
                curIpInfo += "; dhcp:" + GoSystemUtils.intToIp(dhcpInfo.serverAddress) + "-" + GoSystemUtils.intToIp(dhcpInfo.ipAddress);
            } else {
                curIpInfo += "; dhcp:null";
            }

            infoObj.put("curIp", curIpInfo);

            // last set country code

            String camera_last_set_country_code = SharedPreferenceUtils.getString("camera_last_set_country_code", "null");
            infoObj.put("LastSetCountryCode", camera_last_set_country_code);

            // GPS

            LocationManager locationManager = (LocationManager) GoApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
            Location loc = null;

            // The loop skips the passive provider and stops at the first enabled provider that has
            // a last known location. If neither location permission is granted, it stops at the
            // first enabled provider without querying it, so getLastKnownLocation is never reached
            // without permission and loc stays null.
            List<String> providerList = locationManager.getAllProviders();
            for (String provider : providerList) {
                if (locationManager.isProviderEnabled(provider) && !provider.equals("passive")) {
                    if (ActivityCompat.checkSelfPermission(GoApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(GoApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        loc = locationManager.getLastKnownLocation(provider);
                        if (loc != null) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }

            if (loc != null) {
                // A location is sent as "al:<altitude>,la:<latitude>,lo:<longitude>"; otherwise
                // gps is "null".
                infoObj.put("gps", "al:" + loc.getAltitude() + ",la:" + loc.getLatitude() + ",lo:" + loc.getLongitude());
            } else {
                infoObj.put("gps", "null");
            }

        }

        JSONObject recordObj = new JSONObject();
        recordObj.put("event", "collect_wifi_info");
        recordObj.put("data", infoObj);
        // The timestamp is taken when the payload is built, after the delay, not when the task was
        // created.
        recordObj.put("timestamp", System.currentTimeMillis());

        outsideArray.add(recordObj);

        total.put("records", outsideArray);

        sLogger.d("upload data: " + new Gson().toJson(total));

        return total;
    }

    /**
     * Appends the marker "application create" to the history. A stored "null" or empty value
     * starts a new list, so "null" becomes "application create" and "x" becomes "x | application
     * create".
     */
    public static void initIpList() {
        String ipString = SharedPreferenceUtils.getString("info_collect_wifi_ip_change_list", "");
        if (ipString.equals("null")) {
            ipString = "";
        }

        // The separator goes in only when earlier entries exist, so the history never begins with
        // " | ".
        ipString += ipString.equals("") ? "" : " | ";
        ipString += "application create";

        SharedPreferenceUtils.setString("info_collect_wifi_ip_change_list", ipString);
    }

    /**
     * Appends a snapshot of the active network and the DHCP addresses to the history, then trims
     * it. This is the only helper that limits the history's length.
     */
    public static void recordCurIpInfo() {
        String ipString = SharedPreferenceUtils.getString("info_collect_wifi_ip_change_list", "");

        if (ipString.equals("null")) {
            ipString = "";
        }

        ConnectivityManager mConnectivityManager = (ConnectivityManager) FrameworksApplication.getInstance().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

        WifiManager wifiManager = (WifiManager) FrameworksApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

        ipString += ipString.equals("") ? "" : " | ";

        if (mNetworkInfo != null) {
            ipString += "active:" + mNetworkInfo.getType() + "-" + mNetworkInfo.isConnected();
        } else {
            ipString += "active:null";
        }

        if (dhcpInfo != null) {
            ipString += "; dhcp:" + GoSystemUtils.intToIp(dhcpInfo.serverAddress) + "-" + GoSystemUtils.intToIp(dhcpInfo.ipAddress);
        } else {
            ipString += "; dhcp:null";
        }

        // The split uses an escaped regex pipe. Any entry whose own text contains " | ", such as a
        // bind result, counts as several entries.
        String[] ipListStr = ipString.split(" \\| ");

        // Trimming starts only past 50 entries and then keeps just the newest 10. For example, 51
        // entries become copyOfRange(41, 51), which is 10 entries joined again with " | ".
        if (ipListStr.length > 50) {
            ipListStr = Arrays.copyOfRange(ipListStr, ipListStr.length - 10, ipListStr.length);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < ipListStr.length; i++) {
                if (i != 0) {
                    builder.append(" | ");
                }
                builder.append(ipListStr[i]);
            }
            ipString = builder.toString();
        }

        SharedPreferenceUtils.setString("info_collect_wifi_ip_change_list", ipString);
    }

    /**
     * Appends the caller's text unchanged, with no length cap. Entries added here are trimmed only
     * on the next recordCurIpInfo call.
     */
    public static void addBindResultInfo(String bindResult) {
        String ipString = SharedPreferenceUtils.getString("info_collect_wifi_ip_change_list", "");

        if (ipString.equals("null")) {
            ipString = "";
        }

        ipString += (ipString.equals("") ? "" : " | ");
        ipString += bindResult;

        SharedPreferenceUtils.setString("info_collect_wifi_ip_change_list", ipString);
    }

}
