/*
 * Retrofit endpoints for the music library: the full category list comes back as an RxJava
 * Observable, and a single item looked up by its id comes back as a Call.
 */
package com.melsatra.insta360.editor.model.music.api

import com.melsatra.insta360.editor.smart.module.net.Insta360HttpResponse
import com.melsatra.insta360.frameworks.model.network.InstaApiResult2

import io.reactivex.Observable

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface MusicService {

    @GET("/app/music/all")
    fun getAllMusics(): Observable<InstaApiResult2<MusicCategoryListResult>>

    @GET("/app/music/getItem")
    fun getMusicItemById(@Query("item_id") musicId: Long): Call<Insta360HttpResponse<MusicItemResultWrapper>>
}
