package com.melsatra.insta360.frameworks.export.task.single.params.video;

import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

/**
 * Supplies the frames of a frame-to-video export, one per timestamp of the export params.
 */
public interface IFrameInput {

    Object getFrame(IVideoParams videoParams, IExportVideoParams exportVideoParams, long timestampInMs);

    void release();
}
