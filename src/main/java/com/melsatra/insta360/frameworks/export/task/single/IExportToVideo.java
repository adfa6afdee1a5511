/*
 * Holds the x264 preset, profile and tune strings that FrameToVideoTask passes into the export
 * info.
 */
package com.melsatra.insta360.frameworks.export.task.single;

public interface IExportToVideo {

    String X264_PRESET = "veryfast";
    String VIDEO_ENCODE_PROFILE = "baseline";
    String VIDEO_ENCODE_TUNE = "zerolatency";

}
