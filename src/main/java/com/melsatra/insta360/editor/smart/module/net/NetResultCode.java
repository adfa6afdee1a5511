package com.melsatra.insta360.editor.smart.module.net;

public interface NetResultCode {

    /**
     * Compared with the body's code field; only 0 counts as success in Insta360HttpResponse.
     */
    int CODE_SUCCESS = 0;
    //请求成功且page已经到最后一页
    int CODE_PAGE_END_SUCCESS = 1;

    // 失败
    int CODE_RESPONSE_BODY_NULL = -1;// BODY 为空
    /**
     * Negative codes are set by Insta360HttpCallback for local failures; HTTP status codes are
     * passed through unchanged.
     */
    int CODE_RESPONSE_NET_CONNECT_TIME_OUT = -12; // 链接失败
    int CODE_RESPONSE_NET_SOCKET_TIME_OUT = -11;// 链接超时
    int CODE_RESPONSE_NET_IO_EXCEPTION = -10; // 读取失败
    int CODE_RESPONSE_NET_OTHER = -13;// 未知错误

    // 无网络
    int CODE_NO_NETWORK = -20;
}
