/*
 * Retrofit interface for three camera endpoints, each returning an RxJava Observable of
 * InstaApiResult, with the serial sent by path, form field or query.
 */
package com.melsatra.insta360go.camera.request;

import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GoCameraRequestService {

    @GET("/app/v1/common/upgrade/{sn}")
    Observable<InstaApiResult> upgradeFirmware(@Path("sn") String sn);

    @FormUrlEncoded
    @POST("/device/v1/common/activate")
    Observable<InstaApiResult> activate(@Field("serial") String sn, @Field("device_type") String type);

    @GET("/device/v1/common/isActivated")
    Observable<InstaApiResult> isActivate(@Query("serial") String sn);


}
