package com.melsatra.insta360.message.data;

import com.melsatra.insta360.message.bean.ProfileData;
import com.melsatra.insta360.message.bean.ResponseResult;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The web-server calls of the message module.
 */
public interface MessageHttpApi {

    @GET("/account/v1/getProfile")
    Observable<ResponseResult<ProfileData>> getProfile(@Query("user_id") int userId);
}
