/*
 * parseData turns the upload-key reply into storage settings, a list of upload items and a cover.
 */
package com.melsatra.insta360.share.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;
import com.melsatra.insta360.share.model.network.result.struct.ApiCover;
import com.melsatra.insta360.share.model.network.upload.UploadItem;
import com.melsatra.insta360.share.model.network.upload.UploadStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of share/v1/creation/generateUploadKey: {"storage": {...}, "items": [...], "cover": {...}},
 * one item per md5 asked for, in order.
 */
public class GenerateUploadKeyResultData extends BaseApiResultData {

    public UploadStorage storage;
    /**
     * Never null after parsing: it is an empty list when "items" is absent.
     */
    public List<UploadItem> uploadItems;
    public ApiCover cover;

    public GenerateUploadKeyResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // A missing "storage" or "cover" object leaves that field null, since the struct factories
        // return null for null input.
        storage = UploadStorage.getUploadStorage(data.getJSONObject("storage"));
        uploadItems = new ArrayList<>();
        JSONArray items = data.getJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // A null element adds a null entry instead of being skipped, so indexes stay as in
                // the reply.
                uploadItems.add(UploadItem.getUploadItem(items.getJSONObject(i)));
            }
        }
        cover = ApiCover.getApiCover(data.getJSONObject("cover"));
    }
}
