/*
 * Retrofit endpoint that fetches one music item by its id with a GET request, wrapped in the
 * shared HTTP response type.
 */
package com.melsatra.insta360.editor.model.api

import com.melsatra.insta360.editor.smart.module.net.Insta360HttpResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface MusicService {

    @GET("/app/music/getItem")
    fun getMusicItemById(@Query("item_id") musicId: Long): Call<Insta360HttpResponse<MusicItemResultWrapper>>
}
