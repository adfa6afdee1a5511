/* Stand-in for the render SDK's person-detection model paths. */
package com.melsatra.arvbmg.jumpplanet;

public class JumpDetectInfo {
    public String detectMnnPath;
    public String detectNamesPath;
}
