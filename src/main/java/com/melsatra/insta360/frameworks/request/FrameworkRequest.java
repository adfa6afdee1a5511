/*
 * Static entry points that obtain the Retrofit service declared in FrameworkRequestService from
 * ApiFactory.getInstaOpenApi and forward each call to it, returning the service's RxJava
 * Observable to the caller to subscribe to.
 */
package com.melsatra.insta360.frameworks.request;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import io.reactivex.Observable;

public class FrameworkRequest {

    public static Observable<InstaApiResult> recordAppLaunch(
            String app, String serial, String firmwareVersion, String appVersion, String phoneUuid, String phoneModel,
            String phoneOs) {
        // Arguments are passed by position, so their order must match the parameter order of
        // FrameworkRequestService.recordAppLaunch.
        return ApiFactory.getInstaOpenApi(FrameworkRequestService.class).recordAppLaunch(
                app, serial, firmwareVersion, appVersion, phoneUuid, phoneModel, phoneOs);
    }

    public static Observable<InstaApiResult> collect(JSONObject json) {
        return ApiFactory.getInstaOpenApi(FrameworkRequestService.class).collect(json);
    }

    public static Observable<InstaApiResult> recordCaptureItems(JSONObject jObj) {
        return ApiFactory.getInstaOpenApi(FrameworkRequestService.class).recordCaptureItems(jObj);
    }
}
