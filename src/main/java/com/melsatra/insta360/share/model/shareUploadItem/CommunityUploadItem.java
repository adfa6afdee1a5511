/*
 * Wraps one exported file for upload and keeps the position a later upload should continue from.
 * Queries for the path, size, type and media parameters pass straight through to the wrapped
 * ExportItem. buildUploadParams joins the export path, the credentials and bucket from
 * UploadStorage, and the stored next position into a fresh UploadParams. Set the next position
 * before building the params; otherwise it stays at 0.
 */
package com.melsatra.insta360.share.model.shareUploadItem;

import com.melsatra.insta360.frameworks.model.manager.params.UploadParams;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.share.model.network.upload.UploadStorage;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;

public class CommunityUploadItem {

    private ExportItem mExportItem;
    public boolean mNeedUpload;
    /**
     * Starts at 0 until it is set, and is read when buildUploadParams runs, so later changes do
     * not reach params that were already built.
     */
    private long mUploadNextPosition;

    public CommunityUploadItem(ExportItem exportItem) {
        mExportItem = exportItem;
    }

    public long getUploadNextPosition() {
        return mUploadNextPosition;
    }

    public void setUploadNextPosition(long uploadNextPosition) {
        mUploadNextPosition = uploadNextPosition;
    }

    /**
     * Builds a new object on each call; uploadStorage must be non-null, since every one of its
     * fields is read.
     */
    public UploadParams buildUploadParams(UploadStorage uploadStorage, String uploadUrl, long estimatedSize) {
        UploadParams uploadParams = new UploadParams();
        uploadParams.mFilePath = mExportItem.getTargetPath();
        uploadParams.mRegion = uploadStorage.region;
        uploadParams.mAppKey = uploadStorage.appKey;
        uploadParams.mSecretKey = uploadStorage.secretKey;
        uploadParams.mBucket = uploadStorage.bucket;
        uploadParams.mSecurityToken = uploadStorage.securityToken;
        uploadParams.mNextPosition = getUploadNextPosition();
        uploadParams.mEstimatedSize = estimatedSize;
        uploadParams.mUploadUrl = uploadUrl;
        return uploadParams;
    }

    public String getTargetPath() {
        return mExportItem.getTargetPath();
    }

    public int getWidth() {
        return mExportItem.getWidth();
    }

    public int getHeight() {
        return mExportItem.getHeight();
    }

    public ExportItem getExportItem() {
        return mExportItem;
    }

    public ExportItem.Type getType() {
        return mExportItem.getType();
    }

    public IMediaParams getMediaParams() {
        return mExportItem.getMediaParams();
    }

}
