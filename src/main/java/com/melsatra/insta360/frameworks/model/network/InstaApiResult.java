package com.melsatra.insta360.frameworks.model.network;

import com.alibaba.fastjson.JSONObject;

/**
 * Body of a web server response: {"code": 0, "message": "...", "data": {...}}. A code other than
 * 0 is an error.
 */
public class InstaApiResult {

    public int code;

    public String message;

    public JSONObject data;
}
