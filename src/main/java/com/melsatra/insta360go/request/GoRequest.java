/*
 * Each request is built on the service interface obtained from ApiFactory, passing the app name
 * plus, where the endpoint takes them, the app version code, the current language abbreviation, or
 * the caller's serial and country.
 */
package com.melsatra.insta360go.request;

import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import io.reactivex.Observable;

/**
 * The app's web requests; nothing is sent until the returned Observable is subscribed.
 */
public class GoRequest {

    /**
     * Sent as the app parameter to every endpoint except getLocation, which takes no arguments.
     */
    public static final String APP = "go";

    /**
     * Asks ApiFactory for the service on each request instead of keeping it in a field.
     */
    private static GoRequestService service() {
        return ApiFactory.getInstaOpenApi(GoRequestService.class);
    }

    public static Observable<InstaApiResult> checkAppUpgrade() {
        return service().checkAppUpgrade(APP, FrameworksSystemUtils.getAppVersionCode());
    }

    public static Observable<InstaApiResult> updateBleRemoteFirmware() {
        return service().updateBleRemoteFirmware(APP);
    }

    public static Observable<InstaApiResult> updateSplash(String serial, String country) {
        return service().updateSplash(APP, serial, country);
    }

    public static Observable<InstaApiResult> updateWebPages() {
        // The language is read when this method runs, not on subscription, so a language change in
        // between does not reach the request.
        return service().updateWebPages(APP, LanguageManager.getInstance().getCurrentLanguageAbbreviation());
    }

    public static Observable<InstaApiResult> updateTranslation() {
        return service().updateTranslation(APP, LanguageManager.getInstance().getCurrentLanguageAbbreviation());
    }

    public static Observable<InstaApiResult> getLocation() {
        return service().getLocation();
    }
}
