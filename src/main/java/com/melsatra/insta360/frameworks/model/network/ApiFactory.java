/*
 * Hands out one Retrofit proxy per service interface, cached in sServices. All proxies are created
 * from one shared Retrofit whose client carries the encryption interceptor and whose base URL is
 * the open API host.
 */
package com.melsatra.insta360.frameworks.model.network;

import com.melsatra.insta360.frameworks.model.network.interceptor.EnableEncryptInterceptor;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

/**
 * Retrofit services of the web server, one instance per service interface. Bodies are read with
 * fastjson into InstaApiResult.
 */
public class ApiFactory {

    private static final String INSTA_OPEN_API_HOST = "openapi.example";
    private static final String INSTA_OPEN_API_URL = "https://" + INSTA_OPEN_API_HOST + "/";

    private static final Map<Class<?>, Object> sServices = new HashMap<>();
    private static Retrofit sRetrofit;

    public static synchronized <T> T getInstaOpenApi(Class<T> service) {
        Object api = sServices.get(service);
        if (api == null) {
            // Built on the first request only; the class lock of this synchronized method keeps it
            // single.
            if (sRetrofit == null) {
                sRetrofit = FrameworksRetrofitFactory.build(
                        FrameworksRetrofitFactory.getInstaApiClient(INSTA_OPEN_API_HOST, new EnableEncryptInterceptor()),
                        INSTA_OPEN_API_URL, FastJsonConverterFactory.create());
            }
            api = sRetrofit.create(service);
            sServices.put(service, api);
        }
        // The cast checks the stored proxy against the requested interface.
        return service.cast(api);
    }

    /**
     * The same server as getInstaOpenApi.
     */
    public static <T> T getInstaApi(Class<T> service) {
        return getInstaOpenApi(service);
    }
}
