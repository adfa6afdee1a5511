package com.melsatra.insta360.frameworks.export.task.single;

import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

/**
 * Renders the frame of a video at the export timestamp into a JPEG.
 */
public class VideoToImageTask extends MediaToImageTask {

    public VideoToImageTask(int eventId, IVideoParams videoParams, IExportImageParams exportImageParams,
                            ISingleExportListener listener) {
        super(eventId, null, videoParams, exportImageParams, listener);
    }
}
