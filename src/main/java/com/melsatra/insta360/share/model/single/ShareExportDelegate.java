/*
 * Turns a share request into an export task and hands it to the ExportManager singleton. export
 * picks one of four tasks from the kind of media params and from whether the share item's target
 * path is a JPEG or PNG. It builds output settings from the item's share params and starts the
 * task with the caller's listener. The same eventId given to export is later passed to stopExport
 * and isExporting to control or query that task. This class keeps no state of its own besides its
 * logger.
 */
package com.melsatra.insta360.share.model.single;

import com.melsatra.insta360.frameworks.export.ExportManager;
import com.melsatra.insta360.frameworks.export.IExportListener;
import com.melsatra.insta360.frameworks.export.SimpleExportImageParams;
import com.melsatra.insta360.frameworks.export.SimpleExportVideoParams;
import com.melsatra.insta360.frameworks.export.task.toimage.ImageToImageTask;
import com.melsatra.insta360.frameworks.export.task.toimage.VideoToImageTask;
import com.melsatra.insta360.frameworks.export.task.tovideo.ProjectToVideoTask;
import com.melsatra.insta360.frameworks.export.task.tovideo.VideoToVideoTask;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.model.ShareItem;

public class ShareExportDelegate {
    private static Logger sLogger = Logger.getLogger(ShareExportDelegate.class);

    /**
     * The order of checks matters: video params are tested before project params, and any params
     * that are neither fall to the image branch. For example, a video whose target path
     * isJpegOrPng accepts becomes a VideoToImageTask, while the same video with any other target
     * path becomes a VideoToVideoTask.
     */
    public void export(int eventId, IMediaParams mediaParams, ShareItem shareItem, IExportListener exportListener) {
        if (mediaParams instanceof IVideoParams) {
            sLogger.d("export video eventId: " + eventId);
            if (FrameworksSystemUtils.isJpegOrPng(shareItem.getShareItemParams().mTargetPath)) {
                // export video to image
                exportVideo2Image(eventId, (IVideoParams) mediaParams, shareItem, exportListener);
            } else {
                // export video to video
                exportVideo2Video(eventId, (IVideoParams) mediaParams, shareItem, exportListener);
            }
        } else if (mediaParams instanceof IProjectParams) {
            sLogger.d("export project video eventId: " + eventId);
            // A project exported to an image uses only its first video params entry, cast to
            // IVideoParams, so the list must hold at least one element of that type or the call
            // throws.
            if (FrameworksSystemUtils.isJpegOrPng(shareItem.getShareItemParams().mTargetPath)) {
                // export project to image
                exportVideo2Image(eventId, (IVideoParams) ((IProjectParams) mediaParams).getVideoParamsList().get(0), shareItem, exportListener);
            } else {
                // export project to video
                exportProject2Video(eventId, (IProjectParams) mediaParams, shareItem, exportListener);
            }
        } else {
            // The cast below assumes every remaining params object is IImageParams; any other type
            // throws ClassCastException here.
            sLogger.d("export image eventId: " + eventId);
            // export image to image
            exportImage2Image(eventId, (IImageParams) mediaParams, shareItem, exportListener);
        }
    }

    /**
     * Each export helper pairs one task class with the image or video output settings and starts
     * it at once. None waits for completion, and results reach the caller only through
     * exportListener.
     */
    private void exportVideo2Image(int eventId, IVideoParams videoParams, ShareItem shareItem, IExportListener exportListener) {
        ExportManager.getInstance().startExport(
                new VideoToImageTask(eventId,
                        videoParams,
                        getSimpleExportImageParams(shareItem),
                        exportListener));
    }

    private void exportImage2Image(int eventId, IImageParams imageParams, ShareItem shareItem, IExportListener exportListener) {
        ExportManager.getInstance().startExport(
                new ImageToImageTask(eventId,
                        imageParams,
                        getSimpleExportImageParams(shareItem),
                        exportListener));
    }

    private void exportVideo2Video(int eventId, IVideoParams videoParams, ShareItem shareItem, IExportListener exportListener) {
        ExportManager.getInstance().startExport(
                new VideoToVideoTask(eventId,
                        videoParams,
                        getSimpleExportVideoParams(shareItem),
                        exportListener));
    }

    private void exportProject2Video(int eventId, IProjectParams projectParams, ShareItem shareItem, IExportListener exportListener) {
        ExportManager.getInstance().startExport(
                new ProjectToVideoTask(eventId,
                        projectParams,
                        getSimpleExportVideoParams(shareItem),
                        exportListener));
    }

    /**
     * Copies path, size and camera make and model metadata from the item's share params. No
     * transform is applied, since use-transform is off and the transform is null.
     */
    private SimpleExportImageParams getSimpleExportImageParams(ShareItem shareItem) {
        SimpleExportImageParams simpleExportImageParams = new SimpleExportImageParams();
        simpleExportImageParams.setPath(shareItem.getShareItemParams().mTargetPath);
        simpleExportImageParams.setWidth(shareItem.getShareItemParams().mWidth);
        simpleExportImageParams.setHeight(shareItem.getShareItemParams().mHeight);
        simpleExportImageParams.setUseTransform(false);
        simpleExportImageParams.setTransform(null);
        simpleExportImageParams.setMetaDataMake(shareItem.getShareItemParams().mMake);
        simpleExportImageParams.setMetaDataModel(shareItem.getShareItemParams().mModel);
        return simpleExportImageParams;
    }

    /**
     * Like the image settings, plus frame rate and bitrate taken from the same share params; no
     * transform setters are called here.
     */
    private SimpleExportVideoParams getSimpleExportVideoParams(ShareItem shareItem) {
        SimpleExportVideoParams simpleExportVideoParams = new SimpleExportVideoParams();
        simpleExportVideoParams.setPath(shareItem.getShareItemParams().mTargetPath);
        simpleExportVideoParams.setWidth(shareItem.getShareItemParams().mWidth);
        simpleExportVideoParams.setHeight(shareItem.getShareItemParams().mHeight);
        simpleExportVideoParams.setFps(shareItem.getShareItemParams().mFps);
        simpleExportVideoParams.setBitrate(shareItem.getShareItemParams().mBitrate);
        simpleExportVideoParams.setMetaDataMake(shareItem.getShareItemParams().mMake);
        simpleExportVideoParams.setMetaDataModel(shareItem.getShareItemParams().mModel);
        return simpleExportVideoParams;
    }

    /**
     * Both control calls only log and forward the eventId to ExportManager, so they act on
     * whatever task was started with that id.
     */
    public void stopExport(int eventId) {
        sLogger.d("stopExport eventId: " + eventId);
        ExportManager.getInstance().stopExport(eventId);
    }

    public boolean isExporting(int eventId) {
        sLogger.d("isExporting eventId: " + eventId);
        return ExportManager.getInstance().isExporting(eventId);
    }

}
