/*
 * OkHttp interceptor marker type, the only kind of interceptor Insta360RetrofitClient.Builder
 * accepts.
 */
package com.melsatra.insta360.editor.smart.module.net;

import okhttp3.Interceptor;

public interface Insta360Interceptor extends Interceptor {

}
