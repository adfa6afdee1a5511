package com.melsatra.insta360.share.model.network.upload;

import com.alibaba.fastjson.JSONObject;

/**
 * One work of the upload-key reply: its md5, the server's identifier, whether the server already
 * holds the file, and the keys to upload to.
 */
public class UploadItem {

    public String md5;
    public String identifier;
    public boolean exist;
    public UploadKeys uploadKeys;

    public static UploadItem getUploadItem(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        UploadItem item = new UploadItem();
        item.md5 = obj.getString("md5");
        item.identifier = obj.getString("identifier");
        item.exist = obj.getBooleanValue("exist");
        item.uploadKeys = UploadKeys.getUploadKeys(obj.getJSONObject("keys"));
        return item;
    }
}
