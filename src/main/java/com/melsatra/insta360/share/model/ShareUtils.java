/*
 * Bridges the share flow to Android's share intents and to the export framework. The
 * resource-share helpers first run the media scanner on a file path, then build an ACTION_SEND
 * intent carrying the URI the scanner returns. The export helpers pick one export task per media
 * kind and output kind and hand it to the ExportManager singleton under a caller-chosen event id.
 * stopExport and isExporting later use that same id to reach the task. Smaller helpers pick a
 * localized link title, snap a media aspect ratio to a cover ratio, and derive an MD5 name from an
 * export path.
 */
package com.melsatra.insta360.share.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsatra.insta360.frameworks.export.ExportManager;
import com.melsatra.insta360.frameworks.export.task.single.ISingleExportListener;
import com.melsatra.insta360.frameworks.export.task.single.ImageToImageTask;
import com.melsatra.insta360.frameworks.export.task.single.ProjectToVideoTask;
import com.melsatra.insta360.frameworks.export.task.single.SequenceTask;
import com.melsatra.insta360.frameworks.export.task.single.VideoToImageTask;
import com.melsatra.insta360.frameworks.export.task.single.VideoToVideoTask;
import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams;
import com.melsatra.insta360.frameworks.export.task.single.params.video.IExportVideoParams;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;

import java.io.File;

public class ShareUtils {

    private static final Logger sLogger = Logger.getLogger(ShareUtils.class);

    /**
     * Chooses both the MIME type and the extra used in shareAsResourcesBySystem: Link sends text,
     * while Image and Video send a stream.
     */
    public enum ShareResourceType {
        Image,
        Video,
        Link
    }

    // 分享文字链接
    public static void shareAsLinkBySystemImpl(Activity activity, String chooserTitle, String shareText, String packageName) {
        // The title and the text are joined with a newline into one EXTRA_TEXT, and the intent
        // goes straight to packageName without a chooser, so that app must be installed or
        // startActivity throws ActivityNotFoundException.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/*");

        shareIntent.putExtra(Intent.EXTRA_TEXT, chooserTitle + "\n" + shareText);
        shareIntent.setPackage(packageName);

        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        activity.startActivity(shareIntent);
    }

    /**
     * The intent needs the URI the media scanner reports for the file, so sharing happens inside
     * the scan callback, not on return. The listener's onSuccess means only that the share
     * activity was started, not that the target app finished sharing.
     */
    public static void shareAsResourcesBySystemImpl(Activity activity, String path, String packageName, IShareDependency.IShareResultListener listener) {
        sLogger.d("shareAsResourcesByThirdPlatformImpl");
        MediaScannerConnection.scanFile(activity, new String[]{path}, null, (path1, uri) -> {
            // A path judged JPEG, INSP or PNG is shared as an image; every other path, including
            // unknown extensions, is shared as video.
            shareAsResourcesBySystem(activity, "", packageName, uri, FrameworksSystemUtils.isJpegOrInspOrPng(path) ? ShareResourceType.Image : ShareResourceType.Video);

            if (listener != null) {
                listener.onSuccess();
            }
        });
    }

    /**
     * Same flow as shareAsResourcesBySystemImpl, but passes a null package, so the chooser offers
     * every app that accepts the MIME type.
     */
    public static void shareAsResourcesBySystemSharePanel(Activity activity, String path, IShareDependency.IShareResultListener listener) {
        sLogger.d("shareAsResourcesByThirdPlatformImpl");
        MediaScannerConnection.scanFile(activity, new String[]{path}, null, (path1, uri) -> {
            shareAsResourcesBySystem(activity, "", null, uri, FrameworksSystemUtils.isJpegOrInspOrPng(path) ? ShareResourceType.Image : ShareResourceType.Video);

            if (listener != null) {
                listener.onSuccess();
            }
        });
    }

