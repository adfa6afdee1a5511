/* Stand-in for the Realtek DFU library's transfer speed report: bytes moved and the time taken. */
package com.realsil.sdk.dfu.model;

public class Throughput {
    private final long mBytes;
    private final long mMillis;

    public Throughput(long bytes, long millis) {
        mBytes = bytes;
        mMillis = millis;
    }

    @Override
    public String toString() {
        return "Throughput{" + mBytes + " bytes in " + mMillis + " ms, " + (mMillis > 0 ? mBytes * 1000 / mMillis : mBytes) + " B/s}";
    }
}
