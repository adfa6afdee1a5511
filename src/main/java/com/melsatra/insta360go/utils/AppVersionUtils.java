/*
 * Decides whether the server's latest app version, held on GoApplication, is newer than the
 * installed one, and whether the upgrade prompt should be shown. hasLaterAppVersion relies on
 * compare. isNeedShowAppUpgradeDialog builds on it by adding the notify flag, the forced flag and
 * the saved "don't prompt" version name.
 */
package com.melsatra.insta360go.utils;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.request.data.AppUpgradeResultData;

public class AppVersionUtils {

    private static final Logger sLogger = Logger.getLogger(AppVersionUtils.class);

    /**
     * 是否有更新的App
     */
    public static boolean hasLaterAppVersion() {
        AppUpgradeResultData appUpgradeResultData = GoApplication.getInstance().mAppUpgradeResultData;
        // Null result data means the server has not answered, so there is no newer version. Only a
        // positive comparison counts.
        return appUpgradeResultData != null && AppVersionUtils.compare(appUpgradeResultData.version) > 0;
    }

    /**
     * 对比当前App版本和server返回的最新版本
     *
     * @param newVersion 比较的新版本，如 1.0.33
     * @return -1：小于或版本无效  0：等于  1：大于
     */
    public static int compare(String newVersion) {
        String oldVersion = FrameworksSystemUtils.getAppVersionName();   // 比较的旧版本
        if (!isVersionValid(newVersion)) {
            sLogger.d("newVersion invalid");
            return -1;
        }
        if (!isVersionValid(oldVersion)) {
            sLogger.d("oldVersion invalid");
            return -1;
        }
        VersionComparator versionComparator = new VersionComparator();
        // The "_debug" suffix is removed from the installed name, so "1.0.33_debug" compares as
        // "1.0.33". The server version is the first argument, so a positive result means the
        // server is ahead.
        return versionComparator.compare(newVersion, oldVersion.replace("_debug", ""));
    }

    private static boolean isVersionValid(String version) {
        // Null and empty strings both count as invalid, which makes compare return -1 before the
        // comparator runs.
        if (version == null || version.length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * check App是否需要更新弹窗
     */
    public static boolean isNeedShowAppUpgradeDialog() {
        AppUpgradeResultData appUpgradeResultData = GoApplication.getInstance().mAppUpgradeResultData;
        // appUpgradeResultData is dereferenced only after hasLaterAppVersion has passed, and that
        // check requires it to be non-null. A forced update always prompts. An important update
        // prompts unless the user ticked "don't prompt" for this same versionName, compared
        // ignoring case.
        return hasLaterAppVersion() && GoApplication.getInstance().mIsAppUpgradeNeedNotify &&   // 如果有App新版需要提示，且此次还未提示
                (appUpgradeResultData.forced ||  // 如果强制更新
                        // 需要提示，且勾选不提示的版本不等于返回的版本
                        (appUpgradeResultData.important_tag &&
                                !SharedPreferenceUtils.getString("app_upgrade_not_prompt_version_name", "").equalsIgnoreCase(appUpgradeResultData.versionName))
                );
    }
}
