/*
 * Retrofit interface for three POST endpoints: one form-encoded launch record, and two that send a
 * fastjson JSONObject as the request body; each returns an Observable of InstaApiResult.
 */
package com.melsatra.insta360.frameworks.request;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FrameworkRequestService {

    /**
     * FormUrlEncoded is needed for the Field parameters; each becomes one key=value pair of the
     * request body, under the field name written in its annotation.
     */
    @FormUrlEncoded
    @POST("/app/v1/common/launch/record")
    Observable<InstaApiResult> recordAppLaunch(
            @Field("app") String app,
            @Field("serial") String serial,
            @Field("firmware_version") String firmwareVersion,
            @Field("app_verison") String appVersion,
            @Field("phone_uuid") String phoneUuid,
            @Field("phone_model") String phoneModel,
            @Field("phone_os") String phoneOs);

    /**
     * The Body object is turned into the request body by the converter registered on the Retrofit
     * instance.
     */
    @POST("/data_collection/v1/collect")
    Observable<InstaApiResult> collect(@Body JSONObject json);

    @POST("/app/v1/common/record/uploadCaptureItems")
    Observable<InstaApiResult> recordCaptureItems(@Body JSONObject jObj);
}
