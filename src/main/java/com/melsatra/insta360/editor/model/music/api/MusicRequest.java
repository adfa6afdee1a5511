/*
 * Fetches the full music catalogue. Each call builds a new Retrofit instance with a Gson
 * converter, over an API client that has an EnableEncryptInterceptor added. It then returns
 * MusicService's getAllMusics observable, which wraps a MusicCategoryListResult in
 * InstaApiResult2.
 */
package com.melsatra.insta360.editor.model.music.api;

import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult2;
import com.melsatra.insta360.frameworks.model.network.interceptor.EnableEncryptInterceptor;

import io.reactivex.Observable;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MusicRequest {

    public static Observable<InstaApiResult2<MusicCategoryListResult>> getMusics() {
        // The base URL ends in a slash, as Retrofit requires for service paths to resolve against
        // it.
        Retrofit retrofit = FrameworksRetrofitFactory.build(
                FrameworksRetrofitFactory.getInstaApiClient("openapi.example", new EnableEncryptInterceptor()),
                "https://openapi.example/",
                GsonConverterFactory.create()
        );
        return retrofit.create(MusicService.class).getAllMusics();
    }

}
