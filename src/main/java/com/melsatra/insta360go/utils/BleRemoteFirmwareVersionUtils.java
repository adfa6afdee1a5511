/*
 * Tracks the BLE remote's firmware against the server's upgrade data, and checks a downloaded
 * firmware package. Both the local version and the server data are kept as strings in shared
 * preferences. getServerBleRemoteUpgradeResultData parses the stored JSON. hasLaterFirmwareVersion
 * and isLatestVersion compare its version with the stored local version as four dotted parts.
 * isFirmwareDownloadedAndMatchMd5 hashes the cached file for that data's download URL and deletes
 * it if the MD5 differs.
 */
package com.melsatra.insta360go.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.request.data.BleRemoteUpgradeResultData;

import com.melsatra.insta360.frameworks.util.VersionUtils;

import java.io.File;
import java.io.IOException;

public class BleRemoteFirmwareVersionUtils extends VersionUtils {

    private static Logger sLogger = Logger.getLogger(BleRemoteFirmwareVersionUtils.class);

    /**
     * Every comparison in this class passes this size, so versions are read as four parts, for
     * example 1.0.2.3.
     */
    private static final int BLE_REMOTE_VERSION_SIZE = 4;           // 蓝牙遥控器的版本格式是x.x.x.x

    /**
     * Compares two versions of versionSize dotted numeric parts.
     */
    public static int compare(String version1, String version2, int versionSize) {
        // Callers in this class pass the server version first, so a positive result is read as the
        // server being newer.
        return new VersionComparator().setVersionSize(versionSize).compare(version1, version2);
    }

    /**
     * 是否需要检测
     *
     * @return true：需检测，false：不需检测
     */
    public static boolean isNeedCheckBleRemoteVersion() {
        // A check is wanted only when a local version is known but no server data has been stored
        // yet. Once any server data is stored, the answer is false.
        if (TextUtils.isEmpty(SharedPreferenceUtils.getString("setting_ble_remote_upgrade_local_version", ""))) {
            return false;       // 排除本地版本为空
        }
        if (TextUtils.isEmpty(SharedPreferenceUtils.getString("setting_ble_remote_upgrade_server_data", ""))) {
            return true;        // 服务器端BLE版本号为空才需要检测
        }
        return false;
    }

    /**
     * 是否有更新的固件版本
     */
    public static boolean hasLaterFirmwareVersion() {
        BleRemoteUpgradeResultData serverBleRemoteUpgradeResultData = getServerBleRemoteUpgradeResultData();
        if (serverBleRemoteUpgradeResultData == null) {
            return false;
        }
        String localBleRemoteVersion = SharedPreferenceUtils.getString("setting_ble_remote_upgrade_local_version", "");
        if (TextUtils.isEmpty(localBleRemoteVersion)) {
            return false;
        }
        // Both values must be present. The server version goes first, so a result greater than
        // zero means an upgrade exists.
        return BleRemoteFirmwareVersionUtils.compare(serverBleRemoteUpgradeResultData.version, localBleRemoteVersion, BLE_REMOTE_VERSION_SIZE) > 0;
    }

    public static BleRemoteUpgradeResultData getServerBleRemoteUpgradeResultData() {
        String serverBleRemoteData = SharedPreferenceUtils.getString("setting_ble_remote_upgrade_server_data", "");
        if (TextUtils.isEmpty(serverBleRemoteData)) {
            return null;
        }
        // Non-empty preference text goes straight to fastjson. A new BleRemoteUpgradeResultData is
        // built on every call, so callers never share an object.
        JSONObject jsonObject = JSONObject.parseObject(serverBleRemoteData);
        return new BleRemoteUpgradeResultData(jsonObject);
    }

    /**
     * 是否是最新的版本
     *
     * @return true：是最新版，false：不是最新版
     */
    public static boolean isLatestVersion() {
        String localBleRemoteVersion = SharedPreferenceUtils.getString("setting_ble_remote_upgrade_local_version", "");
        BleRemoteUpgradeResultData serverBleRemoteUpgradeResultData = getServerBleRemoteUpgradeResultData();
        // Equality means the remote is on the latest version. A missing local version or missing
        // server data gives false.
        return !TextUtils.isEmpty(localBleRemoteVersion) && serverBleRemoteUpgradeResultData != null && BleRemoteFirmwareVersionUtils.compare(serverBleRemoteUpgradeResultData.version, localBleRemoteVersion, BLE_REMOTE_VERSION_SIZE) == 0;
    }

    /**
     * 固件包是否已下载和校验MD5
     */
    public static Boolean isFirmwareDownloadedAndMatchMd5() {
        BleRemoteUpgradeResultData bleRemoteUpgradeResultData = getServerBleRemoteUpgradeResultData();
        String cacheFwPath = GoPathUtils.getBleRemoteFirmwarePath(bleRemoteUpgradeResultData.downloadUrl);
        File file = new File(cacheFwPath);
        if (file.exists()) {
            // If hashing throws, this empty value is what gets compared with fileMd5.
            String cacheFwMd5 = "";
            try {
                cacheFwMd5 = MD5Util.getFileMD5String(file);
            } catch (IOException e) {
                sLogger.d("Check md5 IOException!");
                e.printStackTrace();
            }
            if (cacheFwMd5.equalsIgnoreCase(bleRemoteUpgradeResultData.fileMd5)) {
                return true;
            }
            // A file that exists but has a different hash is deleted before false is returned.
            file.delete();
        }
        return false;
    }
}
