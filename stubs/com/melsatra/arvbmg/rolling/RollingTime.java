/* Stand-in for the render SDK's rolling-shot time span (ms). */
package com.melsatra.arvbmg.rolling;

public class RollingTime {
    public long trimStart;
    public long trimEnd;
}
