/*
 * Envelope around server replies: the Gson names map the JSON fields code and data, and
 * isSuccessful holds only when code equals CODE_SUCCESS, which is 0.
 */
package com.melsatra.insta360.editor.smart.module.net;

import com.google.gson.annotations.SerializedName;

/**
 * 类描述：网络请求的基础响应类
 */
public class Insta360HttpResponse<T> {

    @SerializedName("code")
    private int code;

    public T getResponse() {
        return mData;
    }

    @SerializedName("data")
    private T mData;

    public boolean isSuccessful() {
        return code == NetResultCode.CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }
}
