/*
 * Glide model whose source params, single or list, and export params are either fixed at
 * construction or fetched from callbacks on every getter call. Its identity, used for equals,
 * hashCode and the disk cache key, is the identify string given to a callback constructor, and
 * otherwise an MD5 of the identical keys of the fixed params. The work-thumbnail flag starts false
 * and is set separately.
 */
package com.melsatra.insta360.frameworks.export.glide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.MD5Util;

import java.security.MessageDigest;
import java.util.List;

public class SimpleGlideExportable implements IGlideExportable {

    private boolean mIsUseWorkThumbnail;

    private String mIdentify;
    private IMediaParams mMediaParams;
    private IGetMediaParamsCallback mGetMediaParamsCallback;
    private List<IVideoParams> mVideoParamsList;
    private IGetVideoParamsListCallback mGetVideoParamsListCallback;
    private IExportImageParams mExportImageParams;
    private IGetExportImageParamsCallback mGetExportImageParamsCallback;

    /**
     * Fixed single-params source; the identity is derived from it and the export params.
     */
    public SimpleGlideExportable(@NonNull IMediaParams mediaParams, IExportImageParams exportImageParams) {
        mMediaParams = mediaParams;
        mExportImageParams = exportImageParams;

        mIsUseWorkThumbnail = false;
    }

    public SimpleGlideExportable(@NonNull List<IVideoParams> videoParamsList, IExportImageParams exportImageParams) {
        mVideoParamsList = videoParamsList;
        mExportImageParams = exportImageParams;

        mIsUseWorkThumbnail = false;
    }

    /**
     * The identify string is the identity as given; params returned by the callbacks never affect
     * it.
     */
    public SimpleGlideExportable(String identify, @NonNull IGetMediaParamsCallback callback, IGetExportImageParamsCallback getExportImageParamsCallback) {
        mIdentify = identify;
        mGetMediaParamsCallback = callback;
        mGetExportImageParamsCallback = getExportImageParamsCallback;

        mIsUseWorkThumbnail = false;
    }

    public SimpleGlideExportable(String identify, @NonNull IGetVideoParamsListCallback callback, IGetExportImageParamsCallback getExportImageParamsCallback) {
        mIdentify = identify;
        mGetVideoParamsListCallback = callback;
        mGetExportImageParamsCallback = getExportImageParamsCallback;

        mIsUseWorkThumbnail = false;
    }

    @Override
    public IMediaParams getMediaParams() {
        // A set callback wins over the field and is asked again on each call, so a caller that
        // calls this several times, as the loader does, may get different objects.
        if (null != mGetMediaParamsCallback) {
            return mGetMediaParamsCallback.getMediaParams();
        }
        return mMediaParams;
    }

    @Override
    public List<IVideoParams> getVideoParamsList() {
        if (null != mGetVideoParamsListCallback) {
            return mGetVideoParamsListCallback.getVideoParamsList();
        }
        return mVideoParamsList;
    }

    @Override
    public IExportImageParams getExportImageParams() {
        if (null != mGetExportImageParamsCallback) {
            return mGetExportImageParamsCallback.getExportImageParams();
        }
        return mExportImageParams;
    }

    @Override
    public boolean isUseWorkThumbnail() {
        return mIsUseWorkThumbnail;
    }

    @Override
    public void setUseWorkThumbnail(boolean useThumbnail) {
        mIsUseWorkThumbnail = useThumbnail;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Uses the platform default charset for the identity bytes.
        messageDigest.update(getIdentify().getBytes());
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Equality is by identity string only, so two instances with the same params but different
        // work-thumbnail flags are equal.
        if (null == obj || !(obj instanceof SimpleGlideExportable)) {
            return false;
        } else {
            return getIdentify().equals(((SimpleGlideExportable) obj).getIdentify());
        }
    }

    @Override
    public int hashCode() {
        // Without an identify string, the identity and its MD5 are rebuilt on each call.
        return getIdentify().hashCode();
    }

    private String getIdentify() {
        if (null != mIdentify) {
            return mIdentify;
        }

        // MD5 of the identical keys of all params
        StringBuilder sb = new StringBuilder();
        if (null != mMediaParams) {
            // Media params that are neither video nor image add nothing.
            if (mMediaParams instanceof IVideoParams) {
                sb.append(((IVideoParams) mMediaParams).getIdenticalKey());
            } else if (mMediaParams instanceof IImageParams) {
                sb.append(((IImageParams) mMediaParams).getIdenticalKey());
            }
        }
        if (null != mVideoParamsList) {
            // List keys are appended in order, so [A, B] and [B, A] give different identities.
            for (int i = 0; i < mVideoParamsList.size(); i++) {
                sb.append(mVideoParamsList.get(i).getIdenticalKey());
            }
        }
        if (null != mExportImageParams) {
            // The export target is part of the identity, so the same source exported with
            // different image params gets a separate cache entry.
            sb.append(mExportImageParams.getIdenticalKey());
        }
        return MD5Util.getMD5String(sb.toString());
    }

    public interface IGetMediaParamsCallback {
        IMediaParams getMediaParams();
    }

    public interface IGetVideoParamsListCallback {
        List<IVideoParams> getVideoParamsList();
    }

    public interface IGetExportImageParamsCallback {
        IExportImageParams getExportImageParams();
    }

}
