/*
 * Static, stateless helpers for sharing. They report whether the phone reaches the camera through
 * its Wi-Fi access point, open the system share chooser for an image, video or text, map a
 * non-panoramic work to a standard aspect ratio, and estimate the byte size of a file to share.
 */
package com.melsatra.insta360.share.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.Share;

public class ShareUtils {

    public enum ShareResourceType {
        Image,
        Video,
        Text
    }

    /**
     * 判断当前是否连接到产品的AP，根据连接方式判断而非网络ssid判断
     */
    public static boolean isCameraApConnect(){
        IShareDependency.ConnectMethod method = Share.getInstance().getShareDependency().getConnectMethod();
        return method == IShareDependency.ConnectMethod.WIFI_AP;
    }

    /**
     * 分享资源，系统弹框
     * @param context
     * @param message
     */
    public static void shareAsResourcesBySystem(Context context, String message, String packageName, Uri uri, ShareResourceType type) {
        // The MIME type and extra follow type: images and videos attach uri as a stream, while
        // text sends uri's string form. A non-null packageName limits the share to that app; null
        // lets the chooser, titled message, offer every match.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        switch (type) {
            case Image:
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                break;
            case Text:
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, uri.toString());
                break;
            case Video:
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                break;
        }
        if (packageName != null) {
            shareIntent.setPackage(packageName);
        }
        // setFlags replaces every flag, so it has to run before the addFlags calls or it would
        // wipe the URI grants.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, message));
    }

    /**
     * Compares height/width with thresholds from tallest to widest and returns the first match as
     * {width, height}. For example, 1080x1920 gives 1.78, which is at least 16/9, so {9, 16};
     * 1920x1080 gives exactly 0.5625, so {16, 9}. Zero width with positive height gives Infinity
     * and {9, 16}, while 0x0 gives NaN, fails every test and returns {2, 1}.
     */
    public static int[] getUnpanoResourceRatio(IWork resource) {
        float ratio = (float) resource.getHeight() / resource.getWidth();
        if(ratio >= 16f/9f) {
            return new int[] {9, 16};
        }
        else if(ratio >= 1f) {
            return new int[] {1, 1};
        }
        else if(ratio >= 3f/4f) {
            return new int[] {4, 3};
        }
        else if(ratio >= 9f/16f) {
            return new int[] {16, 9};
        }
        else {
            return new int[] {2, 1};
        }
    }

    /**
     * 3 MiB (3,145,728 bytes), the fixed estimate used for every photo.
     */
    static final long PHOTO_SHARE_ESTIMATE_SIZE = 3 * 1024 * 1024;
    public static final int STORAGE_CHECK_FOR_EXPORT = 20*1024*1024;

    /**
     * Video size is duration/1000 × bitrate/8, plus 64 KiB per duration/1000 when
     * outputHighPicture is set. For example, 10000 and 8,000,000 give 10,000,000, or 10,655,360
     * with the extra; the float result is truncated to long.
     */
    public static long getEstimatedSize(boolean isPhotoMode, boolean outputHighPicture, long videoDuration, long videoBitrate) {
        long share_file_estimate_size;
        if (isPhotoMode) {
            share_file_estimate_size = PHOTO_SHARE_ESTIMATE_SIZE;
        } else {
            if (outputHighPicture) {
                share_file_estimate_size = (long) (videoDuration / 1000f * (videoBitrate / 8f + 64 * 1024));
            } else {
                share_file_estimate_size = (long) (videoDuration / 1000f * (videoBitrate / 8f));
            }
        }
        return share_file_estimate_size;
    }
}
