/*
 * Declares the share API that app code calls to share, export or copy works, plus the listener,
 * parameter and constant types those calls use. Media and project parameters go in, and results
 * come back through the nested listeners or a launch callback rather than return values. Platforms
 * are named by the string keys in SharePlatformId, and IOnShareListener reports results against
 * those same keys. Every method here takes a String analytics tag except stopExportWork,
 * isExporting, exportAkikoBatch and shareMiniProgram.
 */
package com.melsatra.insta360.share;

import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.frameworks.export.task.single.params.video.IExportVideoParams;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;

import java.io.File;
import java.util.List;

public interface IShareApi extends IApi {

    /**
     * The implementation calls this from its constructor, so callers need it only to redo the
     * preparation.
     */
    void start();

    void shareTranscodeToCommunity(FrameworksActivity activity, IMediaParams mediaParams, ShareLaunchCallback cb, String analyticsLocal);

    void shareExportToCommunity(FrameworksActivity activity, IMediaParams mediaParams, ShareLaunchCallback cb, String analyticsLocal);

    void shareBigBoomAkiko(FrameworksActivity activity, IProjectParams projectParams, boolean shouldShare2Community, String analyticsLocal);

    void shareTimeshiftAkiko(FrameworksActivity activity, IMediaParams mediaParams, String analyticsLocal);

    /**
     * Copy progress arrives as a float through ICopyListener and ends in one of onComplete,
     * onCancel or onError.
     */
    void shareCopyWork(File copyTo, String analyticsLocal, ICopyListener listener);

    void startExportWork(IMediaParams work, IExportVideoParams exportParams, IExportListener listener, String analyticsLocal);

    void stopExportWork();

    /**
     * Lets callers check for an export in progress before starting another or calling
     * stopExportWork.
     */
    boolean isExporting();

    void shareAkikoSingle(FrameworksActivity activity, IMediaParams mediaParams, String analyticsLocal);

    void shareAkikoSingleWithLaunchCallback(FrameworksActivity activity, IMediaParams mediaParams, ShareLaunchCallback cb, String analyticsLocal);

    void exportAkikoBatch(FrameworksActivity activity, List<List<IMediaParams>> works);

    void shareSimpleSingle(FrameworksActivity activity, IMediaParams mediaParams, String analyticsLocal);

    void shareSimpleLink(FrameworksActivity activity, String analyticsLocal);

    void shareMiniProgram(FrameworksActivity activity, ShareParamsMiniProgram miniProgram, IOnShareListener listener);

    /**
     * Each callback carries the platformId string of the platform involved and a JSON string
     * describing the check, login or share result.
     */
    interface IOnShareListener {
        void onCheckSupportShareResult(int mediaType, String platformId, String checkResultJson);

        void onLoginResult(int code, String platformId, String loginResultJson);

        void onShareResult(int code, String platformId, String extras, String shareResultJson);
    }

    /**
     * Plain holder with public mutable fields and no validation. It matches
     * IShareDependency.ShareMiniProgramParams except that it has no mShareTo target.
     */
    class ShareParamsMiniProgram {
        public String mTitle;
        public String mDes;
        public String mPostId;
        public String mThumbnailPath;
        public String mThumbnailUrl;
    }

    /**
     * Holds separate Chinese and English titles, unlike IShareDependency.ShareLinkParams, which
     * has a single title plus text.
     */
    class ShareParamsLink {
        public String mTitle_cn;
        public String mTitle_en;
        public String mUrl;
        public String mThumbnailPath;
        public String mThumbnailUrl;

        @Override
        public String toString() {
            // All five fields are printed and a null field appears as 'null' inside the quotes,
            // for example mUrl='null'.
            return "ShareParamsLink{" +
                    "mTitle_cn='" + mTitle_cn + '\'' +
                    ", mTitle_en='" + mTitle_en + '\'' +
                    ", mUrl='" + mUrl + '\'' +
                    ", mThumbnailPath='" + mThumbnailPath + '\'' +
                    ", mThumbnailUrl='" + mThumbnailUrl + '\'' +
                    '}';
        }
    }

    /**
     * Both progress callbacks carry the file size and file count along with a float value, and
     * onComplete reports the size and the number of exports.
     */
    interface IExportListener {
        void onCancel();

        void onError(int errorCode, String errorMsg);

        void onComplete(int fileSize, int exportCount);

        void onFakeProgress(int fileSize, int fileCount, float value);

        void onRealProgress(int fileSize, int fileCount, float value);
    }

    interface ICopyListener {
        void onCopyProgress(float progress);

        void onCancel();

        void onError(int error, String message);

        void onComplete();
    }

    /**
     * String keys naming share targets. Compare them by value, since they are passed as plain
     * String platform arguments.
     */
    interface SharePlatformId {
        String LOCAL = "local";
        String WECHAT = "wechat";
        String MOMENTS = "moments";
        String WEIBO = "weibo";
        String QQ = "qq";
        String QZONE = "qzone";
        String TWITTER = "twitter";
        String FACEBOOK = "facebook";
        String MESSENGER = "messenger";
        String COMMUNITY = "community";
        String KAKAOTALK = "kakaotalk";
        String KAKAOSTORY = "kakaostory";
        String SNAPCHAT = "snapchat";
        String LINE = "line";
        String VIMEO = "vimeo";
        String MORE = "more";
        String LINK = "link";
        String COPY_LINK = "copy_link";
        String OPEN_LINK = "open_link";
        String YOUTUBE = "youtube";
        String INSTAGRAM = "instagram";
        String TIK_TOK = "tik_tok";
        String WHATSAPP = "whatsapp";
        String VEER = "veer";
        String NEOSHARE = "neoshare";
        String GOOGLE_STREET_VIEW = "google_street_view";
    }

    interface ShareLaunchCallback {
        void onShareLaunchCallback();
    }
}
