/*
 * Wraps one captured media item, given as one or more file URLs, around a parsed Asset and exposes
 * its metadata and edit settings through typed getters and chainable setters. Subclasses supply
 * the parse URL, file type, parse options and saving, while this class picks a VideoAsset or
 * ImageAsset by extension and reads or writes fields through AssetUtils. Most getters memoize in a
 * WorkCache. Setters write through to the asset and often update the cache too. loadExtraData
 * reparses with the subclass options, swaps in the new asset and discards the cache so later reads
 * see the fresh metadata.
 */
package com.melsatra.insta360go.model.work;

import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.gyro.BMGSequenceStabilizer;
import com.melsatra.arvbmg.render.gyro.BMGSingleGyroStabilizer;
import com.melsatra.arvbmg.render.gyro.ResolveGyroOptions;
import com.melsatra.graphicpath.render.source.Asset;
import com.melsatra.graphicpath.render.source.AssetInfo;
import com.melsatra.graphicpath.render.source.ExtraInfoAsset;
import com.melsatra.graphicpath.render.source.ImageAsset;
import com.melsatra.graphicpath.render.source.VideoAsset;
import com.melsatra.insbase.nativeref.NativeBuffer;
import com.melsatra.insta360.frameworks.asset.AssetConstants;
import com.melsatra.insta360.frameworks.asset.AssetUtils;
import com.melsatra.insta360.frameworks.asset.Euler;
import com.melsatra.insta360.frameworks.asset.Gps;
import com.melsatra.insta360.frameworks.asset.WindowCropInfo;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.antishake.AntiShakeMode;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.util.FilterUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.StringUtils;
import com.melsatra.insta360go.model.logo.LogoManager;
import com.melsatra.insta360go.utils.GoPathUtils;
import com.melsatra.insta360.frameworks.model.gps.GpsData;

import java.io.File;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Ordering and equality of works come from getCreationTime alone, so two different files created
 * at the same millisecond compare as 0.
 */
public abstract class Work implements Serializable, Comparable {

    /**
     * Callback handed to save; the int carries the save's error code as the subclass reports it.
     */
    interface IWorkSaveListener {
        void onSaveResult(Work work, int err);
    }

    private static final boolean DEBUG = false;
    private static final Logger sLogger = Logger.getLogger(Work.class);
    /**
     * Gyro batch size for sequence stabilization: 100 * 512 = 51200 samples per read.
     */
    private static final long STABILIZER_ALGORITHM_BATCH_COUNT = 100 * 512;
    /**
     * All URLs of the work; its length matters elsewhere, since isHDRPhoto needs exactly three.
     */
    String[] mUrls;
    /**
     * Written by setCreationTime alongside the asset.
     */
    long mCreationTime = 0;
    /**
     * Memo of values read from mAsset; replaced as a whole in loadExtraData so stale reads cannot
     * survive a reparse.
     */
    WorkCache mCache = new WorkCache();

    Asset mAsset;
    /**
     * Guards loadExtraData so the full reparse runs at most once per instance.
     */
    boolean mIsExtraDataLoaded = false;

    private static final String CAMERA_TYPE_GO = "Insta360 Go";
    private static final String CAMERA_TYPE_ONE = "Insta360 ONE";
    private static final String CAMERA_TYPE_ONEX = "Insta360 One2";
    private static final String CAMERA_TYPE_EVO = "Insta360 EVO";

    /**
     * Lint constraint limiting camera-type strings to the four constants above; getCameraType and
     * setCameraType carry it.
     */
    @StringDef({CAMERA_TYPE_GO, CAMERA_TYPE_ONE, CAMERA_TYPE_ONEX, CAMERA_TYPE_EVO})
    public @interface CameraType {
    }

    /**
     * Every field starts null, meaning "not read yet"; the getters fill them on first use.
     * mIsGetOffset and mIsConvertOffset let getOffset and getConvertedOriginalOffset remember that
     * a lookup happened even when its stored result is null.
     */
    public static class WorkCache {
        Boolean mIsGetOffset = null;
        String mOffset = null;
        Integer mWidth = null;
        Integer mHeight = null;
        Boolean mIsVideo = null;
        Integer mSubMediaType = null;
        Boolean mIsRemovePurpleBoundary = null;
        Boolean mIsEulerEnable = null;
        String mOriginOffset = null;
        String mConvertOriginOffset = null;
        Boolean mIsConvertOffset = null;
        LutFilter mLutFilter = null;
        StyleFilter mStyleFilter = null;
        Float mStyleFilterIntensity = null;
        Integer mBeautyFilterLevel = null;
        Double mFrameRate = null;
    }

