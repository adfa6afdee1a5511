/*
 * Represents one sample media item, built from either a database row or an API response, that can
 * be tied to a LocalWork holding the files on the device. Queries and setters that pass through to
 * the LocalWork do so only while one is attached; without one, getters fall back to the record's
 * own fields (origin, size, duration, create_timestamp) or fixed defaults, and setters are
 * ignored. setLocalWork, and associateToLocal through it, posts a WorkValidChangeEvent whenever
 * the attached instance changes. save posts a WorkUpdateEvent once the LocalWork reports a
 * successful save. Record id drives equals and hashCode, while getId returns a separate
 * per-instance id taken from the application.
 */
package com.melsatra.insta360go.model.work;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.gyro.BMGSequenceStabilizer;
import com.melsatra.arvbmg.render.gyro.BMGSingleGyroStabilizer;
import com.melsatra.graphicpath.render.source.AssetInfo;
import com.melsatra.graphicpath.render.source.ExtraInfoAsset;
import com.melsatra.insbase.nativeref.NativeBuffer;
import com.melsatra.insta360.frameworks.asset.AssetConstants;
import com.melsatra.insta360.frameworks.asset.Euler;
import com.melsatra.insta360.frameworks.asset.Gps;
import com.melsatra.insta360.frameworks.asset.WindowCropInfo;
import com.melsatra.insta360.frameworks.event.WorkUpdateEvent;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.antishake.AntiShakeMode;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.model.dbstruct.DBSample;
import com.melsatra.insta360go.request.struct.ApiSample;
import com.melsatra.insta360.frameworks.model.gps.GpsData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * IWork view of a sample record, with an optional LocalWork supplying file-level metadata,
 * rendering settings and stabilizers.
 */
public class Sample implements IWork {

    private static final Logger sLogger = Logger.getLogger(Sample.class);

    /**
     * Drawn from the application once per construction and returned by getId; two Samples that are
     * equal by record id can still report different getId values.
     */
    private final int mWorkId;
    /**
     * Null until setLocalWork or associateToLocal runs; containLocalWork checks it to choose
     * between passing a call through and using the record fallback.
     */
    private LocalWork mLocalWork;
    // 是否有效
    private boolean mIsValid = true;

    /**
     * Copies the stored record fields through the realm accessors; no LocalWork is attached yet,
     * so every delegating getter starts on its fallback.
     */
    public Sample(DBSample sample) {
        this.mWorkId = GoApplication.getInstance().getEventId();
        this.id = sample.realmGet$id();
        this.app = sample.realmGet$app();
        this.create_time = sample.realmGet$create_time();
        this.create_timestamp = sample.realmGet$create_timestamp();
        this.thumb = sample.realmGet$thumb();
        this.origin = sample.realmGet$origin();
        this.type = sample.realmGet$type();
        this.duration = sample.realmGet$duration();
        this.size = sample.realmGet$size();
    }

    /**
     * Same field copy as the database constructor, but from the API response; the two sources
     * therefore produce interchangeable Samples.
     */
    public Sample(ApiSample sample) {
        this.mWorkId = GoApplication.getInstance().getEventId();
        this.id = sample.getId();
        this.app = sample.getApp();
        this.create_time = sample.getCreate_time();
        this.create_timestamp = sample.getCreate_timestamp();
        this.thumb = sample.getThumb();
        this.origin = sample.getOrigin();
        this.type = sample.getType();
        this.duration = sample.getDuration();
        this.size = sample.getSize();
    }

