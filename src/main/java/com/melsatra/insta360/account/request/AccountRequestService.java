/*
 * Declares the Retrofit endpoints of the account and captcha service; each method maps to one HTTP
 * call whose parsed body arrives as an InstaApiResult through an RxJava Observable, and with
 * Retrofit's RxJava adapter the request runs only when that Observable is subscribed. Form-encoded
 * POSTs carry their arguments as body fields, while GETs carry them as query parameters. The
 * signup and signin paths begin with a slash, so Retrofit resolves them against the host root,
 * while the other paths resolve against the base URL's own path.
 */
package com.melsatra.insta360.account.request;

import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AccountRequestService {
    @FormUrlEncoded
    @POST("/account/v1/signup")
    Observable<InstaApiResult> signup(@Field("username") String username,
                                      @Field("password") String password,
                                      @Field("source") String source);

    @FormUrlEncoded
    @POST("/account/v1/signin")
    Observable<InstaApiResult> signin(@Field("username") String username,
                                      @Field("password") String password);

    /**
     * Not form-encoded: the only data sent is the user token, placed in the X-User-Token header
     * rather than the body.
     */
    @POST("account/v1/signout")
    Observable<InstaApiResult> signout(@Header("X-User-Token") String token);

    @GET("account/v1/checkType")
    Observable<InstaApiResult> checkType(@Query("username") String username);

    @GET("account/v1/refreshToken")
    Observable<InstaApiResult> refreshToken(@Query("password_tag") String password_tag);

    /**
     * Sends no parameters or headers of its own.
     */
    @GET("account/v1/checkToken")
    Observable<InstaApiResult> checkToken();

    @FormUrlEncoded
    @POST("account/v1/bind/signin")
    Observable<InstaApiResult> bindSignIn(@Field("platform") String platform,
                                          @Field("token") String token,
                                          @Field("user_data") String user_data);

    /**
     * Every argument becomes a form field, including password and avatar; Retrofit leaves out any
     * field whose value is null.
     */
    @FormUrlEncoded
    @POST("account/v1/bind/doBind")
    Observable<InstaApiResult> doBind(@Field("platform") String platform,
                                      @Field("token") String token,
                                      @Field("bind_name") String bind_name,
                                      @Field("username") String username,
                                      @Field("source") String source,
                                      @Field("password") String password,
                                      @Field("avatar") String avatar);

    /**
     * Sits under auth/ rather than account/, yet resolves against the same base URL as the account
     * calls.
     */
    @FormUrlEncoded
    @POST("auth/v1/captcha/send")
    Observable<InstaApiResult> sendCaptcha(@Field("email") String email,
                                           @Field("type") String type);

    @FormUrlEncoded
    @POST("account/v1/resetPassword")
    Observable<InstaApiResult> resetPassword(@Field("username") String username,
                                             @Field("password") String password,
                                             @Field("captcha") String captcha);

    @GET("user/v1/checkLocation")
    Observable<InstaApiResult> getMainlandInfo();

    @GET("user/account/checkSignupDeviceSerial")
    Observable<InstaApiResult> checkSerial(@Query("device_serial") String device_serial);
}
