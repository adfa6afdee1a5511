/*
 * Retrofit endpoint: @GET has no path, so each call's url argument supplies the whole template
 * address.
 */
package com.melsatra.insta360.editor.tinyprogram.module.api

import com.melsatra.insta360.editor.tinyprogram.module.api.data.TinyProgramTemplateObject

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Url

interface TinyProgramServer {

    @GET
    fun getTemplate(@Url url: String): Observable<TinyProgramTemplateObject>

}
