/*
 * Holds the mutable state of one community share as it moves through the upload pipeline: the
 * current step, the input and output kind flags, one upload item per export type, and the storage,
 * upload keys, cover, titles and URL returned by the server. Most accessors read element 0 of
 * mCommunityUploadItemSingles or look an item up by export type, so that array must be filled
 * before they are called. getUploadUrl also needs mUploadItem and mCover, which the upload
 * delegate sets once the upload-key request succeeds.
 */
package com.melsatra.insta360.share.model;

import com.melsatra.insta360.frameworks.asset.Gps;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.model.network.result.struct.ApiCover;
import com.melsatra.insta360.share.model.network.upload.UploadItem;
import com.melsatra.insta360.share.model.network.upload.UploadStorage;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;
import com.melsatra.insta360.share.model.shareUploadItem.CommunityUploadItem;

import java.io.Serializable;
import java.util.List;

/**
 * AirShare参数
 */
public class ShareParams implements Serializable, Cloneable {

    private static Logger sLogger = Logger.getLogger(ShareParams.class);

    /**
     * Steps in the order the upload delegate advances through them; its goOn acts on the first
     * four, and TO_CONVERT_FORMAT and TO_SHARE fall into its default branch, which does nothing.
     */
    public static enum ShareStep {
        TO_REQUEST_UPLOAD_KEY,
        TO_CHECK_ALIYUN_SERVER,
        TO_UPLOAD,
        TO_CREATE_POST,
        TO_CONVERT_FORMAT,
        TO_SHARE,
    }

    /**
     * The delegate resumes from this value on every start, so it must be set before the first
     * start.
     */
    public ShareStep mShareStep;

    public boolean mIsInputAsPano;
    public boolean mIsInputAsPhoto;

    public boolean mIsOutputAsPano;
    public boolean mIsOutputAsPhoto;

    /**
     * Element 0 is treated as the primary media by getGps, getSerial and getCreationTime.
     */
    public CommunityUploadItem[] mCommunityUploadItemSingles;
    public UploadStorage mUploadStorage;
    /**
     * Position in mCommunityUploadItemSingles of the item being uploaded; the delegate only
     * increments it, and reaching the array length means the queue is done.
     */
    public int mUploadIndex;
    public List<IShareDependency.ShareResourcesParams.GoogleStreetViewGpsData> mGPSData;
    public UploadItem mUploadItem;
    public ApiCover mCover;
    /**
     * Cover width at index 0 and height at index 1; the delegate swaps them for media rotated by
     * 90 or 270 degrees.
     */
    public int[] mCoverShape;

    public String mTitle;
    public String mTitle_cn;
    public String mTitle_en;
    public String mThumbnailUrl;
    public String mUrl;

    public String mThumbnailPath;

    /**
     * super.clone makes a shallow copy, so arrays, lists and items are shared between the copy and
     * this object.
     */
    @Override
    public ShareParams clone() {
        try {
            return (ShareParams) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Only video media supplies a position here; image and project media get a newly constructed
     * Gps instead.
     */
    public Gps getGps() {
        if (mCommunityUploadItemSingles[0].getExportItem().getMediaParams() instanceof IVideoParams) {
            IVideoParams videoParams = (IVideoParams) (mCommunityUploadItemSingles[0].getExportItem().getMediaParams());
            return videoParams.getGps();
        } else {
            return new Gps();
        }
    }

    /**
     * Returns the first item whose export type matches, or null when the array is missing or no
     * item matches.
     */
    public CommunityUploadItem getUploadItemSingle(ExportItem.Type type) {
        if (mCommunityUploadItemSingles == null) {
            sLogger.e("ShareItemSingles is null!");
            return null;
        }

        for (CommunityUploadItem item : mCommunityUploadItemSingles) {
            if (item.getExportItem().getType() == type) {
                return item;
            }
        }

        return null;
    }

    /**
     * Anything that is neither video nor image is cast to project params, whose first clip
     * supplies the serial.
     */
    public String getSerial() {
        String result;
        if (mCommunityUploadItemSingles[0].getMediaParams() instanceof IVideoParams) {
            result = ((IVideoParams) mCommunityUploadItemSingles[0].getMediaParams()).getSerial();
        } else if (mCommunityUploadItemSingles[0].getMediaParams() instanceof IImageParams) {
            result = ((IImageParams) mCommunityUploadItemSingles[0].getMediaParams()).getSerial();
        } else {
            result = ((IProjectParams) mCommunityUploadItemSingles[0].getMediaParams()).getVideoParamsList().get(0).getSerial();
        }
        return result;
    }

    /**
     * Uses the same three-way dispatch as getSerial, again falling back to the first clip of a
     * project.
     */
    public long getCreationTime() {
        long result;

        if (mCommunityUploadItemSingles[0].getMediaParams() instanceof IVideoParams) {
            result = ((IVideoParams) mCommunityUploadItemSingles[0].getMediaParams()).getCreationTime();
        } else if (mCommunityUploadItemSingles[0].getMediaParams() instanceof IImageParams) {
            result = ((IImageParams) mCommunityUploadItemSingles[0].getMediaParams()).getCreationTime();
        } else {
            result = ((IProjectParams) mCommunityUploadItemSingles[0].getMediaParams()).getVideoParamsList().get(0).getCreationTime();
        }

        return result;
    }

    /**
     * For Original, the key is chosen by testing whether that item's target file is JPEG or PNG;
     * Cover is the only type whose key comes from mCover rather than the upload keys.
     */
    public String getUploadUrl(ExportItem.Type type) {
        switch (type) {
            case Original:
                String imgOrVideo;
                if (FrameworksSystemUtils.isJpegOrPng(getUploadItemSingle(type).getTargetPath())) {
                    imgOrVideo = mUploadItem.uploadKeys.origin_image;
                } else {
                    imgOrVideo = mUploadItem.uploadKeys.origin_video;
                }
                return imgOrVideo;
            case VideoFrame:
                return mUploadItem.uploadKeys.video_preview;
            case Cover:
                return mCover.key;
            case PanoSquareThumb:
                return mUploadItem.uploadKeys.thumb2d_image;
            case PanoCircleThumb:
                return mUploadItem.uploadKeys.ball_image;
            case PlanarSquareThumb:
                return mUploadItem.uploadKeys.star_image;
        }
        sLogger.e("ShareItem dose not match any type");
        return null;
    }
}