    /**
     * With no asset given, one is built from getUrlForParse and parsed with option 1. That call
     * happens during construction, before subclass field initializers run, so a subclass must
     * derive the parse URL from state already set here, such as mUrls.
     */
    Work(String[] url, Asset asset) {
        mUrls = url;

        if (null == asset) {
            mAsset = createAsset();
            mAsset.parse(1);
        } else {
            mAsset = asset;
        }
    }

    public abstract String[] getUrlsForPlay();

    public abstract boolean isInstaMedia();

    public abstract boolean isRaw();

    public abstract FileType getFileType();

    public abstract String getName();

    protected abstract int getAssetParseMetadataOptions();

    public abstract long getCreationTime();

    public abstract String getUrlForParse();

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + Arrays.toString(getUrls());
    }

    public abstract long getSize();

    /**
     * Chooses the asset type from the parse URL's ending, ignoring case: "insv" or "mp4" gives a
     * VideoAsset and anything else, including a null URL if StringUtils tolerates it, gives an
     * ImageAsset.
     */
    private Asset createAsset() {
        Asset asset = null;
        String url = getUrlForParse();
        if (StringUtils.endsWithIgnoreCase(url, "insv") || StringUtils.endsWithIgnoreCase(url, "mp4")) {
            asset = new VideoAsset(url);
        } else {
            asset = new ImageAsset(url);
        }
        return asset;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        if (!(o instanceof Work)) {
            return -1;
        } else {
            // Equal creation times compare as 0; a non-Work argument sorts this work first.
            return Long.compare(getCreationTime(), ((Work) o).getCreationTime());
        }
    }

    public boolean isExtraDataLoaded() {
        return mIsExtraDataLoaded;
    }

    /**
     * Builds and parses a fresh asset with getAssetParseMetadataOptions instead of the
     * constructor's option 1, then swaps it in. The parse result is only logged, so a failed parse
     * still marks the work as loaded. The cache is replaced after the swap so getIdenticalKey,
     * logged before and after, reflects the newly parsed settings.
     */
    public void loadExtraData() {
        if (!mIsExtraDataLoaded) {
            sLogger.i("loadExtra before " + this.getIdenticalKey());
            sLogger.i("loadExtraData Start" + getUrls()[0]);
            long start = SystemClock.uptimeMillis();
            Asset asset = createAsset();
            boolean result = asset.parse(getAssetParseMetadataOptions());
            long end = SystemClock.uptimeMillis();
            sLogger.i("loadExtraData cost time " + (end - start) + "ms");
            sLogger.i("loadExtraData Finish result:" + result + "," + getUrls()[0]);
            mAsset = asset;
            mCache = new WorkCache();
            mIsExtraDataLoaded = true;
            sLogger.i("loadExtra after " + this.getIdenticalKey());
        }
    }

    /**
     * Copies the native thumbnail bytes into a Java array sized to the buffer; returns null when
     * the asset has no thumbnail. Sizes are cast to int.
     */
    public byte[] loadThumbnail() {
        NativeBuffer thumbnailData = mAsset.copyThumbnailData();
        if (thumbnailData == null) {
            return null;
        }
        byte[] buffer = new byte[(int) thumbnailData.size()];
        return thumbnailData.get(0, (int) thumbnailData.size(), buffer, 0);
    }

    /**
     * Same copy as loadThumbnail, but for the extended thumbnail.
     */
    public byte[] loadExtThumbnail() {
        NativeBuffer thumbnailData = mAsset.copyThumbnailExtData();
        if (thumbnailData == null) {
            return null;
        }
        byte[] buffer = new byte[(int) thumbnailData.size()];
        return thumbnailData.get(0, (int) thumbnailData.size(), buffer, 0);
    }

    /**
     * Same copy pattern for the raw GPS block; null when the asset has none.
     */
    public byte[] loadGps() {
        NativeBuffer gpsData = mAsset.copyGpsData();
        if (gpsData == null) {
            return null;
        }
        byte[] buffer = new byte[(int) gpsData.size()];
        return gpsData.get(0, (int) gpsData.size(), buffer, 0);
    }

    /**
     * Resolves a gyro stabilizer for the whole clip without loading all data up front (setLoad
     * false), reading in batches of STABILIZER_ALGORITHM_BATCH_COUNT. A caller-supplied native
     * buffer is passed on only when non-null.
     */
    public BMGSequenceStabilizer getSequenceStabilizer(boolean readInStreamMode, NativeBuffer nativeBuffer) {
        ResolveGyroOptions options = new ResolveGyroOptions();
        options.setLoad(false);
        options.setReadInStreamMode(readInStreamMode);
        options.setReadBatchCount(STABILIZER_ALGORITHM_BATCH_COUNT);
        if (nativeBuffer != null) {
            options.setNativeBuffer(nativeBuffer);
        }
        return BMGSequenceStabilizer.resolveSequenceStabilizer(mAsset, options);
    }

    /**
     * Unlike the sequence variant, this asks for data to be loaded eagerly and not in stream mode,
     * with no batch size set.
     */
    public BMGSingleGyroStabilizer getSingleStabilizer() {
        ResolveGyroOptions options = new ResolveGyroOptions();
        options.setLoad(true);
        options.setReadInStreamMode(false);
        return BMGSingleGyroStabilizer.resolveSingleStabilizer(mAsset, options);
    }

    /**
     * Returns false only for static time-lapse clips; every other sub media type allows the
     * adjustment.
     */
    public boolean adjustStabilizerByFovAndDistance() {
        return !isStaticTimeLapse();
    }

    public long getFirstGpsTimeStamp() {
        return AssetUtils.getFirstGpsTimestamp(mAsset);
    }

    /**
     * Uses the stored first GPS timestamp when it is positive. Otherwise it estimates one by
     * subtracting the clip duration from the last sample's UTC time, e.g. last sample at 1,000,000
     * ms and a 60,000 ms clip give 940,000. A null or empty list gives 0.
     */
    public long getFirstGpsTimeStampFormatted(List<GpsData> gyroDataList) {
        if (getFirstGpsTimeStamp() <= 0) {
            return (gyroDataList != null && gyroDataList.size() > 0) ? gyroDataList.get(gyroDataList.size() - 1).getUTCTimeMs() - getDurationInMs() : 0;
        } else {
            return getFirstGpsTimeStamp();
        }
    }

    /**
     * Concatenates the URLs with every edit setting that changes rendered output, so any change to
     * logo, stabilization, offset, size or filters yields a different key. Calling it fills most
     * of the cache as a side effect. The logo id is only appended when the logo is enabled.
     */
    public String getIdenticalKey() {
        return Arrays.toString(getUrls()) +
                isLogoEnabled() +
                (isLogoEnabled() ? LogoManager.getInstance().getCurrentLogo().getLogoId() : "") +
                isRemovePurpleBoundary() +
                getAntiShakeMode() +
                isEulerEnabled() +
                getOffset() +
                getOriginalOffset() +
                getHeight() +
                getWidth() +
                getLutFilter().getFilterName() +
                getStyleFilter().getFilterName() +
                getStyleFilterIntensity() +
                getBeautyFilterLevel();
    }

    public String[] getUrls() {
        return mUrls;
    }

    /**
     * Base behaviour has no logo: needLogo and isLogoEnabled return false and setLogoEnabled
     * changes nothing.
     */
    public boolean needLogo() {
        return false;
    }

    public boolean isLogoEnabled() {
        return false;
    }

    public Work setLogoEnabled(boolean enabled) {
        return this;
    }

    /**
     * Read once from the asset and reused; the type predicates below all go through it.
     */
    public int getSubMediaType() {
        if (mCache.mSubMediaType == null) {
            mCache.mSubMediaType = AssetUtils.getSubMediaType(mAsset);
        }
        return mCache.mSubMediaType;
    }

    public int getFileGroupIndex() {
        return AssetUtils.getFileGroupIndex(mAsset);
    }

    public String getFileGroupIdentify() {
        return AssetUtils.getFileGroupIdentify(mAsset);
    }

    /**
     * For an ExtraInfoAsset the answer comes only from the parse URL ending in "insv", ignoring
     * case, so an mp4 URL counts as not video there. Other assets report it themselves.
     */
    public boolean isVideo() {
        if (mCache.mIsVideo == null) {
            if (mAsset instanceof ExtraInfoAsset) {
                mCache.mIsVideo = StringUtils.endsWithIgnoreCase(getUrlForParse(), "insv");
            } else {
                mCache.mIsVideo = mAsset.isVideo();
            }
        }
        return mCache.mIsVideo;
    }

    public boolean isPhoto() {
        return !isVideo();
    }

    /**
     * True only for exactly 5760x2880. A dual-stream source whose asset reports 2880 wide
     * qualifies, because getWidth doubles it.
     */
    public boolean is5p7K() {
        return getWidth() == 5760 && getHeight() == 2880;
    }

    /**
     * Two playback URLs mean two streams, each half of the full frame width.
     */
    public boolean isDualStream() {
        return getUrlsForPlay().length == 2;
    }

    /**
     * Needs the HDR photo sub type and exactly three URLs, one per exposure.
     */
    public boolean isHDRPhoto() {
        return isPhoto() && getSubMediaType() == AssetConstants.SubMediaType.PHOTO_HDR.getValue() && mUrls.length == 3;
    }

    public boolean isHDRVideo() {
        return isVideo() && getSubMediaType() == AssetConstants.SubMediaType.VIDEO_HDR.getValue();
    }

    public boolean isIntervalShooting() {
        return getSubMediaType() == AssetConstants.SubMediaType.PHOTO_INTERVALSHOOTING.getValue();
    }

    /**
     * Case-sensitive match on the asset's gamma mode "log"; a missing mode is not log.
     */
    public boolean isLog() {
        String gammaMode = AssetUtils.getGammaMode(mAsset);
        return gammaMode != null && gammaMode.equals("log");
    }

    /**
     * Inclusive window so nominal rates near 50 match, e.g. 47.95 or 50.0; is100Fps uses 95 to 105
     * the same way.
     */
    public boolean is50Fps() {
        return isVideo() && getFps() >= 45 && getFps() <= 55;
    }

    public boolean is100Fps() {
        return isVideo() && getFps() >= 95 && getFps() <= 105;
    }

    public boolean isBulletTime() {
        return getSubMediaType() == AssetConstants.SubMediaType.VIDEO_BULLETTIME.getValue();
    }

    public boolean isTimeLapse() {
        return getSubMediaType() == AssetConstants.SubMediaType.VIDEO_TIMELAPSE.getValue();
    }

    public boolean isStaticTimeLapse() {
        return getSubMediaType() == AssetConstants.SubMediaType.VIDEO_STATIC_TIMELAPSE.getValue();
    }

    /**
     * A normal video at 90 fps or more counts as slow motion, so a 100 fps normal clip is both
     * is100Fps and isSlowMo.
     */
    public boolean isSlowMo() {
        return isVideo() && getSubMediaType() == AssetConstants.SubMediaType.VIDEO_NORMAL.getValue() && getFps() >= 90;
    }

    public long getExtraInfoPos() {
        return mAsset.getExtraInfoPos();
    }

    public Work setEuler(com.melsatra.insta360.frameworks.asset.Euler euler) {
        AssetUtils.setEuler(mAsset, euler);
        return this;
    }

    public boolean isEulerEnabled() {
        if (mCache.mIsEulerEnable == null) {
            mCache.mIsEulerEnable = AssetUtils.eulerEnable(mAsset);
        }
        return mCache.mIsEulerEnable;
    }

    private AssetConstants.LogoType getLogoType() {
        return AssetConstants.LogoType.fromValue(AssetUtils.getLogoType(mAsset));
    }

    private AssetConstants.TriggerSource getTriggerSource() {
        return AssetConstants.TriggerSource.fromValue(AssetUtils.getTriggerSource(mAsset));
    }

    /**
     * Only log-gamma video carries a stored LUT. Every other work reports the original filter. The
     * value is recomputed on each call rather than read from the cache, and it overwrites the
     * cache.
     */
    public LutFilter getLutFilter() {
        if (isVideo() && isLog()) {
            mCache.mLutFilter = FilterUtils.getLutFilterFromValue(AssetUtils.getLutFilter(mAsset));
        } else {
            mCache.mLutFilter = LutFilterOriginal.getInstance();
        }
        return mCache.mLutFilter;
    }

    /**
     * Ignored unless the work is log video, matching what getLutFilter will read back.
     */
    public Work setLutFilter(LutFilter filter) {
        if (isVideo() && isLog()) {
            mCache.mLutFilter = filter;
            AssetUtils.setLutFilter(mAsset, filter.getFilterName());
        }
        return this;
    }

    public StyleFilter getStyleFilter() {
        if (mCache.mStyleFilter == null) {
            mCache.mStyleFilter = FilterUtils.getStyleFilterFromValue(AssetUtils.getFilter(mAsset));
        }
        return mCache.mStyleFilter;
    }

    /**
     * Filter and intensity share one stored asset value, so the setter combines the new filter
     * with the current intensity. That intensity is read from the asset first if it is not cached
     * yet.
     */
    public Work setStyleFilter(StyleFilter filter) {
        mCache.mStyleFilter = filter;
        AssetUtils.setFilter(mAsset, FilterUtils.getStyleFilterValueFromFilterAndIntensity(filter, getStyleFilterIntensity()));
        return this;
    }

    public float getStyleFilterIntensity() {
        if (mCache.mStyleFilterIntensity == null) {
            mCache.mStyleFilterIntensity = FilterUtils.getStyleFilterIntensityFromValue(AssetUtils.getFilter(mAsset));
        }
        return mCache.mStyleFilterIntensity;
    }

    /**
     * Mirror of setStyleFilter: the new intensity is combined with the current filter and written
     * as one value.
     */
    public Work setStyleFilterIntensity(float intensity) {
        mCache.mStyleFilterIntensity = intensity;
        AssetUtils.setFilter(mAsset, FilterUtils.getStyleFilterValueFromFilterAndIntensity(getStyleFilter(), intensity));
        return this;
    }

    public int getBeautyFilterLevel() {
        if (mCache.mBeautyFilterLevel == null) {
            mCache.mBeautyFilterLevel = FilterUtils.getBeautyFilterLevelFromValue(AssetUtils.getBeautifyFilter(mAsset));
        }
        return mCache.mBeautyFilterLevel;
    }

    /**
     * The level is cached as given and written to the asset in FilterUtils' encoded form.
     */
    public Work setBeautyFilterLevel(int level) {
        mCache.mBeautyFilterLevel = level;
        AssetUtils.setBeautifyFilter(mAsset, FilterUtils.getBeautyFilterValueFromLevel(level));
        return this;
    }

    public boolean isAntiShakeEnabled() {
        return getAntiShakeMode() != AntiShakeMode.NONE;
    }

    /**
     * Precedence: unpanoramic files never stabilize, bullet time overrides the stored gyro mode,
     * and only then is the gyro mode code mapped. Unknown codes fall back to DEFAULT.
     */
    public AntiShakeMode getAntiShakeMode() {
        if (getFileType() == FileType.UNPANORAMA) {
            return AntiShakeMode.NONE;
        }
        if (isBulletTime()) {
            return AntiShakeMode.BULLET_TIME;
        }
        // video gyro modes: 0 default, 1 none, 5 directional
        int videoGyroMode = AssetUtils.getVideoGyroMode(mAsset);
        switch (videoGyroMode) {
            case 1:
                return AntiShakeMode.NONE;
            case 5:
                return AntiShakeMode.DIRECTIONAL;
            case 0:
            default:
                return AntiShakeMode.DEFAULT;
        }
    }

    /**
     * Writes the gyro mode codes read back by getAntiShakeMode. Modes without a case, such as
     * BULLET_TIME, leave the asset unchanged.
     */
    public Work setAntiShakeMode(AntiShakeMode mode) {
        switch (mode) {
            case NONE:
                AssetUtils.setVideoGyroMode(mAsset, 1);
                break;
            case DEFAULT:
                AssetUtils.setVideoGyroMode(mAsset, 0);
                break;
            case DIRECTIONAL:
                AssetUtils.setVideoGyroMode(mAsset, 5);
                break;
        }
        return this;
    }

    /**
     * The mode argument is not consulted; only whether the asset carries a gyro list decides
     * between dynamic-vertex stabilizing and none.
     */
    public ClipRenderInfo.StabilizingType getStabilizingType(AntiShakeMode mode) {
        if (hasGyroList()) {
            return ClipRenderInfo.StabilizingType.DYNAMIC_VERTEX;
        }
        return ClipRenderInfo.StabilizingType.NO;
    }

    /**
     * Maps by the enum's ordinal position, so reordering AntiShakeMode constants changes the
     * result. Ordinal 0 gives -1, 2 gives 1, 3 gives 5, and any other ordinal, including 1, gives
     * 2.
     */
    public int getStabType(AntiShakeMode mode) {
        switch (mode.ordinal()) {
            case 0:
                return -1;
            case 2:
                return 1;
            case 3:
                return 5;
            default:
                return 2;
        }
    }

    public boolean isRemovePurpleBoundary() {
        if (mCache.mIsRemovePurpleBoundary == null) {
            mCache.mIsRemovePurpleBoundary = AssetUtils.isRemovePurpleBoundary(mAsset);
        }
        return mCache.mIsRemovePurpleBoundary;
    }

    /**
     * Updates the cache and the asset together so the getter and the saved metadata agree.
     */
    public Work setRemovePurpleBoundary(boolean enable) {
        mCache.mIsRemovePurpleBoundary = enable;
        AssetUtils.setRemovePurpleBoundary(mAsset, enable);
        return this;
    }

    /**
     * A bitrate is only available from a VideoAsset; photos and ExtraInfoAsset videos report 0.
     * The long value is narrowed to int.
     */
    public int getBitrate() {
        if (isVideo()) {
            if (mAsset instanceof ExtraInfoAsset) {
                return 0;
            } else if (mAsset instanceof VideoAsset) {
                return (int) ((VideoAsset) mAsset).bitrate();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Uses the asset width, doubled for dual-stream works (2880 becomes 5760). If the asset
     * reports 0 or less, the stored dimension's first entry is used undoubled, or 0 when none is
     * stored.
     */
    public int getWidth() {
        if (mCache.mWidth == null) {
            mCache.mWidth = mAsset.getWidth();
            if (mCache.mWidth <= 0) {
                mCache.mWidth = AssetUtils.getDimension(mAsset) != null ? AssetUtils.getDimension(mAsset)[0] : 0;
            } else {
                if (isDualStream()) {
                    mCache.mWidth *= 2;
                }
            }
        }
        return mCache.mWidth;
    }

    /**
     * Same fallback as getWidth, but never doubled, since dual streams sit side by side.
     */
    public int getHeight() {
        if (mCache.mHeight == null) {
            mCache.mHeight = mAsset.getHeight();
            if (mCache.mHeight <= 0) {
                mCache.mHeight = AssetUtils.getDimension(mAsset) != null ? AssetUtils.getDimension(mAsset)[1] : 0;
            }
        }
        return mCache.mHeight;
    }

    /**
     * Seconds times 1000, truncated, e.g. 12.3456 s gives 12345 ms. ExtraInfoAsset reads the total
     * time from metadata; non-video works give 0.
     */
    public long getDurationInMs() {
        if (isVideo()) {
            if (mAsset instanceof ExtraInfoAsset) {
                return (long) (AssetUtils.getTotalTimeInS(mAsset) * 1000.0);
            } else if (mAsset instanceof VideoAsset) {
                return (long) (((VideoAsset) mAsset).videoDurationS() * 1000);
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public boolean hasAudio() {
        if (isVideo()) {
            if (mAsset instanceof ExtraInfoAsset) {
                return false;
            } else if (mAsset instanceof VideoAsset) {
                return ((VideoAsset) mAsset).hasAudio();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Takes the last path segment, cuts it at the first dot and splits on underscores. Only names
     * with exactly five parts are parsed, in local time from Calendar.getInstance(). The month
     * digits are reduced by one because Calendar months start at zero. Any other shape returns 0;
     * a parse exception is logged and also returns 0.
     */
    long parseFileNameForCreationTime(String url) {
        long creationTime = 0l;
        try {
            String[] items = url.split("/");
            if (items.length == 0) {
                return creationTime;
            }
            items = items[items.length - 1].split("\\.");
            if (items.length == 0) {
                return creationTime;
            }
            items = items[0].split("_");
            if (items.length == 5) {
                // name parts: prefix, date (yyyyMMdd), time (HHmmss), milliseconds, suffix
                Calendar cal = Calendar.getInstance();
                String time = items[2];
                String date = items[1];
                cal.set(Integer.valueOf(date.substring(0, 4)), Integer.valueOf(date.substring(4, 6)) - 1, Integer.valueOf(date.substring(6, 8)), Integer.valueOf(time.substring(0, 2)), Integer.valueOf(time.substring(2, 4)), Integer.valueOf(time.substring(4, 6)));
                cal.set(Calendar.MILLISECOND, Integer.valueOf(items[3]));
                creationTime += cal.getTimeInMillis();
            }
        } catch (Exception e) {
            sLogger.w("parse file name for creation time error, file name is: " + url);
        }
        return creationTime;
    }

    public String getSerial() {
        return AssetUtils.getSerialNumber(mAsset);
    }

    public Work setSerial(String serial) {
        AssetUtils.setSerialNumber(mAsset, serial);
        return this;
    }

    public Gps getGps() {
        return AssetUtils.getGps(mAsset);
    }

    /**
     * A null location still writes a Gps, left with its default fields, so the stored position is
     * cleared rather than kept.
     */
    public Work setGps(Location location) {
        Gps gps = new Gps();
        if (null != location) {
            gps.setAltitude(location.getAltitude());
            gps.setLatitude(location.getLatitude());
            gps.setLongitude(location.getLongitude());
        }
        AssetUtils.setGps(mAsset, gps);
        return this;
    }

    private String convertOffset(String offset) {
        return offset;
    }

    public boolean hasOffset() {
        return !TextUtils.isEmpty(getOffset());
    }

    /**
     * Slow-motion works always report an empty offset, which makes hasOffset false for them. For
     * others the stored offset is read once and cached, with mIsGetOffset marking the lookup as
     * done even when the result is null.
     */
    public String getOffset() {
        if (mCache.mIsGetOffset == null) {
            if (isSlowMo()) {
                mCache.mOffset = "";
            } else {
                mCache.mOffset = AssetUtils.getOffset(mAsset);
                if (mCache.mOffset != null && !isOffsetOptimized()) {
                    mCache.mOffset = convertOffset(mCache.mOffset);
                }
                mCache.mIsGetOffset = true;
            }
        }
        return mCache.mOffset;
    }

    /**
     * mIsConvertOffset is set even when no original offset exists, so a null result is also cached
     * and the asset is not asked again.
     */
    public String getConvertedOriginalOffset() {
        if (mCache.mIsConvertOffset == null) {
            String originalOffset = AssetUtils.getOriginalOffset(mAsset);
            if (originalOffset == null) {
                mCache.mConvertOriginOffset = null;
            } else {
                mCache.mConvertOriginOffset = convertOffset(originalOffset);
            }
            mCache.mIsConvertOffset = true;
        }
        return mCache.mConvertOriginOffset;
    }

    /**
     * Reads the asset directly, bypassing the cache and the slow-motion rule applied by getOffset.
     */
    public String getMediaOffset() {
        return AssetUtils.getOffset(mAsset);
    }

    /**
     * Writes only the asset; cached values seen by getOffset stay as they are until loadExtraData
     * replaces the cache.
     */
    public Work setMediaOffset(String offset) {
        AssetUtils.setOffset(mAsset, offset);
        return this;
    }

    /**
     * Only a non-null value is cached, so a missing original offset is looked up again on each
     * call.
     */
    public String getOriginalOffset() {
        if (mCache.mOriginOffset == null) {
            mCache.mOriginOffset = AssetUtils.getOriginalOffset(mAsset);
        }
        return mCache.mOriginOffset;
    }

    public Work setOriginalOffset(String offset) {
        AssetUtils.setOriginalOffset(mAsset, offset);
        return this;
    }

    /**
     * Maps each stored int to its enum; a missing array yields an empty list rather than null.
     */
    public ArrayList<AssetConstants.OffsetConvertState> getOffsetConvertStates() {
        int[] convertStates = AssetUtils.getOffsetConvertStates(mAsset);
        ArrayList<AssetConstants.OffsetConvertState> states = new ArrayList<>();
        if (convertStates == null) {
            return states;
        }
        for (int i = 0; i < convertStates.length; i++) {
            states.add(AssetConstants.OffsetConvertState.fromValue(convertStates[i]));
        }
        return states;
    }

    /**
     * A null list is written as an empty array, clearing the stored states.
     */
    public Work setOffsetConvertStates(List<AssetConstants.OffsetConvertState> states) {
        int count = states != null ? states.size() : 0;
        int[] convertStates = new int[count];
        for (int i = 0; i < count; i++) {
            convertStates[i] = states.get(i).getValue();
        }
        AssetUtils.setOffsetConvertStates(mAsset, convertStates);
        return this;
    }

    /**
     * An offset counts as optimized when a non-empty original exists and differs from the current
     * offset; identical or missing originals mean it is not.
     */
    private boolean isOffsetOptimized() {
        String offset = AssetUtils.getOffset(mAsset);
        String originalOffset = AssetUtils.getOriginalOffset(mAsset);
        return !TextUtils.isEmpty(originalOffset) && !originalOffset.equals(offset);
    }

    /**
     * Requires an offset first, so slow-motion works and works without an offset are never
     * reported as waterproof.
     */
    public boolean isWaterProofOn() {
        return hasOffset() && getOffsetConvertStates().contains(AssetConstants.OffsetConvertState.WaterProof);
    }

    @CameraType
    public String getCameraType() {
        return AssetUtils.getCameraType(mAsset);
    }

    public Work setCameraType(@CameraType String cameraType) {
        AssetUtils.setCameraType(mAsset, cameraType);
        return this;
    }

    public Work setIP(String ip) {
        AssetUtils.setIp(mAsset, ip);
        return this;
    }

    public Work setCreationTime(long timestamp) {
        mCreationTime = timestamp;
        AssetUtils.setCreationTime(mAsset, timestamp);
        return this;
    }

    /**
     * Read once from the asset type: ExtraInfoAsset from metadata, VideoAsset from the stream, and
     * 0.0 for any other asset.
     */
    public double getFps() {
        if (mCache.mFrameRate == null) {
            if (isPhoto()) {
                mCache.mFrameRate = 0.0;
            }

            if (mAsset instanceof ExtraInfoAsset) {
                mCache.mFrameRate = AssetUtils.getFrameRate(mAsset);
            } else if (mAsset instanceof VideoAsset) {
                mCache.mFrameRate = ((VideoAsset) mAsset).videoFramerate();
            } else {
                mCache.mFrameRate = 0.0;
            }
        }
        return mCache.mFrameRate;
    }

    /**
     * Whole seconds, truncated from the same sources getDurationInMs uses; non-video works give 0.
     */
    public long getDurationInS() {
        if (isVideo()) {
            if (mAsset instanceof ExtraInfoAsset) {
                return (long) AssetUtils.getTotalTimeInS(mAsset);
            } else if (mAsset instanceof VideoAsset) {
                return (long) ((VideoAsset) mAsset).videoDurationS();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public String getFwVersion() {
        return AssetUtils.getFWVersion(mAsset);
    }

    public Work setFwVersion(String version) {
        AssetUtils.setFWVersion(mAsset, version);
        return this;
    }

    public WindowCropInfo getWindowCropInfo() {
        return AssetUtils.getWindowCropInfo(mAsset);
    }

    /**
     * Only time-lapse or static time-lapse videos whose gyro data exceeds 150 MB are fed to
     * stabilization in segments.
     */
    public boolean inputGyroBySegment() {
        boolean isSeparated = isVideo() && (isTimeLapse() || isStaticTimeLapse());
        // gyro data size is only read for time-lapse videos
        return isSeparated && FrameworksSystemUtils.convertStorageUnit(mAsset.getGyroDataSize(), FrameworksSystemUtils.StorageUnit.MB) > 150;
    }

    public boolean isThumbnailExist() {
        return new File(getThumbnailUrl()).exists();
    }

    /**
     * The last flag is true for video that is not slow motion; GoPathUtils uses it when building
     * the path inside the subclass's folder.
     */
    public String getThumbnailUrl() {
        return GoPathUtils.getWorkThumbnailPath(getThumbnailSubFolderName(), getUrlForParse(), isVideo() && !isSlowMo());
    }

    abstract String getThumbnailSubFolderName();

    public AssetInfo getAssetInfo() {
        AssetInfo assetInfo = new AssetInfo();
        mAsset.getAssetInfo(assetInfo);
        return assetInfo;
    }

    /**
     * Copies extra frame 1 out of native memory and wraps the bytes in a direct ByteBuffer, the
     * form ExtraInfoAsset is constructed from. Returns null when the asset has no such frame.
     */
    public ExtraInfoAsset copyExtraMetaData() {
        NativeBuffer nativeBuffer = mAsset.copyExtraFrame(1);
        if (nativeBuffer == null) {
            return null;
        }
        byte[] queueBuffer = nativeBuffer.get(0, (int) nativeBuffer.size(), new byte[(int) nativeBuffer.size()], 0);

        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(queueBuffer.length);
        byteBuffer.clear();
        byteBuffer.put(queueBuffer);
        return new ExtraInfoAsset(byteBuffer);
    }

    public abstract void save(IWorkSaveListener listener);

    /**
     * Returns false instead of failing when no asset is set; hasGpsList does the same for GPS
     * lists.
     */
    public boolean hasGyroList() {
        if (mAsset != null) {
            return AssetUtils.hasGyroList(mAsset);
        } else {
            return false;
        }
    }

    public boolean hasGpsList() {
        if (mAsset != null) {
            return AssetUtils.hasGpsList(mAsset);
        } else {
            return false;
        }
    }
}
