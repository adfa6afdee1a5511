/*
 * Image variant of MediaToImageTask that passes null video params, so the base class always takes
 * its image branch: image urls, timestamp 0, and references and stabilizer cancel on the image
 * params.
 */
package com.melsatra.insta360.frameworks.export.task.single;

import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;

/**
 * Renders an image work into a JPEG.
 */
public class ImageToImageTask extends MediaToImageTask {

    public ImageToImageTask(int eventId, IImageParams imageParams, IExportImageParams exportImageParams,
                            ISingleExportListener listener) {
        super(eventId, imageParams, null, exportImageParams, listener);
    }
}
