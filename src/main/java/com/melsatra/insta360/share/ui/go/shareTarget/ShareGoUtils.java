/*
 * Builds the ordered list of share platforms the user can pick from and hands a single exported
 * resource to the chosen target. getSharePlatformList fills one shared static list in display
 * order, then drops platforms that are not installed or that do not support the export type.
 * shareResource takes the share way from the target: it either opens the platform's app or shows
 * the system share panel, and only the panel path reports progress and results, as EventBus events
 * tagged with the caller's event id.
 */
package com.melsatra.insta360.share.ui.go.shareTarget;

import android.app.Activity;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.event.ShareProgressEvent;
import com.melsatra.insta360.share.event.ShareResultEvent;
import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.ShareUtils;
import com.melsatra.insta360.share.model.ShareWay;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatformUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShareGoUtils {

    private static final Logger sLogger = Logger.getLogger(ShareGoUtils.class);

    /**
     * Reused by every call and returned as is, so a later call changes the list a previous caller
     * still holds.
     */
    private static List<SharePlatform> sPlatformsForShare = new ArrayList<>();

    public static List<SharePlatform> getSharePlatformList(ExportType exportType) {
        // Clearing first keeps repeated calls from adding duplicates.
        sPlatformsForShare.clear();

        // 顺序为预期展示顺序
        sPlatformsForShare.add(SharePlatformUtils.sInstaCommunity);

        sPlatformsForShare.add(SharePlatformUtils.sFaceBook);

        sPlatformsForShare.add(SharePlatformUtils.sWechat);

        sPlatformsForShare.add(SharePlatformUtils.sWeibo);

        sPlatformsForShare.add(SharePlatformUtils.sTikTok);

        sPlatformsForShare.add(SharePlatformUtils.sInstagram);

        sPlatformsForShare.add(SharePlatformUtils.sYoutube);

        sPlatformsForShare.add(SharePlatformUtils.sWhatsapp);

        sPlatformsForShare.add(SharePlatformUtils.sMessenger);

        sPlatformsForShare.add(SharePlatformUtils.sSnapchat);

        sPlatformsForShare.add(SharePlatformUtils.sTwitter);

        sPlatformsForShare.add(SharePlatformUtils.sLine);

        // 这个放最后 用于展示系统分享模块
        sPlatformsForShare.add(SharePlatformUtils.sMore);

        // 只展示已安装的应用
        SharePlatformUtils.filterUninstalledPlatforms(sPlatformsForShare);

        // 过滤不支持的导出类型
        SharePlatformUtils.filterUnsupportedPlatforms(sPlatformsForShare, exportType);

        return sPlatformsForShare;
    }

    /**
     * A null share way logs and returns without posting any event. OpenApp uses only the
     * platform's package name and ignores resourcePath and eventId, so no progress or result event
     * follows it.
     */
    public static void shareResource(int eventId, Activity activity, String resourcePath, ShareTargetGo shareTargetGo, ExportType exportType) {
        ShareWay shareWay = shareTargetGo.getSingleShareWay(exportType);
        if (shareWay == null) {
            sLogger.e("This shareTarget does not support simple single share!");
            return;
        }

        switch (shareWay) {
            case OpenApp:
                FrameworksSystemUtils.openApp(activity, shareTargetGo.getSharePlatform().getPackageName());
                break;
            case OpenSystemSharePanel:
                ShareUtils.shareAsResourcesBySystemSharePanel(activity, resourcePath, getShareResultListener(eventId));
                break;
            default:
                sLogger.e("ShareWay does not math any one!");
                break;

        }
    }

    /**
     * Any EventBus subscriber receives this; the event id lets it match the result to its own
     * share.
     */
    private static void sendShareResultEvent(int eventId, int errorCode, int subCode, String errorMsg) {
        ShareResultEvent resultEvent = new ShareResultEvent(eventId);
        resultEvent.setErrorCode(errorCode);
        resultEvent.setSubErrorCode(subCode);
        resultEvent.setErrorMsg(errorMsg);
        EventBus.getDefault().post(resultEvent);
    }

    private static void sendShareProgressEvent(int eventId, float progress) {
        ShareProgressEvent resultEvent = new ShareProgressEvent(eventId);
        // Progress events always carry error code 0.
        resultEvent.setErrorCode(0);
        resultEvent.setProgress(progress);
        EventBus.getDefault().post(resultEvent);
    }

    private static IShareDependency.IShareResultListener getShareResultListener(int eventId) {
        // Success posts codes 0 and 0; cancel posts -12005 as both code and sub-code; failures
        // pass their codes through unchanged.
        return new IShareDependency.IShareResultListener() {
            @Override
            public void onProgress(float progress) {
                sendShareProgressEvent(eventId, progress);
            }

            @Override
            public void onSuccess() {
                sendShareResultEvent(eventId, 0, 0, "");
            }

            @Override
            public void onFail(int errorCode, int subCode, String errorMsg) {
                sendShareResultEvent(eventId, errorCode, subCode, errorMsg);
            }

            @Override
            public void onCancel() {
                sendShareResultEvent(eventId, -12005, -12005, "");
            }
        };
    }
}
