/*
 * Base of a work: parallel arrays of stored file, LRV and raw paths, with one render asset per
 * file that asset() creates from the subclass's parse address, parses and caches on first use.
 * Most queries, from media kind and size to metadata, filters, stabilization and embedded blocks,
 * clamp their index, fetch that cached asset and read or write it, often through AssetUtils.
 * Setters therefore change only the in-memory asset until save writes an image's EXIF. Subclasses
 * decide how a stored path becomes an address, the key behind equals and hashCode, the total size
 * and the fallback creation time.
 */
package com.melsatra.insta360.frameworks.model.work;

import android.location.Location;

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
import com.melsatra.insta360.frameworks.asset.AssetConstants.SubMediaType;
import com.melsatra.insta360.frameworks.asset.AssetUtils;
import com.melsatra.insta360.frameworks.asset.Euler;
import com.melsatra.insta360.frameworks.asset.Gps;
import com.melsatra.insta360.frameworks.asset.WindowCropInfo;
import com.melsatra.insta360.frameworks.camera.CameraType;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.gps.GpsData;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.util.FilterUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.frameworks.util.StabUtils;
import com.melsatra.insta360.frameworks.util.StringUtils;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One media work from one place (phone files: LocalWork, camera files: CameraWork). It holds the
 * files of one capture (several streams of a video, or the photos of a group) and reads each
 * file's info through its asset; "index" picks the file. Metadata edits stay on the asset.
 */
abstract class Work {

    /**
     * Told by save: 0 when saved, -1 when an image's save failed.
     */
    interface ISaveListener {
        void onSaveResult(Work work, int errorCode);
    }

    /**
     * 150 MiB, that is 157,286,400 bytes: time-lapses whose gyro block is larger take their gyro
     * in segments.
     */
    private static final long GYRO_SEGMENT_SIZE = 150L * 1024 * 1024;

    /**
     * Stored paths as given to the constructor, not copied; camera works keep camera paths here
     * and add their address only when asked for one.
     */
    final String[] mUrls;
    final String[] mLrvUrls;
    /**
     * Set after construction through setRawUrls; null means the work has no raw files.
     */
    String[] mRawUrls;
    /**
     * Cache parallel to mUrls; a null slot is filled by asset() on first use.
     */
    private final Asset[] mAssets;
    /**
     * Set by loadExtraData, one flag per file.
     */
    private final boolean[] mExtraDataLoaded;
    /**
     * Kept in range by setIndex; none of the index-taking queries read it.
     */
    private int mIndex;

    Work(String[] urls, String[] lrvUrls, Asset asset) {
        mUrls = urls;
        mLrvUrls = lrvUrls;
        // Both arrays match the url count, so every clamped index has a slot. An empty url array
        // leaves indexed access throwing, since clamp still answers 0.
        mAssets = new Asset[urls.length];
        mExtraDataLoaded = new boolean[urls.length];
        if (urls.length > 0) {
            // A given asset serves the first file as is: asset() parses only the slots it fills
            // itself.
            mAssets[0] = asset;
        }
    }

    /** Path or address the file at index is read from. */
    abstract String getUrlForParse(int index);

    /** Address for a stored path of this work (camera files get the camera's address). */
    abstract String toPlayUrl(String url);

    /**
     * Identity of the work: equals and hashCode compare nothing else.
     */
    abstract String getSerializedKey();

    abstract long getTotalSize();

    /** Creation time when the file name carries none. */
    abstract long getFallbackCreationTime(int index);

    // ---------------- files

    String[] getUrls() {
        return mUrls;
    }

    int getCount() {
        return mUrls.length;
    }

    int getIndex() {
        return mIndex;
    }

    void setIndex(int index) {
        // With three files, for example, 5 becomes 2 and -1 becomes 0.
        mIndex = Math.max(0, Math.min(index, mUrls.length - 1));
    }

    /** The streams of a video share one metadata block in the first file; photo groups keep one per photo. */
    boolean isForceIndexTo0() {
        // Judged by the first file's extension alone.
        return isVideo(0);
    }

    String[] getUrlsForDelete() {
        return mUrls;
    }

