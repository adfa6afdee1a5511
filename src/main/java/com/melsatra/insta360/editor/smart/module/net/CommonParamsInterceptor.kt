/*
 * Adds identification headers to every outgoing OkHttp request before passing it down the chain:
 * device id, language, host, country, app name and version, then any extra headers from the app
 * config.
 */
package com.melsatra.insta360.editor.smart.module.net

import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.model.manager.LanguageManager
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class CommonParamsInterceptor : Insta360Interceptor {

    companion object {
        private val mPrefixLog = PrefixLog(true, PrefixLog.PrefixEnum.PROJECT, "CommonHeaderInterceptor")
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        mPrefixLog.d("intercept")
        val host = chain.request().url().host()
        val builder = chain.request().newBuilder()
        // addHeader appends, so a header of the same name already on the request is kept alongside
        // the new one.
        builder.addHeader("X-Equipment-Code", FrameworksSystemUtils.getCustomizedDeviceID())

        val currentLanguage = LanguageManager.getInstance().currentLanguage
        builder.addHeader("X-Language", currentLanguage.abbreviation)
                .addHeader("Host", host)
                .addHeader("X-Country", FrameworksApplication.getInstance().mCountry)

        val frameworksConfig = FrameworksApplication.getInstance().frameworksConfig
        builder.addHeader("X-APP", frameworksConfig.appNameForRequest)
        // A null app version name makes intercept throw NullPointerException, so the request never
        // proceeds.
        builder.addHeader("X-APP-VERSION", FrameworksSystemUtils.getAppVersionName() ?: throw NullPointerException())

        // Custom headers go last and are added only when the config map is non-null.
        frameworksConfig.customizedHttpRequestHeader?.forEach {
            builder.addHeader(it.key, it.value)
        }
        return chain.proceed(builder.build())
    }
}
