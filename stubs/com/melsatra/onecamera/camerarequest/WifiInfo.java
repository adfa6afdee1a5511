/* Stand-in for the camera SDK's camera Wi-Fi access point info. */
package com.melsatra.onecamera.camerarequest;

public class WifiInfo {
    private final String mSsid;
    private final String mPwd;
    private final int mChannel;
    private final int mMode;

    public WifiInfo(String ssid, String pwd, int channel, int mode) {
        mSsid = ssid;
        mPwd = pwd;
        mChannel = channel;
        mMode = mode;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getPwd() {
        return mPwd;
    }

    public int getChannel() {
        return mChannel;
    }

    public int getMode() {
        return mMode;
    }
}