    /**
     * Sorts newest first: a larger creation timestamp gives -1. For example, this at 2000 against
     * another at 1000 returns -1, so this comes earlier. Equal timestamps return 0 even when the
     * record ids differ.
     */
    @Override
    public int compareTo(@NonNull IWork another) {
        if (getCreationTime() > another.getCreationTime()) {
            return -1;
        } else if (getCreationTime() == another.getCreationTime()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public String toString() {
        return "mLocalWork: " + mLocalWork + ", origin: " + origin;
    }

    /**
     * Record ids must match; when this Sample has a LocalWork, the other's LocalWork must also be
     * equal to it. When this Sample has none, the other's LocalWork is not checked.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Sample)) {
            return false;
        }
        Sample work = (Sample) obj;
        if (mLocalWork == null) {
            return this.id == work.id;
        } else {
            return this.id == work.id && mLocalWork.equals(work.mLocalWork);
        }
    }

    /**
     * Uses the record id alone, which every pair that equals accepts as equal already shares.
     */
    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Returns the per-instance id from construction, not the record id used by equals.
     */
    @Override
    public int getId() {
        return mWorkId;
    }

    /**
     * Compares by reference, so passing the instance already attached posts nothing. Passing null
     * detaches the LocalWork and, through onWorkChanged, marks this Sample invalid.
     */
    public void setLocalWork(LocalWork localWork) {
        if (mLocalWork != localWork) {
            mLocalWork = localWork;
            onWorkChanged();
        }
    }

    /**
     * mIsValid is only ever set to false here; attaching a LocalWork later does not make it valid
     * again. The event is posted on every change, including a detach.
     */
    private void onWorkChanged() {
        if (mLocalWork == null) {
            mIsValid = false;
        }

        WorkValidChangeEvent event = new WorkValidChangeEvent(-111);
        event.setWork(this);
        EventBus.getDefault().post(event);
    }

    public boolean containLocalWork() {
        return mLocalWork != null;
    }

    /**
     * Returns this Sample rather than the LocalWork, so callers keep the record fallbacks and the
     * event wiring.
     */
    public IWork getWrappedLocalWork() {
        if (containLocalWork()) {
            return this;
        }

        return null;
    }

    /**
     * Each call builds a new LocalWork, which is never the same reference as the current one, so a
     * change event is always posted.
     */
    public void associateToLocal(String[] urls) {
        setLocalWork(new LocalWork(urls));
    }

    /**
     * Without a LocalWork there is nothing to load, so it reports loaded and callers need not call
     * loadExtraData.
     */
    public boolean isExtraDataLoaded() {
        return containLocalWork() ? mLocalWork.isExtraDataLoaded() : true;
    }

    public void loadExtraData() {
        if (containLocalWork()) {
            mLocalWork.loadExtraData();
        }
    }

    public byte[] loadThumbnail() {
        return containLocalWork() ? mLocalWork.loadThumbnail() : null;
    }

    public byte[] loadExtThumbnail() {
        return containLocalWork() ? mLocalWork.loadExtThumbnail() : null;
    }

    public byte[] loadGps() {
        return containLocalWork() ? mLocalWork.loadGps() : null;
    }

    public BMGSequenceStabilizer getSequenceStabilizer(boolean bDelayMirror, NativeBuffer timeCorrectionBuffer) {
        return containLocalWork() ? mLocalWork.getSequenceStabilizer(bDelayMirror, timeCorrectionBuffer) : null;
    }

    public BMGSingleGyroStabilizer getSingleStabilizer() {
        return containLocalWork() ? mLocalWork.getSingleStabilizer() : null;
    }

    public boolean adjustStabilizerByFovAndDistance() {
        return containLocalWork() ? mLocalWork.adjustStabilizerByFovAndDistance() : false;
    }

    public long getFirstGpsTimeStamp() {
        return containLocalWork() ? mLocalWork.getFirstGpsTimeStamp() : 0;
    }

    public long getFirstGpsTimeStampFormatted(List<GpsData> gpsList) {
        return containLocalWork() ? mLocalWork.getFirstGpsTimeStampFormatted(gpsList) : 0;
    }

    /**
     * Without a LocalWork the key is the MD5 of the id's decimal text; for id 42 that is the MD5
     * of the string "42". Attaching a LocalWork switches the key to the LocalWork's own.
     */
    public String getIdenticalKey() {
        if (containLocalWork()) {
            return mLocalWork.getIdenticalKey();
        } else {
            String stringKey = "" + this.id;
            return MD5Util.getMD5String(stringKey);
        }
    }

    public boolean isValid() {
        return mIsValid;
    }

    /**
     * Does nothing without a LocalWork. The callback logs the Work it receives but puts this
     * Sample in the WorkUpdateEvent, and only an errorCode of 0 posts the event.
     */
    public void save() {
        if (containLocalWork()) {
            mLocalWork.save(new Work.IWorkSaveListener() {
                @Override
                public void onSaveResult(Work work, int errorCode) {
                    sLogger.d("work save result, work: " + work.toString() + ", errorCode: " + errorCode);
                    if (errorCode == 0) {
                        WorkUpdateEvent event = new WorkUpdateEvent(-110);
                        event.setWork(Sample.this);
                        EventBus.getDefault().post(event);
                    }
                }
            });
        }
    }

    /**
     * Fallback takes the last "/" segment of origin: "a/b/c.mp4" gives "c.mp4", and "a/b/" gives
     * "b" because split drops trailing empty strings. An origin made only of slashes splits to an
     * empty array, so origin itself is returned.
     */
    public String getName() {
        if (containLocalWork()) {
            return mLocalWork.getName();
        } else {
            String[] names = this.origin.split("/");
            return names.length == 0 ? this.origin : names[names.length - 1];
        }
    }

    public String getUrlForParse() {
        return containLocalWork() ? mLocalWork.getUrlForParse() : null;
    }

    /**
     * Fallback is a one-element array holding the remote origin, so callers always receive at
     * least one URL.
     */
    public String[] getUrls() {
        return containLocalWork() ? mLocalWork.getUrls() : new String[]{this.origin};
    }

    public String[] getUrlsForPlay() {
        return containLocalWork() ? mLocalWork.getUrlsForPlay() : new String[]{this.origin};
    }

    /**
     * Without a LocalWork the answer comes from FrameworksSystemUtils checking the origin string.
     */
    public boolean isVideo() {
        return containLocalWork() ? mLocalWork.isVideo() : FrameworksSystemUtils.isMp4OrInsv(this.origin);
    }

    public boolean isPhoto() {
        return containLocalWork() ? mLocalWork.isPhoto() : FrameworksSystemUtils.isJpegOrInspOrPng(this.origin);
    }

    public boolean isInstaMedia() {
        return containLocalWork() ? mLocalWork.isInstaMedia() : false;
    }

    /**
     * Fallback treats the sample as UNPANORAMA.
     */
    public FileType getFileType() {
        return containLocalWork() ? mLocalWork.getFileType() : FileType.UNPANORAMA;
    }

    public boolean isRaw() {
        return containLocalWork() ? mLocalWork.isRaw() : false;
    }

    public boolean isLog() {
        return containLocalWork() ? mLocalWork.isLog() : false;
    }

    public boolean is50Fps() {
        return containLocalWork() ? mLocalWork.is50Fps() : false;
    }

    public boolean is100Fps() {
        return containLocalWork() ? mLocalWork.is100Fps() : false;
    }

    public boolean isBulletTime() {
        return containLocalWork() ? mLocalWork.isBulletTime() : false;
    }

    public boolean is5p7K() {
        return containLocalWork() ? mLocalWork.is5p7K() : false;
    }

    public boolean isDualStream() {
        return containLocalWork() ? mLocalWork.isDualStream() : false;
    }

    /**
     * Fixed false whether or not a LocalWork is attached.
     */
    public boolean isSlowMo() {
        return false;
    }

    /**
     * Fixed false whether or not a LocalWork is attached.
     */
    public boolean isStaticTimeLapse() {
        return false;
    }

    public boolean hasGyroList() {
        return containLocalWork() ? mLocalWork.hasGyroList() : false;
    }

    public boolean hasGpsList() {
        return containLocalWork() ? mLocalWork.hasGpsList() : false;
    }

    public boolean isHDRPhoto() {
        return containLocalWork() ? mLocalWork.isHDRPhoto() : false;
    }

    public boolean isHDRVideo() {
        return containLocalWork() ? mLocalWork.isHDRVideo() : false;
    }

    public boolean isIntervalShooting() {
        return containLocalWork() ? mLocalWork.isIntervalShooting() : false;
    }

    public boolean isTimeLapse() {
        return containLocalWork() ? mLocalWork.isTimeLapse() : false;
    }

    public long getExtraInfoPos() {
        return containLocalWork() ? mLocalWork.getExtraInfoPos() : 0;
    }

    /**
     * Fallback is the size stored in the record.
     */
    public long getSize() {
        return containLocalWork() ? mLocalWork.getSize() : size;
    }

    /**
     * isIntervalShooting is already false without a LocalWork, so once past the first check the
     * LocalWork is present and the count is its number of URLs.
     */
    public int getIntervalShootingMaxSize() {
        if (!isIntervalShooting()) {
            return 0;
        }
        return containLocalWork() ? mLocalWork.getUrls().length : 0;
    }

    /**
     * Like every setter here, the value is dropped when no LocalWork is attached; this is returned
     * either way so calls can be chained.
     */
    public IWork setEuler(Euler euler) {
        if (containLocalWork()) {
            mLocalWork.setEuler(euler);
        }
        return this;
    }

    public boolean isEulerEnabled() {
        return containLocalWork() ? mLocalWork.isEulerEnabled() : false;
    }

    public boolean needLogo() {
        return containLocalWork() ? mLocalWork.needLogo() : false;
    }

    public boolean isLogoEnabled() {
        return containLocalWork() ? mLocalWork.isLogoEnabled() : false;
    }

    public IWork setLogoEnabled(boolean enabled) {
        if (containLocalWork()) {
            mLocalWork.setLogoEnabled(enabled);
        }
        return this;
    }

    /**
     * Falls back to the shared original-filter instance, not null.
     */
    public LutFilter getLutFilter() {
        return containLocalWork() ? mLocalWork.getLutFilter() : LutFilterOriginal.getInstance();
    }

    public IWork setLutFilter(LutFilter lutFilter) {
        if (containLocalWork()) {
            mLocalWork.setLutFilter(lutFilter);
        }
        return this;
    }

    /**
     * Falls back to the shared original style instance, not null.
     */
    public StyleFilter getStyleFilter() {
        return containLocalWork() ? mLocalWork.getStyleFilter() : StyleFilterOriginal.getInstance();
    }

    public IWork setStyleFilter(StyleFilter styleFilter) {
        if (containLocalWork()) {
            mLocalWork.setStyleFilter(styleFilter);
        }
        return this;
    }

    public float getStyleFilterIntensity() {
        return containLocalWork() ? mLocalWork.getStyleFilterIntensity() : 0f;
    }

    public IWork setStyleFilterIntensity(float intensity) {
        if (containLocalWork()) {
            mLocalWork.setStyleFilterIntensity(intensity);
        }
        return this;
    }

    public int getBeautyFilterLevel() {
        return containLocalWork() ? mLocalWork.getBeautyFilterLevel() : 0;
    }

    public IWork setBeautyFilterLevel(int level) {
        if (containLocalWork()) {
            mLocalWork.setBeautyFilterLevel(level);
        }
        return this;
    }

    public boolean isAntiShakeEnabled() {
        return containLocalWork() ? mLocalWork.isAntiShakeEnabled() : false;
    }

    public AntiShakeMode getAntiShakeMode() {
        return containLocalWork() ? mLocalWork.getAntiShakeMode() : AntiShakeMode.NONE;
    }

    public IWork setAntiShakeMode(AntiShakeMode antiShakeMode) {
        if (containLocalWork()) {
            mLocalWork.setAntiShakeMode(antiShakeMode);
        }
        return this;
    }

    public ClipRenderInfo.StabilizingType getStabilizingType(AntiShakeMode antiShakeMode) {
        return containLocalWork() ? mLocalWork.getStabilizingType(antiShakeMode) : ClipRenderInfo.StabilizingType.NO;
    }

    /**
     * -1 signals that no LocalWork is attached.
     */
    public int getStabType(AntiShakeMode antiShakeMode) {
        return containLocalWork() ? mLocalWork.getStabType(antiShakeMode) : -1;
    }

    public boolean isRemovePurpleBoundary() {
        return containLocalWork() ? mLocalWork.isRemovePurpleBoundary() : false;
    }

    public IWork setRemovePurpleBoundary(boolean removePurpleBoundary) {
        if (containLocalWork()) {
            mLocalWork.setRemovePurpleBoundary(removePurpleBoundary);
        }
        return this;
    }

    public int getBitrate() {
        return containLocalWork() ? mLocalWork.getBitrate() : 0;
    }

    public int getWidth() {
        return containLocalWork() ? mLocalWork.getWidth() : 0;
    }

    public int getHeight() {
        return containLocalWork() ? mLocalWork.getHeight() : 0;
    }

    public String getSerial() {
        return containLocalWork() ? mLocalWork.getSerial() : null;
    }

    public IWork setSerial(String serial) {
        if (containLocalWork()) {
            mLocalWork.setSerial(serial);
        }
        return this;
    }

    public Gps getGps() {
        return containLocalWork() ? mLocalWork.getGps() : null;
    }

    public IWork setGps(Location location) {
        if (containLocalWork()) {
            mLocalWork.setGps(location);
        }
        return this;
    }

    public boolean hasOffset() {
        return containLocalWork() ? mLocalWork.hasOffset() : false;
    }

    public String getOffset() {
        return containLocalWork() ? mLocalWork.getOffset() : null;
    }

    public String getConvertedOriginalOffset() {
        return containLocalWork() ? mLocalWork.getConvertedOriginalOffset() : null;
    }

    public String getMediaOffset() {
        return containLocalWork() ? mLocalWork.getMediaOffset() : null;
    }

    public IWork setMediaOffset(String mediaOffset) {
        if (containLocalWork()) {
            mLocalWork.setMediaOffset(mediaOffset);
        }
        return this;
    }

    public String getOriginalOffset() {
        return containLocalWork() ? mLocalWork.getOriginalOffset() : null;
    }

    public IWork setOriginalOffset(String originalOffset) {
        if (containLocalWork()) {
            mLocalWork.setOriginalOffset(originalOffset);
        }
        return this;
    }

    public ArrayList<AssetConstants.OffsetConvertState> getOffsetConvertStates() {
        return containLocalWork() ? mLocalWork.getOffsetConvertStates() : null;
    }

    public IWork setOffsetConvertStates(List<AssetConstants.OffsetConvertState> offsetConvertStates) {
        if (containLocalWork()) {
            mLocalWork.setOffsetConvertStates(offsetConvertStates);
        }
        return this;
    }

    public boolean isWaterProofOn() {
        return containLocalWork() ? mLocalWork.isWaterProofOn() : false;
    }

    public String getCameraType() {
        return containLocalWork() ? mLocalWork.getCameraType() : null;
    }

    public IWork setCameraType(String cameraType) {
        if (containLocalWork()) {
            mLocalWork.setCameraType(cameraType);
        }
        return this;
    }

    public IWork setIP(String ip) {
        if (containLocalWork()) {
            mLocalWork.setIP(ip);
        }
        return this;
    }

    public String getFwVersion() {
        return containLocalWork() ? mLocalWork.getFwVersion() : null;
    }

    public IWork setFwVersion(String fwVersion) {
        if (containLocalWork()) {
            mLocalWork.setFwVersion(fwVersion);
        }
        return this;
    }

    /**
     * Always the record's timestamp, never the LocalWork's, so compareTo ordering stays tied to
     * the record.
     */
    public long getCreationTime() {
        return create_timestamp;
    }

    /**
     * Writes only to the LocalWork; it does not change create_timestamp, so getCreationTime and
     * compareTo are unaffected.
     */
    public IWork setCreationTime(long creationTime) {
        if (containLocalWork()) {
            mLocalWork.setCreationTime(creationTime);
        }
        return this;
    }

    public WindowCropInfo getWindowCropInfo() {
        return containLocalWork() ? mLocalWork.getWindowCropInfo() : null;
    }

    public boolean inputGyroBySegment() {
        return containLocalWork() ? mLocalWork.inputGyroBySegment() : false;
    }

    /**
     * Fallback is 0 for photos and 30 otherwise, and isPhoto itself falls back to checking origin.
     */
    public double getFps() {
        if (containLocalWork()) {
            return mLocalWork.getFps();
        } else {
            return (isPhoto() ? 0 : 30);
        }
    }

    /**
     * A Sample never wraps a camera work, so the camera-side pair always reports nothing.
     */
    public boolean containCameraWork() {
        return false;
    }

    public IWork getWrappedCameraWork() {
        return null;
    }

    /**
     * Fallback is the record duration in seconds.
     */
    public long getDurationInS() {
        return containLocalWork() ? mLocalWork.getDurationInS() : duration;
    }

    @Override
    public boolean hasAudio() {
        return containLocalWork() ? mLocalWork.hasAudio() : false;
    }

    /**
     * Fallback scales the record's seconds: a duration of 12 gives 12000.
     */
    @Override
    public long getDurationInMs() {
        return containLocalWork() ? mLocalWork.getDurationInMs() : duration * 1000;
    }

    /**
     * Always the record's thumbnail URL, even with a LocalWork attached.
     */
    @Override
    public String getThumbnailUrl() {
        return this.thumb;
    }

    @Override
    public AssetInfo getAssetInfo() {
        return containLocalWork() ? mLocalWork.getAssetInfo() : null;
    }

    @Nullable
    @Override
    public ExtraInfoAsset copyExtraMetaData() {
        if (containLocalWork()) {
            return mLocalWork.copyExtraMetaData();
        }
        return null;
    }

    /**
     * Always true, without checking the LocalWork or the thumbnail URL.
     */
    @Override
    public boolean isThumbnailExist() {
        return true;
    }

    /**
     * Record id from the source row or response; equals, hashCode and the fallback identical key
     * depend on it.
     */
    protected int id;
    // 创建日期
    private String create_time;
    // 创建时间戳
    private long create_timestamp;
    // 缩略图地址
    private String thumb;
    // 素材地址
    private String origin;
    // 素材类型
    private String type;
    // 素材视频时长 (秒)
    private int duration;
    // 素材大小
    private long size;
    private String app;
}
