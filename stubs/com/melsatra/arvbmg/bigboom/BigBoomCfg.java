/* Stand-in for the render SDK's target-tracking (big boom) configuration. */
package com.melsatra.arvbmg.bigboom;

public class BigBoomCfg {
    public int fps;
}