    /**
     * Always wraps the intent in a chooser, even when a package is set. The read and write grant
     * flags let the receiving app open the content URI. FLAG_ACTIVITY_NEW_TASK allows starting
     * from a non-Activity context.
     */
    public static void shareAsResourcesBySystem(Context context, String chooserTitle, String packageName, Uri uri, ShareResourceType shareResourceType) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        switch (shareResourceType) {
            case Link:
                shareIntent.setType("text/plain");
                // For Link the URI is sent as plain text via toString, not as a stream.
                shareIntent.putExtra(Intent.EXTRA_TEXT, uri.toString());
                break;

            case Video:
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                break;

            case Image:
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                break;
        }
        // A null package leaves the target open, so the chooser lists all matching apps.
        if (packageName != null) {
            shareIntent.setPackage(packageName);
        }
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        context.startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }

    /**
     * Returns chineseTitle only when the current app language is Simplified Chinese; any other
     * language gets otherTitle.
     */
    public static String getShareLinkTitle(String chineseTitle, String otherTitle) {
        return LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE) ? chineseTitle : otherTitle;
    }

    /**
     * Computes height divided by width, then snaps it to the nearest lower bucket and returns it
     * as {width, height}. For a 1920x1080 video the ratio is 0.5625, which meets the 9/16 bound
     * and gives {16, 9}. A 1080x1920 video gives 1.78 and so {9, 16}. A 5760x2880 panorama gives
     * 0.5 and falls through to {2, 1}.
     */
    public static int[] getCoverRatio(IMediaParams mediaParams) {
        int[] size = null;
        float ratio = 0f;
        if (mediaParams instanceof IVideoParams) {
            IVideoParams iVideoParams = (IVideoParams) mediaParams;
            int vW = iVideoParams.getWidth();
            int vH = iVideoParams.getHeight();
            ratio = vH * 1.0f / vW;
        } else if (mediaParams instanceof IImageParams) {
            IImageParams iImageParams = (IImageParams) mediaParams;
            ratio = iImageParams.getHeight() * 1.0f / iImageParams.getWidth();

        } else {
            IProjectParams iProjectParams = (IProjectParams) mediaParams;
            ratio = iProjectParams.getScreenRatio()[1] * 1.0f / iProjectParams.getScreenRatio()[0];
        }

        // The thresholds are checked from tallest to widest, so each bucket covers ratios from its
        // bound up to the previous bound, for example 1.0 up to just under 16/9 maps to {1, 1}.
        if (ratio >= 16f / 9f) {
            size = new int[]{9, 16};
        } else if (ratio >= 1) {
            size = new int[]{1, 1};
        } else if (ratio >= 3f / 4f) {
            size = new int[]{4, 3};
        } else if (ratio >= 9f / 16f) {
            size = new int[]{16, 9};
        } else {
            size = new int[]{2, 1};
        }
        return size;
    }

    /**
     * Video params take precedence; imageParams is read only when videoParams is null and must
     * then be non-null. The name hashed is the file name up to its first dot, so "clip.edit.mp4"
     * hashes "clip"; the name is expected to contain a dot. A null path returns null after
     * logging.
     */
    public static String getFileMd5Name(IExportImageParams imageParams, IExportVideoParams videoParams) {
        if (videoParams != null) {
            if (videoParams.getPath() == null) {
                sLogger.e("ShareItemSingles is null!");
                return null;
            }
            File file = new File(videoParams.getPath());
            String fileName = file.getName();
            return MD5Util
                    .getMD5String(fileName.substring(0, fileName.indexOf(".")));
        } else {
            if (imageParams.getPath() == null) {
                sLogger.e("ShareItemSingles is null!");
                return null;
            }
            File file = new File(imageParams.getPath());
            String fileName = file.getName();
            return MD5Util
                    .getMD5String(fileName.substring(0, fileName.indexOf(".")));
        }
    }

    /**
     * Routes on the media kind and the requested output. Video params export to an image when the
     * target path is JPEG or PNG, and to video otherwise. Project params export the project's
     * first video to an image when image params are set, and the whole project to video otherwise.
     * Anything else is treated as an image: it becomes a sequence video when video export params
     * are set, and an image otherwise.
     */
    public static void export(
            int eventId, IMediaParams mediaParams,
            ExportItem exportItem, ISingleExportListener listener) {
        if (mediaParams instanceof IVideoParams) {
            sLogger.d("export video eventId: " + eventId);
            if (FrameworksSystemUtils.isJpegOrPng(exportItem.getTargetPath())) {
                exportVideo2Image(eventId, (IVideoParams) mediaParams, exportItem, listener);
            } else {
                exportVideo2Video(eventId, (IVideoParams) mediaParams, exportItem, listener);
            }
        } else if (mediaParams instanceof IProjectParams) {
            sLogger.d("export project video eventId: " + eventId);
            if (exportItem.mIExportImageParams != null) {
                exportVideo2Image(eventId, ((IProjectParams) mediaParams).getVideoParamsList().get(0), exportItem, listener);
            } else {
                exportProject2Video(eventId, (IProjectParams) mediaParams, exportItem, listener);
            }
        } else {
            if (exportItem.mIExportVideoParams != null) {
                sLogger.d("export starrysky eventId: " + eventId);
                // This branch casts exportItem.getMediaParams(), not the mediaParams argument.
                exportImage2Video(eventId, (IImageParams) exportItem.getMediaParams(), exportItem, listener);
            } else {
                sLogger.d("export image eventId: " + eventId);
                exportImage2Image(eventId, (IImageParams) mediaParams, exportItem, listener);
            }
        }
    }


    /**
     * Each helper wraps the source and the matching export params from exportItem in one task
     * keyed by the event id, then queues it on the shared ExportManager.
     */
    private static void exportVideo2Image(int shareEventId, IVideoParams videoParams, ExportItem exportItem, ISingleExportListener listener) {
        VideoToImageTask task = new VideoToImageTask(shareEventId, videoParams, exportItem.mIExportImageParams, listener);
        ExportManager.getInstance().startExport(task);
    }

    private static void exportImage2Image(int shareEventId, IImageParams imageParams, ExportItem exportItem, ISingleExportListener listener) {
        ImageToImageTask task = new ImageToImageTask(shareEventId, imageParams, exportItem.mIExportImageParams, listener);
        ExportManager.getInstance().startExport(task);
    }

    private static void exportVideo2Video(int shareEventId, IVideoParams videoParams, ExportItem exportItem, ISingleExportListener listener) {
        VideoToVideoTask task = new VideoToVideoTask(shareEventId, videoParams, exportItem.mIExportVideoParams, listener);
        ExportManager.getInstance().startExport(task);
    }


    private static void exportProject2Video(int shareEventId, IProjectParams projectParams, ExportItem exportItem, ISingleExportListener listener) {
        ProjectToVideoTask task = new ProjectToVideoTask(shareEventId, projectParams, exportItem.mIExportVideoParams, listener);
        ExportManager.getInstance().startExport(task);
    }

    private static void exportImage2Video(int shareEventId, IImageParams imageParams, ExportItem exportItem, ISingleExportListener listener) {
        SequenceTask task = new SequenceTask(shareEventId, imageParams, exportItem.mIExportVideoParams, listener);
        ExportManager.getInstance().startExport(task);
    }

    /**
     * Uses the same event id that was passed to export to find the task to stop.
     */
    public static void stopExport(int eventId) {
        sLogger.d("stopExport eventId: " + eventId);
        ExportManager.getInstance().stopExport(eventId);
    }

    public static boolean isExporting(int eventId) {
        sLogger.d("isExporting eventId: " + eventId);
        return ExportManager.getInstance().isExporting(eventId);
    }

}
