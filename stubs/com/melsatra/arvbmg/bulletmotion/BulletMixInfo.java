/* Stand-in for the render SDK's bullet-time input: the video and its frame rate. */
package com.melsatra.arvbmg.bulletmotion;

public class BulletMixInfo {
    public int fps;
    public String url;
}
