/*
 * Retrofit interface that sends a GET to a full URL given at call time and returns a Call yielding
 * a String.
 */
package com.melsatra.insta360.editor.smart.module.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface TemplateListCategoryServer {

    @GET
    fun getMediaTemplate(@Url url: String): Call<String>
}
