/*
 * Builds one Retrofit instance from a Builder and hands out service proxies from it. Callers
 * configure the Builder (base URL required; executor, cache, extra interceptors and converter
 * optional) and then call build. build rejects an empty base URL before the private constructor
 * assembles the OkHttpClient: dispatcher, timeouts, hostname verifier, OkHttpDns, optional cache,
 * then interceptors. The Retrofit on top gets an RxJava2 call adapter and one converter, fastjson
 * unless another is supplied. All services made by create share that single client.
 */
package com.melsatra.insta360.editor.smart.module.net;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360.frameworks.model.network.OkHttpDns;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

/**
 * 封装Retrofit实例，允许配置一些公共参数
 *
 * Builder支持并发控制，线程池可由外部提供
 */
public class Insta360RetrofitClient {

    private Retrofit mRetrofit;

    private Insta360RetrofitClient(Insta360RetrofitClient.Builder builder) {
        final Uri uri = Uri.parse(builder.getBaseUrl());

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .dispatcher(new Dispatcher(builder.getExecutorService()))
                //超时时间设置
                .connectTimeout(builder.getConnectionTimeOut(), TimeUnit.MILLISECONDS)
                .readTimeout(builder.getReadTimeOut(), TimeUnit.MILLISECONDS)
                .writeTimeout(builder.getWriteTimeOut(), TimeUnit.MILLISECONDS)
                //证书按请求的主机名校验
                .hostnameVerifier(new HostnameVerifier() {
                    // Delegates to the default hostname verifier of HttpsURLConnection, so
                    // hostname checks behave as they do for HttpsURLConnection.
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hv =
                                HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify(hostname, session);
                    }
                })
                .dns(OkHttpDns.getInstance(FrameworksApplication.getInstance()));

        // With no executor set, the dispatcher from the chain above, built with a null executor,
        // stays in place.
        if (builder.getExecutorService() != null) {
            httpClientBuilder.dispatcher(new Dispatcher(builder.getExecutorService()));
        }

        // A cache is only attached when both a directory and a non-zero size were given.
        if (builder.getCache() != null) {
            httpClientBuilder.cache(builder.getCache());
        }

        // Interceptors run in insertion order: CommonParamsInterceptor from the Builder
        // constructor first, then those from addInterceptor, and ServerRedirectInterceptor always
        // last, so it sees requests already changed by all the others.
        for (Insta360Interceptor interceptor : builder.getInterceptors()) {
            httpClientBuilder.addInterceptor(interceptor);
        }
        httpClientBuilder.addInterceptor(new FrameworksRetrofitFactory.ServerRedirectInterceptor());

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(builder.getBaseUrl())
                .client(httpClientBuilder.build());

        // Exactly one converter is registered: a supplied factory replaces fastjson instead of
        // being added before it.
        if (builder.getConverterFactory() != null) {
            retrofitBuilder.addConverterFactory(builder.getConverterFactory());
        } else {
            // 默认行为，采用fastjson去解析response中的数据
            retrofitBuilder.addConverterFactory(FastJsonConverterFactory.create());
        }

        mRetrofit = retrofitBuilder.build();
    }

    /**
     * Each call returns a proxy backed by the same Retrofit and OkHttpClient, sharing dispatcher,
     * cache and interceptors.
     */
    public <T> T create(Class<T> service) {
        return mRetrofit.create(service);
    }

    /**
     * Defaults are 5000 ms connect, 15000 ms read and 10000 ms write; only the connect timeout has
     * a setter, so read and write stay at their defaults.
     */
    public static class Builder {

        // OkHttpClient中的超时设置
        private int mConnectionTimeOut = 5000;
        private int mReadTimeOut = 15000;
        private int mWriteTimeOut = 10000;

        // OkHttpClient分发请求所用的线程池
        private ExecutorService mExecutorService;

        // OkHttpClient中缓存相关
        private File mCacheDirectory;
        private long mMaxCacheSize;

        // OkHttpClient的加入的拦截器
        private List<Insta360Interceptor> mInterceptors;

        private String mBaseUrl;

        // 对网络中的数据解析规则
        private Converter.Factory mFactory;

        public Builder(@NonNull String baseUrl) {
            mBaseUrl = baseUrl;

            mInterceptors = new ArrayList<>();
            // Seeded here so every client carries CommonParamsInterceptor ahead of any interceptor
            // added later.
            mInterceptors.add(new CommonParamsInterceptor());
        }

        /**
         * 设置外部提供的线程池，用于控制请求的并发
         */
        public Builder setExecutorService(@NonNull ExecutorService executorService) {
            mExecutorService = executorService;
            return this;
        }

        public Builder setConnectionTimeOut(int connectionTimeOut) {
            // The value is in milliseconds; for example, 8000 gives an 8 second connect timeout.
            mConnectionTimeOut = connectionTimeOut;
            return this;
        }

        public Builder addInterceptor(@NonNull Insta360Interceptor interceptor) {
            mInterceptors.add(interceptor);
            return this;
        }

        public Builder setCache(@NonNull File cacheDirectory, long maxCacheSize) {
            mCacheDirectory = cacheDirectory;
            // A size of 0 disables caching, because getCache then returns null.
            mMaxCacheSize = maxCacheSize;
            return this;
        }

        public Builder setConverterFactory(Converter.Factory factory) {
            // Passing null brings back the fastjson default.
            mFactory = factory;
            return this;
        }

        @NonNull
        public Insta360RetrofitClient build() {
            // TextUtils.isEmpty treats null as empty, so a null or "" base URL throws
            // IllegalArgumentException here rather than failing inside Retrofit.
            if (TextUtils.isEmpty(getBaseUrl())) {
                throw new IllegalArgumentException("In build method of Insta360RetrofitClient.Builder class, the baseUrl is empty");
            }
            return new Insta360RetrofitClient(this);
        }

        @Nullable
        ExecutorService getExecutorService() {
            return mExecutorService;
        }

        int getConnectionTimeOut() {
            return mConnectionTimeOut;
        }

        int getReadTimeOut() {
            return mReadTimeOut;
        }

        int getWriteTimeOut() {
            return mWriteTimeOut;
        }

        @NonNull
        List<Insta360Interceptor> getInterceptors() {
            return mInterceptors;
        }

        @NonNull
        String getBaseUrl() {
            return mBaseUrl;
        }

        @Nullable
        Converter.Factory getConverterFactory() {
            return mFactory;
        }

        @Nullable
        private Cache getCache() {
            // Creates a new Cache object each time it is called.
            if (mCacheDirectory != null && mMaxCacheSize != 0) {
                return new Cache(mCacheDirectory, mMaxCacheSize);
            }
            return null;
        }
    }

}
