/* Stand-in for the render SDK's AI-editor input video description. */
package com.melsatra.arvbmg.aieditor;

public class EditorVideoInfo {
    public int width;
    public int height;
    public int fps;
    public String videoName;
    public String videoPath;
    public int mediaType;
    public long videoDuration;
    public long trimStart;
    public long trimEnd;
    public int captureType;
    public int targetId;
}
