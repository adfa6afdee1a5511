/*
 * Decides whether camera firmware should be upgraded or supports a feature. Versions are compared
 * with the inherited compare after the first character of the camera's version string is dropped.
 * The upgrade check combines four things: the server data on GoApplication, the camera's last
 * connected version, a cached download whose MD5 matches, and a ready USB connection.
 * isNeedShowFirmwareDialog adds the notify flag, the forced flag and the saved "don't prompt"
 * version name.
 */
package com.melsatra.insta360go.utils;

import android.text.TextUtils;

import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.frameworks.util.VersionUtils;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.camera.GoCameraUtils;
import com.melsatra.insta360go.camera.request.data.FirmwareUpgradeResultData;

import java.io.File;
import java.io.IOException;

public class FirmwareVersionUtils extends VersionUtils {

    private static final Logger sLogger = Logger.getLogger(FirmwareVersionUtils.class);

    /**
     * 是否有更新的固件版本
     */
    public static boolean hasLaterFirmwareVersion(BaseCamera camera) {
        if (camera == null) {
            return false;
        }
        FirmwareUpgradeResultData firmwareUpgradeResultData = GoApplication.getInstance().mFirmwareUpgradeResultData;
        // The version used here is the last-connected one from GoCameraUtils, not
        // camera.getFWVersion(). The ready and USB checks, by contrast, use the live camera.
        String cameraVersion = getStandardFirmwareVersion(GoCameraUtils.getCameraLastConnectedFirmwareVersion());
        // The conditions run in order. The cached file is hashed only after the version comparison
        // shows an upgrade, and before the ready and USB checks.
        return !TextUtils.isEmpty(cameraVersion) && firmwareUpgradeResultData != null &&
                FirmwareVersionUtils.compare(firmwareUpgradeResultData.version, cameraVersion) > 0 &&
                FirmwareVersionUtils.isFwDownloadedAndMd5Matched(GoApplication.getInstance().mFirmwareUpgradeResultData.downloadUrl, GoApplication.getInstance().mFirmwareUpgradeResultData.fileMd5)
                && camera.isReady()
                && camera.getConnectType() == BaseCamera.ConnectType.USB;
    }

    /**
     * 相机固件是否支持蓝牙遥控器
     */
    public static boolean isSupportRemoteBle(BaseCamera camera) {
        // True only for a ready camera whose firmware, with its first character dropped, is 1.18.1
        // or later.
        return isCameraSupportVersion(camera, "1.18.1");
    }


    // 相机当前的固件版本或服务器最新版本大于等于对应版本
    private static boolean isCameraVersionRelease(BaseCamera camera, String requestFirmwareVersion) {
        if (camera == null) {
            return false;
        }
        // A camera that is not ready passes null as its version, and the server's latest version
        // is then tried as the alternative.
        String curFwVersion = camera.isReady() ? getStandardFirmwareVersion(camera.getFWVersion()) : null;
        String latestFwVersion = GoApplication.getInstance().mFirmwareUpgradeResultData != null ? GoApplication.getInstance().mFirmwareUpgradeResultData.version : null;
        // Either version reaching the requested one is enough, so a newer release on the server
        // counts even if the camera has not installed it.
        if (compare(curFwVersion, requestFirmwareVersion) >= 0 ||
                compare(latestFwVersion, requestFirmwareVersion) >= 0) {
            return true;
        }
        return false;
    }

    private static boolean isCameraSupportVersion(BaseCamera camera, String targetVersion) {
        if (camera != null && camera.isReady()) {
            String curFwVersion = camera.getFWVersion();
            // An empty camera version is rejected before stripping. For example, "v1.18.2" becomes
            // "1.18.2" and is compared with "1.18.1".
            if (!TextUtils.isEmpty(curFwVersion) && compare(getStandardFirmwareVersion(curFwVersion), targetVersion) >= 0) {
                return true;    // 1、已连接；2、固件版本大于等于目标版本；
            }
        }
        return false;
    }

    private static String getStandardFirmwareVersion(String firmwareVersion) {
        // Null and empty both map to null. Any other string loses exactly its first character, so
        // "v1.18.1" becomes "1.18.1".
        if (firmwareVersion == null || firmwareVersion.equals("")) return null;
        // 去掉版本号的首字符
        return firmwareVersion.substring(1, firmwareVersion.length());
    }

    public static boolean isFwDownloadedAndMd5Matched(String downloadUrl, String md5) {
        // The cached file is looked up through GoPathUtils by its download URL.
        File cacheFile = new File(GoPathUtils.getFirmwarePath(downloadUrl));
        if (!cacheFile.exists()) {
            return false;
        }
        try {
            String cacheFwMd5 = MD5Util.getFileMD5String(cacheFile);
            // The comparison ignores case, and an empty digest never counts as a match. Unlike the
            // BLE remote check, a file that does not match is left in place.
            if (!TextUtils.isEmpty(cacheFwMd5) && cacheFwMd5.equalsIgnoreCase(md5)) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            sLogger.e("Check download firmware md5 IOException!");
            return false;
        }
        return false;
    }

    /**
     * 是否需要显示固件更新
     */
    public static boolean isNeedShowFirmwareDialog(BaseCamera camera) {
        // mFirmwareUpgradeResultData is read only after hasLaterFirmwareVersion, which already
        // required it to be non-null. A forced update always shows. An important update shows
        // unless its versionName matches, ignoring case, the one saved under
        // "firmware_upgrade_not_prompt_version_name".
        return FirmwareVersionUtils.hasLaterFirmwareVersion(camera) && GoApplication.getInstance().mIsFirmwareUpgradeNeedNotify &&   // 如果有固件版本需要提示
                (GoApplication.getInstance().mFirmwareUpgradeResultData.forced ||   // 如果需要强制更新
                        (GoApplication.getInstance().mFirmwareUpgradeResultData.important_tag &&
                                !SharedPreferenceUtils.getString("firmware_upgrade_not_prompt_version_name", "").equalsIgnoreCase(GoApplication.getInstance().mFirmwareUpgradeResultData.versionName))         // 如果不是强制更新，且该版本未勾选不再提示
                );
    }
}
