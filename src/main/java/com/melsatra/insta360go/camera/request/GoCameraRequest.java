/*
 * Static helpers that ask ApiFactory for a GoCameraRequestService on every call and return its
 * Observable unchanged, so the network request only runs once a caller subscribes.
 */
package com.melsatra.insta360go.camera.request;

import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import io.reactivex.Observable;

public class GoCameraRequest {

    public static Observable<InstaApiResult> activate(String sn, String type) {
        return ApiFactory.getInstaOpenApi(GoCameraRequestService.class)
                .activate(sn, type);
    }

    public static Observable<InstaApiResult> isActivate(String sn) {
        return ApiFactory.getInstaOpenApi(GoCameraRequestService.class)
                .isActivate(sn);
    }

    /**
     * The serial number becomes a path segment of the upgrade URL here, unlike the other two
     * calls.
     */
    public static Observable<InstaApiResult> upgradeFirmware(String sn) {
        return ApiFactory.getInstaOpenApi(GoCameraRequestService.class)
                .upgradeFirmware(sn);
    }

}
