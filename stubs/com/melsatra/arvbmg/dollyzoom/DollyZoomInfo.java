/* Stand-in for the render SDK's dolly-zoom setup: fov limits, models, first frame and target point. */
package com.melsatra.arvbmg.dollyzoom;

public class DollyZoomInfo {
    public float minFov;
    public float maxFov;
    public float currentFov;
    public int offscreenWidth;
    public int offscreenHeight;
    public String bigBoomNamesPath;
    public String templateMnnPath;
    public String templateNeckMnnPath;
    public String roiMnnPath;
    public String headMnnPath;
    public String detectMnnPath;
    public String mnasnetMnnPath;
    public int mode;
    public String firstFramePath;
    public double screenX;
    public double screenY;
    /** Size of the first frame written to firstFramePath. */
    public int firstWidth;
    public int firstHeight;
}
