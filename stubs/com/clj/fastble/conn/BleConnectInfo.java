/* Stand-in for FastBle's connection options (auto-connect, transport, PHY); the stand-in link needs none of them, so they are only kept. */
package com.clj.fastble.conn;

public class BleConnectInfo {
    private boolean mAutoConnect;
    private int mTransport;
    private int mPhy;

    public void setAutoConnect(boolean autoConnect) {
        mAutoConnect = autoConnect;
    }

    public void setTransport(int transport) {
        mTransport = transport;
    }

    public void setPhy(int phy) {
        mPhy = phy;
    }
}
