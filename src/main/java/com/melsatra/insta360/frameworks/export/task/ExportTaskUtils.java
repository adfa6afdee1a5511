package com.melsatra.insta360.frameworks.export.task;

import android.media.ExifInterface;

import com.melsatra.arvbmg.exporter.ExportError;
import com.melsatra.insta360.frameworks.export.task.single.params.video.IExportVideoParams;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.ICameraParams;
import com.melsatra.insta360.frameworks.ui.player.utils.GeneralParamsUtils;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

import java.io.IOException;
import java.util.Map;

public class ExportTaskUtils {

    private static final Logger sLogger = Logger.getLogger(ExportTaskUtils.class);

    /**
     * Render model types that give a whole sphere (equirectangular) output.
     */
    private static final int MODEL_TYPE_SPHERE = 10;

    private ExportTaskUtils() {
    }

    public static int getExportWidth(ICameraParams params, int width, int height) {
        return getExportSize(params, width, height)[0];
    }

    public static int getExportHeight(ICameraParams params, int width, int height) {
        return getExportSize(params, width, height)[1];
    }

    /**
     * Plane files keep their (rotated) aspect inside the requested box, both sides even; other files
     * use the requested size.
     */
    private static int[] getExportSize(ICameraParams params, int width, int height) {
        if (params == null || params.getFileType() != FileType.UNPANORAMA || params.getWidth() <= 0 || params.getHeight() <= 0
                || width <= 0 || height <= 0) {
            return new int[]{width, height};
        }
        int[] source = GeneralParamsUtils.switchValueIfNeeded(new int[]{params.getWidth(), params.getHeight()},
                GeneralParamsUtils.switchWidthAndHeight(params.isRotateEnabled(), params.getRotateDegree()));
        int[] ratio = params.getScreenRatio();
        if (ratio != null && ratio.length == 2 && ratio[0] > 0 && ratio[1] > 0) {
            source = ratio;
        }
        int w = width;
        int h = (int) ((long) width * source[1] / source[0]);
        if (h > height) {
            h = height;
            w = (int) ((long) height * source[0] / source[1]);
        }
        return new int[]{w / 2 * 2, h / 2 * 2};
    }

    /**
     * Margins (left, top, right, bottom) rendered around the frame for frame interpolation: 1/16
     * of each side, even.
     */
    public static int[] getFrameInterpolationEdges(int width, int height) {
        int x = width / 16 / 2 * 2;
        int y = height / 16 / 2 * 2;
        return new int[]{x, y, x, y};
    }

    /**
     * The fov that shows the same picture in the frame grown by the edges.
     *
     * @param switched whether width and height of the source are swapped by its rotation
     */
    public static float getFrameInterpolationFov(boolean switched, int width, int edgeX, int height, int edgeY, float fov) {
        int size = switched ? height : width;
        int edge = switched ? edgeY : edgeX;
        if (size <= 0) {
            return fov;
        }
        double half = Math.toRadians(fov) / 2;
        double grown = Math.atan(Math.tan(half) * (size + 2.0 * edge) / size);
        return (float) Math.toDegrees(grown * 2);
    }

    /**
     * Frames blended per output frame: more for faster playback.
     */
    public static int getMotionBlurNum(IVideoParams videoParams) {
        if (videoParams == null || !videoParams.isMotionBlur()) {
            return 0;
        }
        return Math.max(1, Math.min(16, Math.round(videoParams.getSpeedFactor())));
    }

    public static boolean isAlgorithmNeedLocal(IExportVideoParams exportVideoParams) {
        return exportVideoParams.getImageDownloader() != null;
    }

    /**
     * Whether the error says the hardware encoder could not be opened.
     */
    public static boolean isExportFailForHardwareEncode(ExportError error) {
        if (error == null) {
            return false;
        }
        String text = (error.getDomain() + " " + error.getDesc()).toLowerCase();
        return text.contains("encoder") && (text.contains("hardware") || text.contains("mediacodec"));
    }

    public static boolean isExportPanorama(FileType fileType, int renderModelType) {
        return fileType != FileType.UNPANORAMA && renderModelType == MODEL_TYPE_SPHERE;
    }

    /**
     * Writes the given tags into the JPEG at path; "ImageMake"/"ImageModel" name the Make and Model tags.
     */
    public static void writeExif(String path, Map<String, String> exifInfo) {
        if (path == null || exifInfo == null || exifInfo.isEmpty()) {
            return;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            for (Map.Entry<String, String> entry : exifInfo.entrySet()) {
                String key = entry.getKey();
                if ("ImageMake".equals(key)) {
                    key = ExifInterface.TAG_MAKE;
                } else if ("ImageModel".equals(key)) {
                    key = ExifInterface.TAG_MODEL;
                }
                exif.setAttribute(key, entry.getValue());
            }
            exif.saveAttributes();
        } catch (IOException e) {
            sLogger.e("write exif failed: " + e.getMessage());
        }
    }
}
