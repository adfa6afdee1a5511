/*
 * Chooses which set of playback URLs to hand to a player: the LRV set when the caller asks for it
 * and it is non-empty, otherwise the regular set. The two overloads apply the same rule, one to an
 * IWork and one to a video's params.
 */
package com.melsatra.insta360.frameworks.ui.player.utils;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

public class UrlsForPlayUtils {

    private static final Logger sLogger = Logger.getLogger(UrlsForPlayUtils.class);

    /**
     * Falls back to getUrlsForPlay() both when LRV is not requested and when the LRV array is null
     * or has length 0. The fallback array is returned unchecked, so it may itself be null or
     * empty.
     */
    public static String[] getUrlsPrior(IWork work, boolean useLrv) {
        String[] urls;
        if (useLrv) {
            urls = work.getLrvUrlsForPlay();
            if (urls != null && urls.length > 0) {
                sLogger.d("getUrlsPrior, use lrv urls, and lrv urls exist");
            } else {
                sLogger.d("getUrlsPrior, use lrv urls, but lrv urls do not exist, use urls instead");
                urls = work.getUrlsForPlay();
            }
        } else {
            sLogger.d("getUrlsPrior, use urls");
            urls = work.getUrlsForPlay();
        }
        return urls;
    }

    /**
     * Same selection as the IWork overload; keep the two in step when changing the rule.
     */
    public static String[] getUrlsPrior(IVideoParams videoParams, boolean useLrv) {
        String[] urls;
        if (useLrv) {
            urls = videoParams.getLrvUrlsForPlay();
            if (urls != null && urls.length > 0) {
                sLogger.d("getUrlsPrior, use lrv urls, and lrv urls exist");
            } else {
                sLogger.d("getUrlsPrior, use lrv urls, but lrv urls do not exist, use urls instead");
                urls = videoParams.getUrlsForPlay();
            }
        } else {
            sLogger.d("getUrlsPrior, use urls");
            urls = videoParams.getUrlsForPlay();
        }
        return urls;
    }
}
