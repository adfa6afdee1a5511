/*
 * Builds thumbnail file names as MD5 strings of concatenated identity keys and sizes, so the same
 * inputs always give the same name.
 */
package com.melsatra.insta360.frameworks.export;

import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.MD5Util;

import java.util.List;

public class ThumbnailNameUtils {

    // work 缩略图命名
    public static String getWorkThumbnailName(IWork work, int width, int height) {
        // Uses zero for fitMode, yaw and pitch, which are appended as float text.
        return getWorkThumbnailName(work, width, height, 0, 0, 0);
    }

    public static String getWorkThumbnailName(IWork work, int width, int height, float fitMode, float yaw, float pitch) {
        // Floats are appended as Java renders them, e.g. 0.0, with no separators between the
        // values.
        return MD5Util.getMD5String(work.getIdenticalKey() + width + height + fitMode + yaw + pitch);
    }

    public static String getMediaParamsThumbnailName(IMediaParams mediaParams, IExportImageParams exportImageParams) {
        // Params of neither type add nothing, so only the export key is hashed.
        String identicalKey = "";
        if (mediaParams instanceof IVideoParams) {
            identicalKey = ((IVideoParams) mediaParams).getIdenticalKey();
        } else if (mediaParams instanceof IImageParams) {
            identicalKey = ((IImageParams) mediaParams).getIdenticalKey();
        }
        identicalKey += exportImageParams.getIdenticalKey();
        return MD5Util.getMD5String(identicalKey);
    }

    public static String getVideoParamsListThumbnailName(List<IVideoParams> videoParamsList, IExportImageParams exportImageParams) {
        StringBuilder identicalKey = new StringBuilder();
        // Only the first four keys count, matching the tiles the stitched generator exports, and
        // the order of the list changes the name.
        for (int index = 0; index < videoParamsList.size() && index < ThumbnailGenerator.STITCHED_THUMBNAIL_NUM * ThumbnailGenerator.STITCHED_THUMBNAIL_NUM; index++) {
            identicalKey.append(videoParamsList.get(index).getIdenticalKey());
        }
        identicalKey.append(exportImageParams.getIdenticalKey());
        return MD5Util.getMD5String(identicalKey.toString());
    }
}