    String[] getLrvUrlsForDelete() {
        // Empty rather than null, so a loop over the result needs no null check.
        return mLrvUrls == null ? new String[0] : mLrvUrls;
    }

    String[] getRawUrls() {
        return mRawUrls;
    }

    void setRawUrls(String[] rawUrls) {
        mRawUrls = rawUrls;
    }

    String[] getRawUrlsForDelete() {
        return mRawUrls == null ? new String[0] : mRawUrls;
    }

    /** All streams of a video; the one photo of a group. */
    String[] getUrlsForPlay(int index) {
        // A video returns every stream's address whatever the index; a photo returns only the
        // clamped one.
        return toPlayUrls(isForceIndexTo0() ? mUrls : new String[]{mUrls[clamp(index)]});
    }

    /** null without LRV files (the trim downloader then skips its LRV pass). */
    String[] getLrvUrlsForPlay(int index) {
        // The index is not used: all LRV files are returned.
        return mLrvUrls == null || mLrvUrls.length == 0 ? null : toPlayUrls(mLrvUrls);
    }

    String[] getRawUrlsForPlay(int index) {
        if (mRawUrls == null || mRawUrls.length == 0) {
            return null;
        }
        // Clamped first to the url range, then to the raw list: with three files, one raw file and
        // index 2, raw 0 is picked.
        return toPlayUrls(new String[]{mRawUrls[Math.min(clamp(index), mRawUrls.length - 1)]});
    }

