package com.melsatra.insta360.frameworks.model.network;

/**
 * Body of a web server response whose "data" is read into T by the converter:
 * {"code": 0, "message": "...", "data": {...}}.
 */
public class InstaApiResult2<T> {

    public int code;

    public String message;

    public T data;
}
