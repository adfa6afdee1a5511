/*
 * Derives a denoise level for a video from its per-frame camera data samples. getAverageISO
 * averages the ISO values whose timestamps fall inside the trimmed section, measured from the
 * first frame's timestamp. getDenoiseLevel maps that average to level 6 at 1400 or above and to 3
 * otherwise, and also falls back to 3 when the average is 0.
 */
package com.melsatra.insta360.share.util;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.aaa.AAAData;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

import java.util.List;

public class MediaParamsUtils {

    private static final Logger sLogger = Logger.getLogger(MediaParamsUtils.class);

    public static int getAverageISO(IVideoParams params) {

        int default_average_iso = 0;

        List<AAAData> aaaDataList = params.getAAADataList();
        // A null or empty sample list returns 0, which getDenoiseLevel reads as "no data" and maps
        // to its default level.
        if (aaaDataList == null || aaaDataList.size() == 0) {
            sLogger.d("no aaa data, return default denoise level 3");
            return default_average_iso;
        }

        long firstFrameTimeStamp = params.getFirstFrameTimeStamp();
        long trimStart = params.getTrimStart();
        long trimEnd = params.getTrimEnd();

        int ISOcount = 0;
        long ISOsum = 0;
        for (int i = 0; i < aaaDataList.size(); i++) {
            AAAData data = aaaDataList.get(i);
            // Both ends are inclusive; with a first frame at 1000, trimStart 200 and trimEnd 800,
            // only samples stamped 1200 through 1800 count.
            if (data.getTimeStamp() >= firstFrameTimeStamp + trimStart && data.getTimeStamp() <= firstFrameTimeStamp + trimEnd) {
                ISOsum += data.getISOValue();
                ISOcount++;
            }
        }
        // When no sample falls in the window, ISOcount is 0, the double division gives NaN, and
        // the int cast turns NaN into 0, so the caller sees the same 0 as for missing data.
        double averageISO = ISOsum * 1.0 / ISOcount;
        return (int) averageISO;

    }

    public static int getDenoiseLevel(IVideoParams params) {

        int ISOAverage = getAverageISO(params);
        if (ISOAverage == 0) {
            sLogger.d("no aaa data in trim section, return default denoise level 3");
            return 3;
        }
        int default_denoise_level = 3;
        int denoise_level_6 = 1400;
        int denoiseLevel = default_denoise_level;
        // Averages from 1 to 1399 keep the default level 3, and 1400 or more gives level 6; for
        // example an average of 1400 yields 6.
        if (ISOAverage >= denoise_level_6) {
            denoiseLevel = 6;
        }
        sLogger.d("in trim section ISOAverage is " + ISOAverage + ", denoise level is " + denoiseLevel);
        return denoiseLevel;
    }


}
