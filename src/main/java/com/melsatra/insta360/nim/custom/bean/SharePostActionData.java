/*
 * Action half of a shared-post message, holding the post id. The getter name getPost_id gives
 * fastjson the key post_id, and the empty constructor and setter let it rebuild the object.
 */
package com.melsatra.insta360.nim.custom.bean;

public class SharePostActionData implements java.io.Serializable {

    private String post_id;

    public SharePostActionData() {
    }

    public SharePostActionData(String post_id) {
        this.post_id = post_id;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }
}
