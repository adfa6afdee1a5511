/*
 * Adapts Retrofit callbacks for calls returning an Insta360HttpResponse envelope into two hooks:
 * onSuccess with the unwrapped data and onFailure with an int code. Both Retrofit methods are
 * final, so subclasses only see these hooks. HTTP errors pass the HTTP status and message, while
 * null-body, envelope and transport failures pass negative NetResultCode values with a null
 * message.
 */
package com.melsatra.insta360.editor.smart.module.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.insta360.frameworks.log.PrefixLog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class Insta360HttpCallback<T> implements Callback<Insta360HttpResponse<T>> {
    private static PrefixLog mPrefix = new PrefixLog(true, PrefixLog.PrefixEnum.PROJECT, "Insta360HttpCallback");

    public abstract void onSuccess(@Nullable T t);

    /**
     * 网络请求发生错误
     *
     * @param errorMsg 仅HTTP响应失败时有值，其他情况为null
     */
    public abstract void onFailure(int code, @Nullable String errorMsg);

    @Override
    public final void onResponse(@NonNull Call<Insta360HttpResponse<T>> call, @NonNull Response<Insta360HttpResponse<T>> response) {
        if (response.isSuccessful()){
            Insta360HttpResponse bean = response.body();
            if (bean == null) {
                onFailure(NetResultCode.CODE_RESPONSE_BODY_NULL, null);
            } else if (bean.isSuccessful()){
                // Unchecked cast from the raw envelope; a missing data field reaches onSuccess as
                // null.
                T t = (T) bean.getResponse();
                mPrefix.d("onResponse T : " + t);
                onSuccess(t);
            } else {
                mPrefix.d("code : " + bean.getCode());
                onFailure(NetResultCode.CODE_RESPONSE_NET_OTHER, null);
            }
        } else {
            mPrefix.d("onFailure code: " + response.code() + " msg: " + response.message());
            onFailure(response.code(), response.message());
        }

    }

    @Override
    public final void onFailure(@NonNull Call<Insta360HttpResponse<T>> call, @NonNull Throwable throwable) {
        mPrefix.d("onFailure throwable: " + throwable);
         // ConnectException and SocketTimeoutException both extend IOException, so they must be
         // tested before the IOException branch or they would map to
         // CODE_RESPONSE_NET_IO_EXCEPTION.
         if (throwable instanceof ConnectException) {
            onFailure(NetResultCode.CODE_RESPONSE_NET_CONNECT_TIME_OUT, null);
        } else if (throwable instanceof SocketTimeoutException) {
            onFailure(NetResultCode.CODE_RESPONSE_NET_SOCKET_TIME_OUT, null);
        } else if (throwable instanceof IOException) {
            onFailure(NetResultCode.CODE_RESPONSE_NET_IO_EXCEPTION, null);
        } else {
            onFailure(NetResultCode.CODE_RESPONSE_NET_OTHER, null);
        }
    }

}
