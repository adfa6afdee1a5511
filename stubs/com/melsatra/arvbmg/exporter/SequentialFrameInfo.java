/* Stand-in for the render SDK's next-frame answer of a frame-sequence export: the frame and a code
 * (0 = frame given, 2 = no more frames). */
package com.melsatra.arvbmg.exporter;

public class SequentialFrameInfo {
    public final Object frame;
    public final int code;

    public SequentialFrameInfo(Object frame, int code) {
        this.frame = frame;
        this.code = code;
    }
}
