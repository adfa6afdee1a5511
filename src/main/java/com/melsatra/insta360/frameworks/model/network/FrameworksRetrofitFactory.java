package com.melsatra.insta360.frameworks.model.network;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Builds the HTTP clients and Retrofit instances of the web server API.
 * <p>
 * The system property {@value #SERVER_PROPERTY} (e.g. "http://127.0.0.1:8080") sends every
 * request of these clients to that server instead of the host in the code, keeping the path and
 * query; unset, requests go to the hosts named in the code.
 */
public class FrameworksRetrofitFactory {

    public static final String SERVER_PROPERTY = "app.server.url";

    private static final Logger sLogger = Logger.getLogger(FrameworksRetrofitFactory.class);

    /**
     * A client for the given host, with the given interceptors first.
     */
    public static OkHttpClient getInstaApiClient(String host, Interceptor... interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        builder.addInterceptor(chain -> { // the signed-in user's session goes with every request (header X-User-Token)
            String token = FrameworksApplication.getInstance().getFrameworksConfig().getUserToken();
            return chain.proceed(token == null || token.isEmpty() ? chain.request() : chain.request().newBuilder().header("X-User-Token", token).build());
        });
        builder.addInterceptor(new ServerRedirectInterceptor());
        sLogger.d("api client for " + host);
        return builder.build();
    }

    public static Retrofit build(OkHttpClient client, String baseUrl, Converter.Factory converterFactory) {
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(converterFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * The server named by the system property, or null.
     */
    static HttpUrl getServerOverride() {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null || server.isEmpty() ? null : HttpUrl.parse(server);
    }

    public static class ServerRedirectInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
            Request request = chain.request();
            HttpUrl server = getServerOverride();
            if (server != null) {
                HttpUrl url = request.url().newBuilder()
                        .scheme(server.scheme())
                        .host(server.host())
                        .port(server.port())
                        .build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }
}
