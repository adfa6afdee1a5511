/* Stand-in for the compose SDK's mp4 remuxer handle: the conversion it stands for is a file copy,
 * so there is nothing left to stop when cancel is called. */
package com.melsatra.arcompose;

public class ReMuxer {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