    private String[] toPlayUrls(String[] urls) {
        String[] out = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            out[i] = toPlayUrl(urls[i]);
        }
        return out;
    }

    String getName(int index) {
        String url = mUrls[clamp(index)];
        // A path without '/' gives the whole path, since lastIndexOf's -1 plus 1 is 0.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** yyyyMMdd_HHmmss from a name like VID_20240102_030405_00_001.insv, else the fallback. */
    long getCreationTime(int index) {
        // Split on '_': the second part must hold the date, and the first six characters of the
        // third part the time.
        String[] parts = getName(index).split("_");
        if (parts.length >= 3) {
            try {
                // A new format is made on each call, as SimpleDateFormat is not thread-safe. The
                // default time zone applies, and non-lenient parsing rejects values such as month
                // 13 instead of rolling them over.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                format.setLenient(false);
                return format.parse(parts[1] + parts[2].substring(0, Math.min(6, parts[2].length()))).getTime();
            } catch (ParseException | IndexOutOfBoundsException e) {
                // not a camera name
            }
        }
        // Names with fewer than three parts or with unparseable digits land here.
        return getFallbackCreationTime(index);
    }

    /** A hex digest of what the picture depends on: callers put it in file names (star lapse, skeleton, dolly zoom caches). */
    String getIdenticalKey(int index) {
        // Any change to the play addresses, logo, purple fringe, stabilization, euler, offsets,
        // size or filters gives a new digest, so files named after the old one no longer match.
        return MD5Util.getMD5String(Arrays.toString(getUrlsForPlay(index)) + isLogoEnabled(index) + isRemovePurpleBoundary(index)
                + getStabType(index) + isEulerEnabled(index) + getOffset(index) + getOriginalOffset(index)
                + getWidth(index) + getHeight(index) + getLutFilter(index).getFilterName()
                + getStyleFilter(index).getFilterName() + getStyleFilterIntensity(index) + getBeautyFilterLevel(index));
    }

    // ---------------- kind

    boolean isVideo(int index) {
        String url = mUrls[clamp(index)];
        // Case-insensitive suffix test, so CLIP.MP4 and x.LRV count as video; anything else counts
        // as photo.
        return StringUtils.endsWithIgnoreCase(url, "insv") || StringUtils.endsWithIgnoreCase(url, "mp4")
                || StringUtils.endsWithIgnoreCase(url, "lrv") || StringUtils.endsWithIgnoreCase(url, "mov");
    }

    boolean isPhoto(int index) {
        return !isVideo(index);
    }

    boolean isInstaMedia(int index) {
        String url = mUrls[clamp(index)];
        // Only insv and insp files count; mp4 or jpg files do not, whatever their source.
        return StringUtils.endsWithIgnoreCase(url, "insv") || StringUtils.endsWithIgnoreCase(url, "insp");
    }

    boolean isRaw(int index) {
        return StringUtils.endsWithIgnoreCase(mUrls[clamp(index)], "dng");
    }

    /** Plain files are flat; the camera's own files are fisheye (GO or unknown model) or 360. */
    FileType getFileType(int index) {
        // An mp4 is flat even from the camera. An insv whose camera type maps to GO or to no known
        // model is fisheye, and any other known type is 360.
        if (!isInstaMedia(index)) {
            return FileType.UNPANORAMA;
        }
        CameraType type = CameraType.getForType(getCameraType(index));
        return type == CameraType.GO || type == CameraType.UNKNOWN ? FileType.FISH_EYE : FileType.VR360;
    }

    boolean isWideAngle(int index) {
        return getFileType(index) == FileType.FISH_EYE;
    }

    boolean isDualStream(int index) {
        // Exactly two files with a video first; the index is not looked at.
        return mUrls.length == 2 && isVideo(0);
    }

    private int subMediaType(int index) {
        // Each sub-type test below parses the asset on first use and compares with one
        // SubMediaType value.
        return AssetUtils.getSubMediaType(asset(index));
    }

    boolean isHDRPhoto(int index) { return subMediaType(index) == SubMediaType.PHOTO_HDR.getValue(); }
    boolean isIntervalShooting(int index) { return subMediaType(index) == SubMediaType.PHOTO_INTERVALSHOOTING.getValue(); }
    boolean isBurst(int index) { return subMediaType(index) == SubMediaType.PHOTO_BURST.getValue(); }
    boolean isSuperNight(int index) { return subMediaType(index) == SubMediaType.PHOTO_AEB_NIGHT_MODE.getValue(); }
    boolean isHDRVideo(int index) { return subMediaType(index) == SubMediaType.VIDEO_HDR.getValue(); }
    boolean isBulletTime(int index) { return subMediaType(index) == SubMediaType.VIDEO_BULLETTIME.getValue(); }
    boolean isTimeLapse(int index) { return subMediaType(index) == SubMediaType.VIDEO_TIMELAPSE.getValue(); }
    boolean isStaticTimeLapse(int index) { return subMediaType(index) == SubMediaType.VIDEO_STATIC_TIMELAPSE.getValue(); }

    /** No sub media type marks a time-shift capture. */
    boolean isTimeShift(int index) { return false; }

    boolean isSlowMo(int index) {
        // Only a normal video at 90 fps or more counts: 100 fps is slow motion, while 60 fps, or
        // an HDR video at 100 fps, is not.
        return isVideo(index) && subMediaType(index) == SubMediaType.VIDEO_NORMAL.getValue() && getFps(index) >= 90;
    }

    /** Within 5 fps of the given rate. */
    boolean isFps(int index, double fps) {
        // The tolerance is inclusive: isFps(i, 30) holds from 25 to 35, so 29.97 passes; photos
        // never match.
        return isVideo(index) && Math.abs(getFps(index) - fps) <= 5;
    }

    boolean isLog(int index) {
        return "log".equals(AssetUtils.getGammaMode(asset(index)));
    }

    boolean isMJpeg(int index) { return false; }

    int getIntervalShootingMaxSize(int index) {
        // The group's size is the number of files in the work.
        return isIntervalShooting(index) ? mUrls.length : 0;
    }

    // ---------------- media info

    int getWidthOrigin(int index) {
        Asset asset = asset(index);
        // The asset's own width when positive, else the dimension AssetUtils reads, else 0.
        if (asset.getWidth() > 0) return asset.getWidth();
        int[] dimension = AssetUtils.getDimension(asset);
        return dimension != null ? dimension[0] : 0;
    }

    int getHeightOrigin(int index) {
        Asset asset = asset(index);
        if (asset.getHeight() > 0) return asset.getHeight();
        int[] dimension = AssetUtils.getDimension(asset);
        return dimension != null ? dimension[1] : 0;
    }

    /** Two streams side by side make the frame twice as wide. */
    int getWidth(int index) {
        // Two 2880-wide streams, for example, give 5760.
        return getWidthOrigin(index) * (isDualStream(index) ? 2 : 1);
    }

    int getHeight(int index) {
        return getHeightOrigin(index);
    }

    /** From the image's EXIF orientation; 0 for videos. */
    int getRotateDegree(int index) {
        // EXIF Orientation 6, 3 and 8 map to 90, 180 and 270. A value of 1, any other value and a
        // missing tag give 0, as do videos, for which no EXIF is read.
        String orientation = getExifMetadata(index, "Exif.Image.Orientation");
        if ("6".equals(orientation)) return 90;
        if ("3".equals(orientation)) return 180;
        if ("8".equals(orientation)) return 270;
        return 0;
    }

    long getDurationInMs(int index) {
        if (!isVideo(index)) return 0;
        Asset asset = asset(index);
        // Seconds become milliseconds, truncated: 12.3456 s becomes 12345 ms.
        if (asset instanceof VideoAsset) return (long) (((VideoAsset) asset).videoDurationS() * 1000);
        return (long) (AssetUtils.getTotalTimeInS(asset) * 1000);
    }

    long getDurationInS(int index) {
        // Truncated again: 12345 ms gives 12 s.
        return getDurationInMs(index) / 1000;
    }

    long getExtraDurationInMs(int index) { return 0; }

    double getFps(int index) {
        if (!isVideo(index)) return 0;
        Asset asset = asset(index);
        if (asset instanceof VideoAsset) return ((VideoAsset) asset).videoFramerate();
        return AssetUtils.getFrameRate(asset);
    }

    int getBitrate(int index) {
        Asset asset = asset(index);
        // Cut to int; non-video assets report 0.
        return asset instanceof VideoAsset ? (int) ((VideoAsset) asset).bitrate() : 0;
    }

    boolean hasAudio(int index) {
        Asset asset = asset(index);
        return asset instanceof VideoAsset && ((VideoAsset) asset).hasAudio();
    }

    int getFovType(int index) { return 0; }

    int getCameraLensType(int index) { return 0; }

    String getExifMetadata(int index, String key) {
        Asset asset = asset(index);
        // Only image assets carry EXIF here; others give null.
        return asset instanceof ImageAsset ? ((ImageAsset) asset).getExifMetadata(key) : null;
    }

    /** Files here carry no XMP block. */
    String getXmpMetadata(int index, String key) { return null; }

    AssetInfo getAssetInfo(int index) {
        // A fresh AssetInfo each call, filled by the asset.
        AssetInfo info = new AssetInfo();
        asset(index).getAssetInfo(info);
        return info;
    }

    // ---------------- metadata

    String getCameraType(int index) { return AssetUtils.getCameraType(asset(index)); }
    String getSerial(int index) { return AssetUtils.getSerialNumber(asset(index)); }
    /**
     * These setters change only the cached asset; nothing here writes the file, and only save
     * writes an image's EXIF.
     */
    void setSerial(int index, String serial) { AssetUtils.setSerialNumber(asset(index), serial); }
    String getFwVersion(int index) { return AssetUtils.getFWVersion(asset(index)); }
    void setFwVersion(int index, String version) { AssetUtils.setFWVersion(asset(index), version); }
    void setIP(int index, String ip) { AssetUtils.setIp(asset(index), ip); }
    String getMediaOffset(int index) { return AssetUtils.getOffset(asset(index)); }
    void setMediaOffset(int index, String offset) { AssetUtils.setOffset(asset(index), offset); }
    String getOriginalOffset(int index) { return AssetUtils.getOriginalOffset(asset(index)); }
    void setOriginalOffset(int index, String offset) { AssetUtils.setOriginalOffset(asset(index), offset); }
    Gps getGps(int index) { return AssetUtils.getGps(asset(index)); }
    WindowCropInfo getWindowCropInfo(int index) { return AssetUtils.getWindowCropInfo(asset(index)); }
    boolean isEulerEnabled(int index) { return AssetUtils.eulerEnable(asset(index)); }
    void setEuler(int index, Euler euler) { AssetUtils.setEuler(asset(index), euler); }
    boolean isRemovePurpleBoundary(int index) { return AssetUtils.isRemovePurpleBoundary(asset(index)); }
    void setRemovePurpleBoundary(int index, boolean enable) { AssetUtils.setRemovePurpleBoundary(asset(index), enable); }

    /** Slow motion plays without a lens offset. */
    String getOffset(int index) {
        // Slow motion gets an empty offset, which hasOffset reads as none and which also enters
        // getIdenticalKey.
        return isSlowMo(index) ? "" : getMediaOffset(index);
    }

    boolean hasOffset(int index) {
        String offset = getOffset(index);
        return offset != null && !offset.isEmpty();
    }

    ArrayList<AssetConstants.OffsetConvertState> getOffsetConvertStates(int index) {
        ArrayList<AssetConstants.OffsetConvertState> states = new ArrayList<>();
        // A null array gives an empty list; each value maps through fromValue.
        int[] values = AssetUtils.getOffsetConvertStates(asset(index));
        if (values != null) {
            for (int value : values) {
                states.add(AssetConstants.OffsetConvertState.fromValue(value));
            }
        }
        return states;
    }

    void setOffsetConvertStates(int index, List<AssetConstants.OffsetConvertState> states) {
        // A null list stores an empty array, clearing the states.
        int[] values = new int[states == null ? 0 : states.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = states.get(i).getValue();
        }
        AssetUtils.setOffsetConvertStates(asset(index), values);
    }

    /** A missing location stores an empty position. */
    void setGps(int index, Location location) {
        Gps gps = new Gps();
        if (location != null) {
            gps.setLatitude(location.getLatitude());
            gps.setLongitude(location.getLongitude());
            gps.setAltitude(location.getAltitude());
        }
        AssetUtils.setGps(asset(index), gps);
    }

    boolean isLogoEnabled(int index) {
        // Any logo type but NONE counts as on.
        return AssetUtils.getLogoType(asset(index)) != AssetConstants.LogoType.NONE.getValue();
    }

    void setLogoEnabled(int index, boolean enabled) {
        // Turning the logo on always writes DEFAULT, so any other stored type is replaced.
        AssetUtils.setLogoType(asset(index), (enabled ? AssetConstants.LogoType.DEFAULT : AssetConstants.LogoType.NONE).getValue());
    }

    /** Only a 360 view shows the spot under the camera that a logo covers. */
    boolean needLogo(int index) {
        return getFileType(index) == FileType.VR360;
    }

    // ---------------- filters

    LutFilter getLutFilter(int index) { return FilterUtils.getLutFilterFromValue(AssetUtils.getLutFilter(asset(index))); }
    void setLutFilter(int index, LutFilter filter) { AssetUtils.setLutFilter(asset(index), filter.getFilterName()); }
    StyleFilter getStyleFilter(int index) { return FilterUtils.getStyleFilterFromValue(AssetUtils.getFilter(asset(index))); }
    /**
     * Style filter and intensity share one stored value, decoded by FilterUtils.
     */
    float getStyleFilterIntensity(int index) { return FilterUtils.getStyleFilterIntensityFromValue(AssetUtils.getFilter(asset(index))); }

    void setStyleFilter(int index, StyleFilter filter) {
        // Re-encodes with the current intensity, so changing the filter keeps it;
        // setStyleFilterIntensity likewise keeps the filter.
        AssetUtils.setFilter(asset(index), FilterUtils.getStyleFilterValueFromFilterAndIntensity(filter, getStyleFilterIntensity(index)));
    }

    void setStyleFilterIntensity(int index, float intensity) {
        AssetUtils.setFilter(asset(index), FilterUtils.getStyleFilterValueFromFilterAndIntensity(getStyleFilter(index), intensity));
    }

    int getBeautyFilterLevel(int index) { return FilterUtils.getBeautyFilterLevelFromValue(AssetUtils.getBeautifyFilter(asset(index))); }
    void setBeautyFilterLevel(int index, int level) { AssetUtils.setBeautifyFilter(asset(index), FilterUtils.getBeautyFilterValueFromLevel(level)); }

    // ---------------- stabilization

    /** -1 = none; see StabUtils. */
    int getStabType(int index) {
        // Read from the gyro mode stored on the asset, mapped per camera and file type.
        return StabUtils.getStabTypeByGyroMode(getCameraType(index), getFileType(index), false, AssetUtils.getVideoGyroMode(asset(index)));
    }

    /** A stab type with no gyro mode for this camera and file type is ignored. */
    void setStabType(int index, int stabType) {
        int gyroMode = StabUtils.getGyroModeByStabType(getCameraType(index), getFileType(index), false, stabType);
        // A negative gyro mode means no mapping exists, and the stored mode stays.
        if (gyroMode >= 0) {
            AssetUtils.setVideoGyroMode(asset(index), gyroMode);
        }
    }

    boolean isAntiShakeEnabled(int index) {
        return getStabType(index) != -1;
    }

    ClipRenderInfo.StabilizingType getStabilizingType(int index) {
        // Any stab type but -1 renders as NORMAL.
        return isAntiShakeEnabled(index) ? ClipRenderInfo.StabilizingType.NORMAL : ClipRenderInfo.StabilizingType.NO;
    }

    boolean isStabilizedInCamera(int index) { return false; }

    boolean adjustStabilizerByFovAndDistance(int index) {
        // Static time-lapses alone keep their stabilizer unadjusted.
        return !isStaticTimeLapse(index);
    }

    /** Gyro fed in segments only for long time-lapses with a large gyro block. */
    boolean inputGyroBySegment(int index) {
        // A time-lapse with a 200 MiB gyro block is segmented, one with 100 MiB is not, and other
        // videos never are.
        return (isTimeLapse(index) || isStaticTimeLapse(index)) && asset(index).getGyroDataSize() > GYRO_SEGMENT_SIZE;
    }

    BMGSequenceStabilizer getSequenceStabilizer(int index, boolean float8, NativeBuffer calibrationBuffer) {
        ResolveGyroOptions options = new ResolveGyroOptions();
        // Asks the resolver to load the gyro data, with the given calibration buffer attached.
        options.setLoad(true);
        options.setNativeBuffer(calibrationBuffer);
        return BMGSequenceStabilizer.resolveSequenceStabilizer(asset(index), options);
    }

    BMGSingleGyroStabilizer getSingleStabilizer(int index) {
        // Same loading, without a calibration buffer.
        ResolveGyroOptions options = new ResolveGyroOptions();
        options.setLoad(true);
        return BMGSingleGyroStabilizer.resolveSingleStabilizer(asset(index), options);
    }

    double getGyroDelayTime(int index) { return 0; }

    long getFirstFrameTimeStamp(int index) { return 0; }

    // ---------------- blocks of the file

    boolean isExtraDataLoaded(int index) {
        return mExtraDataLoaded[clamp(index)];
    }

    /** The asset reads its metadata blocks when it parses, so loading only makes sure it is parsed. */
    boolean loadExtraData(int index) {
        // The call parses the asset if needed; the flag is then set and true is returned in every
        // case.
        asset(index);
        mExtraDataLoaded[clamp(index)] = true;
        return true;
    }

    long getExtraInfoPos(int index) { return asset(index).getExtraInfoPos(); }
    long getExtraInfoSize(int index) { return 0; }
    long getExtraFramePos(int index, int frameIndex) { return 0; }
    long getExtraFrameSize(int index, int frameIndex) { return 0; }

    /**
     * Copies the native buffer into a new array; null when the block is absent.
     */
    byte[] loadThumbnail(int index) { return bytes(asset(index).copyThumbnailData()); }
    byte[] loadThumbnailExt(int index) { return bytes(asset(index).copyThumbnailExtData()); }
    byte[] loadGps(int index) { return bytes(asset(index).copyGpsData()); }
    /**
     * Presence is tested by copying the block and checking for null.
     */
    boolean hasThumbnail(int index) { return asset(index).copyThumbnailData() != null; }
    boolean hasThumbnailExt(int index) { return asset(index).copyThumbnailExtData() != null; }
    boolean hasGyroList(int index) { return AssetUtils.hasGyroList(asset(index)); }
    boolean hasGpsList(int index) { return AssetUtils.hasGpsList(asset(index)); }

    /** The render library exposes no time-lapse, exposure, AAA or anchor blocks for these files. */
    byte[] loadTimeLapse(int index) { return null; }
    byte[] loadExposure(int index) { return null; }
    byte[] loadAAA(int index) { return null; }
    byte[] loadAnchor(int index) { return null; }
    boolean hasTimeLapseList(int index) { return false; }
    boolean hasExposureList(int index) { return false; }
    boolean hasAAAList(int index) { return false; }
    boolean hasAnchorList(int index) { return false; }

    long getFirstGpsTimeStamp(int index) {
        return AssetUtils.getFirstGpsTimestamp(asset(index));
    }

    /** Without a gps time, the last time-lapse sample minus the duration. */
    long getFirstGpsTimeStampFormatted(int index, List<GpsData> timeLapseList) {
        // A zero or negative value counts as no gps time.
        long first = getFirstGpsTimeStamp(index);
        if (first > 0) return first;
        // A last sample at 1,000,000 ms and a 60,000 ms video give 940,000; an empty or null list
        // gives 0.
        return timeLapseList != null && !timeLapseList.isEmpty()
                ? timeLapseList.get(timeLapseList.size() - 1).getUTCTimeMs() - getDurationInMs(index) : 0;
    }

    /** The extra-info block as its own asset; null when the file has none. */
    ExtraInfoAsset copyExtraMetaData(int index) {
        // Extra frame 1 is copied out into a direct buffer, because ExtraInfoAsset takes a
        // ByteBuffer.
        byte[] data = bytes(asset(index).copyExtraFrame(1));
        if (data == null) return null;
        ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
        buffer.put(data);
        return new ExtraInfoAsset(buffer);
    }

    /** Edits live on the work's asset; an image also gets its EXIF tags written. 0 = saved. */
    void save(int index, ISaveListener listener) {
        Asset asset = asset(index);
        // Assets other than images count as saved without writing anything.
        boolean ok = !(asset instanceof ImageAsset) || ((ImageAsset) asset).save();
        // A null listener is allowed; the save result is then simply not reported.
        if (listener != null) {
            listener.onSaveResult(this, ok ? 0 : -1);
        }
    }

    // ---------------- helpers

    private int clamp(int index) {
        // With three files, 7 gives 2 and -4 gives 0; with no files the result is still 0.
        return Math.max(0, Math.min(index, mUrls.length - 1));
    }

    Asset asset(int index) {
        int i = clamp(index);
        if (mAssets[i] == null) {
            // Parsed from the subclass's address, so a camera file is read from the camera's
            // address while a local file is opened by its path.
            Asset asset = createAsset(getUrlForParse(i));
            asset.parse(1);
            mAssets[i] = asset;
        }
        return mAssets[i];
    }

    private static Asset createAsset(String url) {
        // Same extensions as isVideo: those become a VideoAsset, all others an ImageAsset.
        return StringUtils.endsWithIgnoreCase(url, "insv") || StringUtils.endsWithIgnoreCase(url, "mp4")
                || StringUtils.endsWithIgnoreCase(url, "lrv") || StringUtils.endsWithIgnoreCase(url, "mov")
                ? new VideoAsset(url) : new ImageAsset(url);
    }

    private static byte[] bytes(NativeBuffer buffer) {
        if (buffer == null) return null;
        // Copies the whole buffer from offset 0; the size is cast to int.
        return buffer.get(0, (int) buffer.size(), new byte[(int) buffer.size()], 0);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality needs the same concrete class and the same serialized key, so a LocalWork never
        // equals a CameraWork; hashCode uses the same key, so the two agree.
        return obj != null && obj.getClass() == getClass() && ((Work) obj).getSerializedKey().equals(getSerializedKey());
    }

    @Override
    public int hashCode() {
        return getSerializedKey().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + Arrays.toString(mUrls);
    }
}
