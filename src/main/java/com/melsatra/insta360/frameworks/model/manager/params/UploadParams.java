package com.melsatra.insta360.frameworks.model.manager.params;

/**
 * What UploadManager sends: the file, the object-storage account it goes to (region, keys, bucket,
 * security token), the object key (mUploadUrl) and, for appends, where to go on and how much to
 * send per append.
 */
public class UploadParams {

    public String mFilePath;

    public String mRegion;

    public String mAppKey;

    public String mSecretKey;

    public String mBucket;

    public String mSecurityToken;

    /**
     * Offset in the file (and in the stored object) the next append starts at.
     */
    public long mNextPosition;

    public long mEstimatedSize;

    /**
     * The object key the file is stored under.
     */
    public String mUploadUrl;

    /**
     * Bytes sent by one append.
     */
    public long mUploadSizePerTime;
}
