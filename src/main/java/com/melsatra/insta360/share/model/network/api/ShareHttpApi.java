/*
 * Declares the Retrofit endpoints of the share service, each returning an Observable of
 * InstaApiResult. ShareApi builds the JSON bodies and query values that these methods receive.
 */
package com.melsatra.insta360.share.model.network.api;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ShareHttpApi {

    @POST("dev/v1/webPage/getLatestServiceAgreement")
    Observable<InstaApiResult> upgradeServiceAgreement(@Body JSONObject obj);

    @POST("dev/v1/webPage/recordServiceAgreement")
    Observable<InstaApiResult> recoredServiceAgreement(@Body JSONObject obj);

    @GET("share/v1/meta/getRecommendTags")
    Observable<InstaApiResult> getRecommendTags();

    @GET("share/v1/tag/search")
    Observable<InstaApiResult> getSearchTags(@Query("value") String value, @Query("size") int size);

    @POST("share/v1/creation/generateUploadKey")
    Observable<InstaApiResult> generateUploadKey(@Header("Content-Type") String content, @Body JSONObject obj);

    /**
     * The leading slash makes Retrofit resolve this path from the host root instead of appending
     * it to the base URL's path, unlike the other endpoints here.
     */
    @POST("/share/v1/create")
    Observable<InstaApiResult> createPost(@Body JSONObject obj);
}
