/*
 * Declares the Retrofit GET endpoints of the app's common service, each returning an RxJava
 * Observable of InstaApiResult. Retrofit builds the request from the path and turns each @Query
 * argument into a URL query parameter; nothing is sent until the returned Observable is subscribed
 * to.
 */
package com.melsatra.insta360go.request;

import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The app's own web requests (app and BLE-remote upgrades, splash, web pages, translations,
 * location).
 */
public interface GoRequestService {

    /**
     * The int versionCode is sent as its decimal text under version_code.
     */
    @GET("/app/v1/common/upgrade/app")
    Observable<InstaApiResult> checkAppUpgrade(@Query("app") String app, @Query("version_code") int versionCode);

    @GET("/app/v1/common/upgrade/bleRemote")
    Observable<InstaApiResult> updateBleRemoteFirmware(@Query("app") String app);

    @GET("/app/v1/common/splash")
    Observable<InstaApiResult> updateSplash(@Query("app") String app, @Query("serial") String serial, @Query("country") String country);

    @GET("/app/v1/common/webPages")
    Observable<InstaApiResult> updateWebPages(@Query("app") String app, @Query("language") String language);

    @GET("/app/v1/common/translation")
    Observable<InstaApiResult> updateTranslation(@Query("app") String app, @Query("language") String language);

    /**
     * Takes no parameters, so the server decides the location from the request alone.
     */
    @GET("/app/v1/common/location")
    Observable<InstaApiResult> getLocation();
}
