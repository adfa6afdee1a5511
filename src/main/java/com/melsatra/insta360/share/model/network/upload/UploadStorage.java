package com.melsatra.insta360.share.model.network.upload;

import com.alibaba.fastjson.JSONObject;

/**
 * Where uploads go (object storage region and bucket) and the temporary credentials to use, from
 * the "storage" object of the upload-key reply.
 */
public class UploadStorage {

    public String region;
    public String appKey;
    public String secretKey;
    public String bucket;
    public String securityToken;
    public String storageName;

    public static UploadStorage getUploadStorage(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        UploadStorage storage = new UploadStorage();
        storage.region = obj.getString("region");
        storage.appKey = obj.getString("app_key");
        storage.secretKey = obj.getString("secret_key");
        storage.bucket = obj.getString("bucket");
        storage.securityToken = obj.getString("security_token");
        storage.storageName = obj.getString("name");
        return storage;
    }
}
