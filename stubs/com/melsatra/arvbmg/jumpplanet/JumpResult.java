/* Stand-in for the render SDK's person-detection result: code 0 = found, with its orientation. */
package com.melsatra.arvbmg.jumpplanet;

public class JumpResult {
    public int code = 1;
    public float[] quats = {0f, 0f, 0f, 1f};
    public long timestamp;
}
