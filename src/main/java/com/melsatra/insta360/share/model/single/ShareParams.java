/*
 * Gathers everything one share operation needs: the work, titles, GPS data, upload storage and
 * keys, cover, the array of share items and flags describing input, output and upload targets.
 * getShareItemSingle finds an item by type. getUploadUrl maps each type to the matching upload
 * key, using the Original item's target path to pick image or video. isNeedUploadToInstaServer
 * checks whether any item requests upload. clone gives a shallow copy, and ShareStep names the
 * stages held in mShareStep.
 */
package com.melsatra.insta360.share.model.single;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.network.result.struct.ApiCover;
import com.melsatra.insta360.share.model.network.upload.UploadItem;
import com.melsatra.insta360.share.model.network.upload.UploadStorage;
import com.melsatra.insta360.share.model.target.ShareTarget;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class ShareParams implements Serializable, Cloneable {
    private static Logger sLogger = Logger.getLogger(ShareParams.class);

    public IWork mWork;

    public String mTitle;
    public List<IShareDependency.GPSData> mGPSData;
    public UploadStorage mUploadStorage;
    public UploadItem mUploadItem;
    public ApiCover mCover;
    /**
     * Looked up by type; when two items share a type, only the first one is ever returned.
     */
    public ShareItem[] mShareItemSingles;
    public ShareStep mShareStep;

    public int mExportIndex;
    public int mUploadIndex;

    public String mTitle_cn;
    public String mTitle_en;
    public String mUrl;
    public String mThumbnailPath;
    public String mThumbnailUrl;
    public boolean mIsPublic;

    public int[] mCoverShape;
    public ShareTarget.ShareWay mShareWay;
    public boolean mUploadToInstaServerOptionalAndFail;
    public boolean mIsUploadToInstaServerOptional;
    public boolean mIsUploadToThirdServer;
    public boolean mIsOutputAsPano;
    public boolean mIsOutputAsPhoto;
    public boolean mIsInputAsPano;
    public boolean mIsInputAsPhoto;
    public boolean mIsCustomizeCover;
    public boolean mNeedUIExportToUpload;
    public String mNameForAnalytics;

    /**
     * Shallow copy: arrays, lists and other objects are shared with the source, so changing
     * mShareItemSingles or its items through the copy also changes the original. The catch cannot
     * trigger because the class implements Cloneable.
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
     * Linear scan returning the first item whose type matches. It logs and returns null when the
     * array is null, and returns plain null when nothing matches.
     */
    public ShareItem getShareItemSingle(ShareItem.Type type) {
        if (mShareItemSingles == null) {
            sLogger.e("ShareItemSingles is null!");
            return null;
        }
        for (ShareItem shareItem : mShareItemSingles) {
            if (shareItem.getType() == type) {
                return shareItem;
            }
        }
        return null;
    }

    /**
     * Callers must have mUploadItem set for every type except Cover, which reads mCover instead.
     */
    public String getUploadUrl(ShareItem.Type type) {
        switch (type) {
            case Original:
                // Requires an Original item in mShareItemSingles, otherwise the lookup returns
                // null and this throws. A target path that isJpegOrPng accepts yields the image
                // key, and anything else yields the video key.
                if (FrameworksSystemUtils.isJpegOrPng(getShareItemSingle(type).getShareItemParams().mTargetPath)) {
                    return mUploadItem.uploadKeys.origin_image;
                } else {
                    return mUploadItem.uploadKeys.origin_video;
                }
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
            // Types not listed above log an error and yield null.
            default:
                sLogger.e("ShareItem dose not match any type");
                return null;
        }
    }

    /**
     * Returns true at the first item with mNeedUpload set and false for an empty array. Unlike
     * getShareItemSingle, there is no null check on the array.
     */
    public boolean isNeedUploadToInstaServer() {
        for (int index = 0; index < mShareItemSingles.length; index++){
            if (mShareItemSingles[index].getShareItemParams().mNeedUpload){
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Arrays are printed with Arrays.toString so their contents appear instead of an identity
        // hash.
        return "ShareParams{" +
                "mWork=" + mWork +
                ", mTitle='" + mTitle + '\'' +
                ", mGPSData=" + mGPSData +
                ", mUploadStorage=" + mUploadStorage +
                ", mUploadItem=" + mUploadItem +
                ", mCover=" + mCover +
                ", mShareItemSingles=" + Arrays.toString(mShareItemSingles) +
                ", mShareStep=" + mShareStep +
                ", mExportIndex=" + mExportIndex +
                ", mUploadIndex=" + mUploadIndex +
                ", mTitle_cn='" + mTitle_cn + '\'' +
                ", mTitle_en='" + mTitle_en + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mThumbnailPath='" + mThumbnailPath + '\'' +
                ", mThumbnailUrl='" + mThumbnailUrl + '\'' +
                ", mIsPublic=" + mIsPublic +
                ", mCoverShape=" + Arrays.toString(mCoverShape) +
                ", mShareWay=" + mShareWay +
                ", mUploadToInstaServerOptionalAndFail=" + mUploadToInstaServerOptionalAndFail +
                ", mIsUploadToInstaServerOptional=" + mIsUploadToInstaServerOptional +
                ", mIsUploadToThirdServer=" + mIsUploadToThirdServer +
                ", mIsOutputAsPano=" + mIsOutputAsPano +
                ", mIsOutputAsPhoto=" + mIsOutputAsPhoto +
                ", mIsInputAsPano=" + mIsInputAsPano +
                ", mIsInputAsPhoto=" + mIsInputAsPhoto +
                ", mIsCustomizeCover=" + mIsCustomizeCover +
                ", mNeedUIExportToUpload=" + mNeedUIExportToUpload +
                ", mNameForAnalytics='" + mNameForAnalytics + '\'' +
                '}';
    }

    /**
     * Values held in mShareStep; nothing in this class reads or advances it.
     */
    public enum ShareStep {TO_REQUEST_UPLOAD_KEY, TO_CHECK_ALIYUN_SERVER, TO_EXPORT, TO_UPLOAD, TO_CREATE_POST, TO_CONVERT_FORMAT, TO_SHARE}
}
