/*
 * Glide model for an exported image: supplies either one media params or a video params list as
 * source, export-image params naming the output file, a work-thumbnail flag, and, as a Key, its
 * cache identity.
 */
package com.melsatra.insta360.frameworks.export.glide;

import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.bumptech.glide.load.Key;

import java.util.List;

public interface IGlideExportable extends Key {

    IMediaParams getMediaParams();

    List<IVideoParams> getVideoParamsList();

    IExportImageParams getExportImageParams();

    boolean isUseWorkThumbnail();

    void setUseWorkThumbnail(boolean useThumbnail);
}
