/* Stand-in for the vendor algorithm library's seam blender. No blending here: the output is the
 * input image. Returns 0 on success. */
package com.melsatra.algorithm;

public class SeamlessBlender {
    private volatile boolean cancelled;

    public SeamlessBlender(int mode) {
    }

    public void setBlendAngle(float angle) {
    }

    public void init(int width, int height, String offset) {
    }

    public int blendImage(String src, String dst, int width, int height) {
        if (cancelled) return -1;
        return FileCopy.copy(src, dst) ? 0 : -1;
    }

    public void cancelBlend() {
        cancelled = true;
    }
}
