/* Stand-in for the Realtek DFU library's upgrade settings: image path, target address, activation and check modes. */
package com.realsil.sdk.dfu.model;

public class DfuConfig {
    private String mFilePath;
    private String mAddress;
    private boolean mAutomaticActiveEnabled;
    private int mBatteryCheckMechanism;
    private int mVersionCheckMechanism;
    private int mOtaWorkMode;

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public boolean isAutomaticActiveEnabled() {
        return mAutomaticActiveEnabled;
    }

    public void setAutomaticActiveEnabled(boolean enabled) {
        mAutomaticActiveEnabled = enabled;
    }

    public void setBatteryCheckMechanism(int mechanism) {
        mBatteryCheckMechanism = mechanism;
    }

    public void setVersionCheckMechanism(int mechanism) {
        mVersionCheckMechanism = mechanism;
    }

    public void setOtaWorkMode(int workMode) {
        mOtaWorkMode = workMode;
    }
}
