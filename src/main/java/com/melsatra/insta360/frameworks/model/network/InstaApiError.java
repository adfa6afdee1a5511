package com.melsatra.insta360.frameworks.model.network;

import com.alibaba.fastjson.JSONObject;

/**
 * A response the server answered with a code other than 0.
 */
public class InstaApiError extends Exception {

    public final int errorCode;

    public final String errorMsg;

    /**
     * The response's "data", if any (some errors carry details there).
     */
    public final JSONObject errorData;

    public InstaApiError(int errorCode, String errorMsg, JSONObject errorData) {
        super("api error " + errorCode + ": " + errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.errorData = errorData;
    }
}
