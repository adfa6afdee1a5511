/*
 * Carries the state of one share job (the works being shared, title, upload storage and item,
 * cover, per-target share items and current step) and answers which upload key belongs to each
 * kind of share item. getUploadUrl reads mUploadItem, mCover and the matching entry in
 * mShareItemSingles, so those must be filled in before it is called. Because the class implements
 * Serializable, every non-transient field's type must also be serializable for the object to be
 * written out. clone gives a shallow copy whose lists, arrays and referenced objects are shared
 * with the source.
 */
package com.melsatra.insta360.share.model.single;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.network.result.struct.ApiCover;
import com.melsatra.insta360.share.model.network.upload.UploadItem;
import com.melsatra.insta360.share.model.network.upload.UploadStorage;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class ShareSimpleParams implements Serializable, Cloneable {
    private static Logger sLogger = Logger.getLogger(ShareSimpleParams.class);

    public List<IWork> mWorkList;
    public String mTitle;
    public UploadStorage mUploadStorage;
    public UploadItem mUploadItem;
    public ApiCover mCover;
    /**
     * Looked up by ShareItem.Type in getShareItemSingle; when two entries share a type, only the
     * first is ever returned.
     */
    public ShareItem[] mShareItemSingles;
    public ShareStep mShareStep;
    public int mUploadIndex;
    public String mUrl;
    public String mThumbnailPath;
    public String mThumbnailUrl;
    public int[] mCoverShape;
    public boolean mIsOutputAsPano;
    public boolean mIsOutputAsPhoto;
    public boolean mIsInputAsPano;
    public boolean mIsInputAsPhoto;
    public boolean mIsCustomizeCover;

    /**
     * Object.clone copies field references only, so changing the contents of mShareItemSingles or
     * mWorkList through the clone also changes the source object.
     */
    @Override
    public ShareSimpleParams clone() {
        try {
            return (ShareSimpleParams) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Linear scan in array order, returning the first item whose type equals the argument; null
     * comes back both when the array is unset (logged) and when no item matches (not logged).
     */
    public ShareItem getShareItemSingle(ShareItem.Type type) {
        if (mShareItemSingles != null) {
            for (ShareItem shareItemSingle : mShareItemSingles) {
                if (shareItemSingle.getType() == type) {
                    return shareItemSingle;
                }
            }
        } else {
            sLogger.e("ShareItemSingles is null!");
        }
        return null;
    }

    /**
     * Maps a share item type to its upload key; for example a Cover item returns mCover.key, while
     * a PanoCircleThumb item returns uploadKeys.ball_image. Types without a case fall out of the
     * switch, log an error and yield null.
     */
    public String getUploadUrl(ShareItem.Type type) {
        switch (type) {
            // Needs an Original entry in mShareItemSingles, since the lookup result is
            // dereferenced directly; a target path accepted by isJpegOrPng selects origin_image,
            // and any other path selects origin_video.
            case Original: {
                // images and videos are uploaded under different keys
                if (FrameworksSystemUtils.isJpegOrPng(getShareItemSingle(type).getShareItemParams().mTargetPath)) {
                    return mUploadItem.uploadKeys.origin_image;
                } else {
                    return mUploadItem.uploadKeys.origin_video;
                }
            }
            case VideoFrame: {
                return mUploadItem.uploadKeys.video_preview;
            }
            case Cover: {
                return mCover.key;
            }
            case PanoSquareThumb: {
                return mUploadItem.uploadKeys.thumb2d_image;
            }
            case PanoCircleThumb: {
                return mUploadItem.uploadKeys.ball_image;
            }
            case PlanarSquareThumb: {
                return mUploadItem.uploadKeys.star_image;
            }
        }
        sLogger.e("ShareItem dose not match any type");
        return null;
    }

    /**
     * Returns true as soon as any item has mNeedUpload set, and false for an empty array; unlike
     * getShareItemSingle, this reads mShareItemSingles without a null check, so the array must be
     * set first.
     */
    public boolean isNeedUploadToInstaServer() {
        for (int i = 0; i < mShareItemSingles.length; i++) {
            if (mShareItemSingles[i].getShareItemParams().mNeedUpload) {
                return true;
            }
        }
        return false;
    }

    /**
     * Arrays are printed with Arrays.toString so that their elements appear instead of the array's
     * identity string.
     */
    @Override
    public String toString() {
        return "ShareSimpleParams{" +
                "mWorkList=" + mWorkList +
                ", mTitle='" + mTitle + '\'' +
                ", mUploadStorage=" + mUploadStorage +
                ", mUploadItem=" + mUploadItem +
                ", mCover=" + mCover +
                ", mShareItemSingles=" + Arrays.toString(mShareItemSingles) +
                ", mShareStep=" + mShareStep +
                ", mUploadIndex=" + mUploadIndex +
                ", mUrl='" + mUrl + '\'' +
                ", mThumbnailPath='" + mThumbnailPath + '\'' +
                ", mThumbnailUrl='" + mThumbnailUrl + '\'' +
                ", mCoverShape=" + Arrays.toString(mCoverShape) +
                ", mIsOutputAsPano=" + mIsOutputAsPano +
                ", mIsOutputAsPhoto=" + mIsOutputAsPhoto +
                ", mIsInputAsPano=" + mIsInputAsPano +
                ", mIsInputAsPhoto=" + mIsInputAsPhoto +
                ", mIsCustomizeCover=" + mIsCustomizeCover +
                '}';
    }

    /**
     * Possible values of mShareStep; nothing in this class reads or advances the field.
     */
    public enum ShareStep {
        TO_REQUEST_UPLOAD_KEY,
        TO_CHECK_ALIYUN_SERVER,
        TO_UPLOAD,
        TO_CREATE_POST
    }
}
