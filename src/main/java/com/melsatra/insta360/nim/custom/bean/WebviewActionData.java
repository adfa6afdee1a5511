/*
 * Action half of a web-link message, holding only a url. The empty constructor and setter let
 * fastjson rebuild it from JSON.
 */
package com.melsatra.insta360.nim.custom.bean;

public class WebviewActionData implements java.io.Serializable {

    private String url;

    public WebviewActionData() {
    }

    public WebviewActionData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
