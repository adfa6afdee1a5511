package com.melsatra.insta360.frameworks.export.glide;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts thumbnail exports of remote (camera) works that are in flight.
 */
public enum GlideRemoteCounter {
    INSTANCE;

    private final AtomicInteger mCount = new AtomicInteger();

    public void increase() {
        mCount.incrementAndGet();
    }

    public void decrease() {
        mCount.decrementAndGet();
    }
}
