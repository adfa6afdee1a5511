/* Stand-in for the render SDK's AI-editor video id: which video (key), how it was captured, which target. */
package com.melsatra.arvbmg.aieditor;

public class VideoUniqueId {
    public String key;
    public int captureViewType;
    public int targetId;

    @Override
    public String toString() {
        return "VideoUniqueId{key=" + key + ", captureViewType=" + captureViewType + ", targetId=" + targetId + "}";
    }
}
