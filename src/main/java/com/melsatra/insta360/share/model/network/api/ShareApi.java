/*
 * Builds request bodies for the share service and passes them to Retrofit proxies of ShareHttpApi
 * obtained from ApiFactory. Each call returns an RxJava Observable, so no request runs until the
 * caller subscribes. The two service-agreement calls go through ApiFactory.getInstaApi, and both
 * put the app name from the frameworks config into their body. Tag lookup, upload-key generation
 * and post creation go through getInstaOpenApi instead.
 */
package com.melsatra.insta360.share.model.network.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;
import com.melsatra.insta360.share.model.network.result.struct.ApiSharePost;

import io.reactivex.Observable;

public class ShareApi {

    public static Observable upgradeServiceAgreement() {
        JSONObject json = new JSONObject();
        json.put("app", FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest());
        return ApiFactory.getInstaApi(ShareHttpApi.class).upgradeServiceAgreement(json);
    }

    /**
     * The serial and timestamp are put into the body exactly as given, next to the app name;
     * nothing here checks them.
     */
    public static Observable recordServiceAgreement(String serial, long timestamp) {
        JSONObject json = new JSONObject();
        json.put("app", FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest());
        json.put("timestamp", timestamp);
        json.put("serial", serial);
        return ApiFactory.getInstaApi(ShareHttpApi.class).recoredServiceAgreement(json);
    }

    public static Observable<InstaApiResult> getRecommendTags() {
        return ApiFactory.getInstaOpenApi(ShareHttpApi.class).getRecommendTags();
    }

    /**
     * Sends {"md5":[...]} in the given order, so {"a1","b2"} becomes {"md5":["a1","b2"]}. An empty
     * array sends an empty list, and a null array throws in the loop before any request is built.
     */
    public static Observable<InstaApiResult> generateUploadKey(String[] md5) {
        ShareHttpApi instaOpenApi = ApiFactory.getInstaOpenApi(ShareHttpApi.class);
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        for (String s : md5) {
            jsonArray.add(s);
        }

        jsonObject.put("md5", jsonArray);
        // The Content-Type value is passed explicitly and becomes the request header for this
        // call.
        return instaOpenApi.generateUploadKey("application/json;charset=UTF-8", jsonObject);
    }

    public static Observable<InstaApiResult> createPost(ApiSharePost apiSharePost) {
        return ApiFactory.getInstaOpenApi(ShareHttpApi.class).createPost(ApiSharePost.toJson(apiSharePost));
    }

    public static Observable<InstaApiResult> getSearchTags(String val, int size) {
        return ApiFactory.getInstaOpenApi(ShareHttpApi.class).getSearchTags(val, size);
    }
}
