/*
 * Decides whether a video's trimmed and sped-up range needs a lower-frame-rate proxy copy, builds
 * the proxy cache paths, and drives BaseTranscodeDelegate to produce that copy. Call
 * setProxyParams first, because almost every method reads mProxyParams without a null check.
 * needProxy converts speed sections to microseconds, turns them into time scales through BMGUtils,
 * and tests the resulting playback fps. prepareProxyFile hands the transcoder a config of getters
 * that read the params when called, and forwards only progress to the callback. Proxy file names
 * are MD5 hashes of the source url, the trim range and the sped-up sections, so changing any of
 * these gives a new path.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate;

import android.text.TextUtils;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.IProxyParams;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.utils.BMGUtils;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.ypresto.androidtranscoder.engine.TranscodeInfo;

public class ProxyDelegate {

    private static final Logger sLogger = Logger.getLogger(ProxyDelegate.class);

    /**
     * Trim windows longer than this many milliseconds never get a proxy (see needProxy).
     */
    private static final float PROXY_MIN_DURATION = 30000f;//30s
    private static final float PROXY_MIN_SPEED = 1f;
    /**
     * Padding in milliseconds kept before the trim start and after the trim end in the proxy
     * output; it is multiplied by 1000 wherever the transcoder expects microseconds.
     */
    private static final int PROXY_TRIM_REDUNDANCE = 1000;

    /**
     * 10 * 1024 * 1024 = 10,485,760, passed unchanged as the output bitrate.
     */
    private static final int PROXY_BITRATE = 10 * 1024 * 1024;

    /**
     * Only progress reaches this listener; the transcode callback's complete, cancel and failure
     * hooks do nothing here.
     */
    public interface IProxyDelegateCallback {
        void onPrepareProxyFileProgress(double progress);
    }

    private IProxyDelegateCallback mProxyDelegateCallback;

    private BaseTranscodeDelegate mBaseTranscodeDelegate;

    private IProxyParams mProxyParams;

    public ProxyDelegate() {
        mBaseTranscodeDelegate = new BaseTranscodeDelegate();
    }

    public void setProxyParams(IProxyParams proxyParams) {
        mProxyParams = proxyParams;
    }

    public void setProxyDelegateCallback(IProxyDelegateCallback proxyDelegateCallback) {
        mProxyDelegateCallback = proxyDelegateCallback;
    }

    /**
     * The callback is cleared before cancelling, so later progress is not delivered to the old
     * listener; mProxyParams is kept.
     */
    public void reset() {
        mProxyDelegateCallback = null;
        mBaseTranscodeDelegate.reset();
        cancelProxyFile();
    }

    /**
     * getProxyUrls reads mProxyParams before any check, so params must already be set.
     */
    public boolean supportProxy() {
        String[] proxyUrls = getProxyUrls();
        if (proxyUrls == null || proxyUrls.length == 0) {
            return false;
        }

        // A blank path or a file not yet on disk means the proxy cannot be used.
        for (String url : proxyUrls) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            File proxyFile = new File(url);
            if (!proxyFile.exists()) {
                return false;
            }
        }

        return mProxyParams.isVideo() && needProxy();
    }

    /**
     * Returns early when needProxy is false. Otherwise the config below reads mProxyParams each
     * time the transcoder calls a getter, so changing the params during a job changes what it
     * reads.
     */
    public void prepareProxyFile() {
        long t1 = System.currentTimeMillis();
        if (!needProxy()) {
            sLogger.d("no need to generate proxy!");
            return;
        }

        String[] proxyFiles = getProxyUrls();

        if (mProxyParams == null || proxyFiles == null || proxyFiles.length == 0 || isEmpty(proxyFiles)) {
            sLogger.e("use proxy url, but proxy url is null");
        } else {
            if (mProxyParams == null) return;
            mBaseTranscodeDelegate.start(new BaseTranscodeDelegate.TranscodeConfig() {
                @Override
                public boolean needTrim() {
                    // Trimming is requested only when the first play url starts with "http"; a
                    // local path is not trimmed.
                    String urlPrepare = mProxyParams.getUrlsForPlay()[0];
                    return urlPrepare.startsWith("http"); //url为本地路径则不进行trim
                }

                @Override
                public TranscodeInfo.TimeScale[] getTimeScale() {
                    return getTimeScales(getSpeedSectionInUs(true));
                }

                @Override
                public String[] getOutputProxyUrls() {
                    return getProxyUrls();
                }

                @Override
                public String[] getUrlsForPlay() {
                    return mProxyParams.getUrlsForPlay();
                }

                @Override
                public long getTrimStart() {
                    return 0;
                }

                @Override
                public long getOutputTrimStart() {
                    // Example: trimStart 5000 ms gives (5000 - 1000) * 1000 = 4,000,000 µs;
                    // trimStart 500 gives -500,000, which is clamped to 0.
                    return Math.max(0, (mProxyParams.getTrimStart() - PROXY_TRIM_REDUNDANCE) * 1000);
                }

                @Override
                public long getOutputTrimEnd() {
                    //输出时长在裁剪结束点后多留1秒，但不超过源视频时长
                    return Math.min((mProxyParams.getTrimEnd() + PROXY_TRIM_REDUNDANCE) * 1000, mProxyParams.getDurationInMs() * 1000);
                }

                @Override
                public long getTrimEnd() {
                    // Returned in the params' own unit, unlike the microsecond output trim values
                    // above.
                    return mProxyParams.getTrimEnd();
                }

                @Override
                public double getFps() {
                    return mProxyParams.getFps();
                }

                @Override
                public double getOutputFps() {
                    return getProxyFps();
                }

                @Override
                public int getWidth() {
                    return getOutputWidth();
                }

                @Override
                public int getHeight() {
                    return getOutputHeight();
                }

                @Override
                public boolean getNoAudio() {
                    return !mProxyParams.hasAudio();
                }

                @Override
                public String getOutputFolder() {
                    // Same folder that getProxyUrls builds, so supportProxy checks the files
                    // written here.
                    return FrameworksPathUtils.getCacheVideoProxyPath(FileUtils.removeFileExtension(mProxyParams.getName()));
                }

                @Override
                public String getName() {
                    return mProxyParams.getName();
                }

                @Override
                public String getKey(int index) {
                    // Per-input key equals the hashed file name used in getProxyUrls for the same
                    // index.
                    return ProxyDelegate.this.getFileName(index);
                }

                @Override
                public int getOutputBitrate() {
                    return PROXY_BITRATE;
                }

            }, new BaseTranscodeDelegate.IBaseTranscodeCallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onFailed(int id, String msg) {

                }

                @Override
                public void onProgress(double progress) {
                    // The field is read on every progress event, so after reset() progress is
                    // dropped.
                    if (mProxyDelegateCallback != null) {
                        mProxyDelegateCallback.onPrepareProxyFileProgress(progress);
                    }
                }
            });
        }

        long t2 = System.currentTimeMillis();
        long diff = t2 - t1;
        sLogger.i("proxy all cost : " + diff);
    }

    public void cancelProxyFile() {
        mBaseTranscodeDelegate.cancel();
    }

    /**
     * One path per play url: the cache proxy folder for the source name without extension, then
     * "/", the MD5 name and ".mp4". Two play urls yield two proxy paths.
     */
    public String[] getProxyUrls() {
        String[] ret = new String[mProxyParams.getUrlsForPlay().length];
        for (int i = 0; i < ret.length; ++i) {
            ret[i] = FrameworksPathUtils.getCacheVideoProxyPath(FileUtils.removeFileExtension(mProxyParams.getName())) + "/" + getFileName(i) + ".mp4";
        }
        return ret;
    }

    /**
     * Rounded source fps picks the output rate. 59.94 rounds to 60, and 60 % 30 == 0 gives 30. For
     * 50, 50 % 30 is 20 but 50 % 25 is 0, giving 25. 24 matches neither and falls back to 30.
     */
    public int getProxyFps() {
        if (Math.round(mProxyParams.getFps()) % 30 == 0) {
            return 30;
        } else if (Math.round(mProxyParams.getFps()) % 25 == 0) {
            return 25;
        } else {
            sLogger.e("source fps is " + mProxyParams.getFps() + ", not 30x or 25x, force proxy fps to 30");
            return 30;
        }
    }

    /**
     * Same end point as getOutputTrimEnd, but in milliseconds.
     */
    public long getProxyDurationInMs() {
        return Math.min(mProxyParams.getTrimEnd() + PROXY_TRIM_REDUNDANCE, mProxyParams.getDurationInMs());
    }

    /**
     * True if any element is null or empty.
     */
    private boolean isEmpty(String[] strs) {
        for (String str : strs) {
            if (TextUtils.isEmpty(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否需要生成一个预览video
     * 条件是：
     * 1. 非MJpeg的视频
     * 2. fps / speedFactor > 60
     * 3. trimEnd - trimStart <= PROXY_MIN_DURATION
     */
    private boolean needProxy() {
        if (mProxyParams.isMJpeg() || !mProxyParams.isVideo()) {
            return false;
        }

        // Example: trim 10000 to 45000 gives 35000, which is over 30000, so no proxy.
        float durationTime = mProxyParams.getTrimEnd() - mProxyParams.getTrimStart();
        boolean trimEndLessThanMin = durationTime <= PROXY_MIN_DURATION;
        if (!trimEndLessThanMin) {
            return false;
        }

        // false keeps speeds below 1 unchanged so they count in the fps test.
        List<SpeedSection> newSpeedSectionList = getSpeedSectionInUs(false);

        TranscodeInfo.TimeScale[] timeScales = getTimeScales(newSpeedSectionList);
        if (timeScales == null || timeScales.length == 0) {
            return false;
        }

        // The loop keeps the time scale with the smallest factor, which gives the highest realFps
        // below.
        TranscodeInfo.TimeScale maxSpeedFactorSection = null;
        for (int i = 0; i < timeScales.length; ++i) {
            if (i == 0) {
                maxSpeedFactorSection = timeScales[0];
            } else {
                if (maxSpeedFactorSection.getFactor() > timeScales[i].getFactor()) {
                    maxSpeedFactorSection = timeScales[i];
                }
            }
        }

        if (maxSpeedFactorSection == null) {
            return false;
        }

        // Example: source 240 fps with factor 2 gives 120, over 60, so a proxy is needed; factor 4
        // gives exactly 60, so it is not.
        double realFps = (1 / maxSpeedFactorSection.getFactor()) * mProxyParams.getFps();

        return realFps > 60;
    }

    /**
     * Only sections with speed above 1 go into the hash. This matches getSpeedSectionInUs(true),
     * which transcodes lower speeds at 1, so those sections leave both the output and the name
     * unchanged.
     */
    private String getFileName(int index) {
        StringBuilder sb = new StringBuilder();
        sb.append(mProxyParams.getUrlsForPlay()[index]).append(mProxyParams.getTrimStart()).append(mProxyParams.getTrimEnd());
        List<SpeedSection> speedSectionList = mProxyParams.getSpeedSectionList();
        for (int i = 0; i < speedSectionList.size(); ++i) {
            SpeedSection speedSection = speedSectionList.get(i);
            if (speedSection.getSpeed() > 1) {
                sb.append(speedSection.getStartTime()).append(speedSection.getEndTime()).append(speedSection.getSpeed());
            }
        }
        return MD5Util.getMD5String(sb.toString());
    }

    private int getOutputWidth() {
        int srcWidth = mProxyParams.getWidth();
        int srcHeight = mProxyParams.getHeight();

        // With two play urls each input covers half of the source width.
        if (mProxyParams.getUrlsForPlay().length == 2) {
            srcWidth /= 2;
        }

        int outputHeight = getOutputHeight();

        // Width keeps the aspect ratio at 720 rows, so srcHeight must be nonzero. Example: a
        // single 3840x1920 input gives 3840 * 720 / 1920 = 1440; a 5760x2880 source with two urls
        // gives 2880 * 720 / 2880 = 720.
        int ret = srcWidth * outputHeight / srcHeight;

        if (ret % 2 != 0) {
            sLogger.e("proxy width is not 2n");
            // Rounds an odd width down to even, e.g. 1001 becomes 1000.
            ret = ret / 2 * 2;
        }

        return ret;
    }

    private int getOutputHeight() {
        return 720;
    }

    /**
     * Start and end times are multiplied by 1000 (ms to µs). With isForTranscode true, speeds at
     * or below 1 become 1; with false, the raw speeds are kept for the fps check.
     */
    private List<SpeedSection> getSpeedSectionInUs(boolean isForTranscode) {
        List<SpeedSection> speedSectionList = mProxyParams.getSpeedSectionList();

        List<SpeedSection> newSpeedSectionList = new ArrayList<>();
        for (int i = 0; i < speedSectionList.size(); ++i) {
            SpeedSection speedSection = speedSectionList.get(i);
            SpeedSection newSpeedSection = new SpeedSection();
            newSpeedSection.setStartTime(speedSection.getStartTime() * 1000);
            newSpeedSection.setEndTime(speedSection.getEndTime() * 1000);
            if (isForTranscode) {
                float speed = speedSection.getSpeed() > 1 ? speedSection.getSpeed() : 1;
                newSpeedSection.setSpeed(speed);
            } else {
                newSpeedSection.setSpeed(speedSection.getSpeed());
            }
            newSpeedSectionList.add(newSpeedSection);
        }

        return newSpeedSectionList;
    }

    private TranscodeInfo.TimeScale[] getTimeScales(List<SpeedSection> speedSectionList) {

        // The total length, trim start and trim end are all passed in microseconds; the callback
        // adapts BMGUtils' generic sections to TranscodeInfo.TimeScale.
        List<Object> sections = BMGUtils.prepareTimeScales(mProxyParams.getTrimEnd() * 1000, speedSectionList, mProxyParams.getSpeedFactor(), mProxyParams.getTrimStart() * 1000, mProxyParams.getTrimEnd() * 1000, true, new BMGUtils.ICallback() {
            @Override
            public Object createTimeScale(double startTime, double endTime, double factor) {
                return new TranscodeInfo.TimeScale((long) startTime, (long) endTime, factor);
            }

            @Override
            public double getStartTimeInSrc(Object section) {
                TranscodeInfo.TimeScale timeScale = (TranscodeInfo.TimeScale) section;
                return timeScale.getStartTimeUs();
            }

            @Override
            public double getEndTimeInSrc(Object section) {
                TranscodeInfo.TimeScale timeScale = (TranscodeInfo.TimeScale) section;
                return timeScale.getEndTimeUs();
            }

            @Override
            public double getScale(Object section) {
                TranscodeInfo.TimeScale timeScale = (TranscodeInfo.TimeScale) section;
                return timeScale.getFactor();
            }
        });

        // The cast assumes every returned element is a TimeScale.
        TranscodeInfo.TimeScale[] timeScales = new TranscodeInfo.TimeScale[sections.size()];
        for (int i = 0; i < sections.size(); ++i) {
            timeScales[i] = (TranscodeInfo.TimeScale) sections.get(i);
        }
        return timeScales;
    }
}
