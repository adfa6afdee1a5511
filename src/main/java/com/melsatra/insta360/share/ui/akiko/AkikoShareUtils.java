/*
 * Static helpers that pick export settings for sharing: they bucket frame rates, pair bitrates
 * with those rates, reduce or rescale resolutions and check device memory. The project variants
 * use the slowest clip of a multi-clip project.
 */
package com.melsatra.insta360.share.ui.akiko;

import android.app.ActivityManager;
import android.content.Context;

import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.ResolutionPreset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AkikoShareUtils {
    public static double getProjectMaxBitrate(List<ResolutionPreset> resolutionPresetList, int projectExportFps) {
        List<Double> bitrateList = new ArrayList<>();
        for (ResolutionPreset resPreLiveStreaming : resolutionPresetList) {
            bitrateList.add((double) resPreLiveStreaming.bitrate);
        }
        // Example: presets 40 and 60 at 60 fps give 120; an empty list makes Collections.max throw
        // NoSuchElementException.
        Double maxBitrate = Collections.max(bitrateList);
        if (projectExportFps == 60) {
            return maxBitrate * 2;
        } else {
            return maxBitrate;
        }
    }

    public static double getMaxBitrate(int exportFps, List<ResolutionPreset> resolutionPresetList) {
        List<Double> bitrateList = new ArrayList<>();
        for (ResolutionPreset resPreLiveStreaming : resolutionPresetList) {
            bitrateList.add((double) resPreLiveStreaming.bitrate);
        }
        return Collections.max(bitrateList);
    }

    public static int getProjectExportFps(IProjectParams projectParams) {
        List<IVideoParams> videoParams = projectParams.getVideoParamsList();
        List<Integer> fpsList = new ArrayList<>();
        for (IVideoParams videoParam : videoParams) {
            fpsList.add((int) Math.round(videoParam.getFps()));
        }
        // Clips at 59.94 and 29.97 round to 60 and 30, so the minimum 30 is returned; an empty
        // list throws.
        int minFps = Collections.min(fpsList);
        if (minFps >= 60) {
            return 60;
        } else if (minFps >= 30) {
            return 30;
        } else {
            return 25;
        }
    }

    public static int getExportFps(double inputFps, long duration) {
        int fps = (int) Math.round(inputFps);
        // Multiples of 100 are tested before 50, so 100 gives 25 and 150 gives 50; 60 and 120
        // reach the 30 test, 23.976 rounds to 24, and the rest give 30.
        if (fps % 100 == 0) {
            return 25;
        } else if (fps % 50 == 0) {
            return 50;
        } else if (fps % 25 == 0) {
            return 25;
        } else if (fps % 30 == 0) {
            return 30;
        } else if (fps % 24 == 0) {
            return 24;
        }
        return 30;
    }

    /**
     * Color+ and night mode are disabled for widths of 4000 and above on devices
     * with less than 4GB of total memory.
     */
    public static boolean shouldDisableColorPlusAndSuperNight(Context context, int screenWidth) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // The long suffix keeps the 4 GiB limit in long arithmetic; in int the product would
        // overflow to 0.
        return screenWidth >= 4000 && mi.totalMem < 4 * 1024l * 1024l * 1024l;
    }

    /**
     * @param sizes 待处理分辨率数组
     * @return 返回最简分辨率，ps:最简分辨率即分辨率的宽高同除以最大公约数得到的宽高
     */
    public static int[] getSimplestRatio(int[] sizes) {
        int ratioWidth = sizes[0];
        int ratioHeight = sizes[1];
        int greatestCommonDivisor = FrameworksSystemUtils.getGreatestCommonDivisor(ratioWidth, ratioHeight);
        // Guards against dividing by zero; e.g. 1920x1080 with divisor 120 becomes 16x9.
        if (greatestCommonDivisor != 0) {
            ratioWidth = ratioWidth / greatestCommonDivisor;
            ratioHeight = ratioHeight / greatestCommonDivisor;
        }
        return new int[] {ratioWidth, ratioHeight};
    }

    /**
     * @param width 待处理宽度
     * @param height 待处理高度
     * @return 返回高清分辨率，ps:最小边为720，此处不做裁减
     */
    public static int[] format720p(int width, int height) {
        int[] size = new int[] {720, 720};
        // A width of 1072 is scaled as 1080, so 1072x1920 gives 720x1280.
        if (width == 1072) {
            width = 1080;
        }
        // The short side becomes 720 and the long one scales with truncating division, e.g.
        // 1920x1080 gives 1280x720; a zero short side throws ArithmeticException.
        if (width > height) {
            size[0] = width * 720 / height;
        } else {
            size[1] = height * 720 / width;
        }
        return size;
    }

    public static int getExportBitrate(double exportFps, int bitrate) {
        // Doubles for multiples of 50 but not 100, the rates getExportFps maps to 50.
        if (exportFps % 50 == 0 && exportFps % 100 != 0)
            return bitrate * 2;
        else
            return bitrate;
    }

    public static int getProjectExportBitrate(double exportFps, int bitrate) {
        // Doubles only at exactly 60, the top rate getProjectExportFps returns.
        if (exportFps == 60) {
            return bitrate * 2;
        } else {
            return bitrate;
        }
    }
}
