package com.melsatra.insta360.message.bean;

/**
 * The IM account of a user: its account id and the token it signs in with.
 */
public class IMUserData {

    private String accid;
    private String token;

    public IMUserData() {
    }

    public IMUserData(String accid, String token) {
        this.accid = accid;
        this.token = token;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
