/*
 * Combines up to two descriptions of one captured media item, a local part and a camera part,
 * behind the single IWork interface. Nearly every query goes to the one part chosen by
 * getWorkByPriority, local before camera, and returns a fixed fallback such as false, 0, -1, null
 * or an empty string when both parts are null. The attribute setters and save reach only the parts
 * listed by getWorksForModify, which holds the local part alone, so a wrapper with only a camera
 * part ignores those edits. Replacing either part posts a WorkValidChangeEvent on the default
 * EventBus and marks the wrapper invalid once both parts are null. A save that succeeds for the
 * local part posts a WorkUpdateEvent naming the wrapper.
 */
package com.melsatra.insta360go.model.work;

import android.location.Location;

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
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360.frameworks.model.gps.GpsData;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;

/**
 * The id, not the parts, drives hashCode, so a wrapper keeps its hash when parts are replaced,
 * while equals also compares the parts.
 */
public class GoWork implements IWork {

    private static final Logger sLogger = Logger.getLogger(GoWork.class);

    /**
     * Taken once from the application's getEventId in the constructor and final afterwards;
     * hashCode returns it and equals checks it first.
     */
    private final int mWorkId;

    /**
     * Preferred part: when non-null it answers every delegated query and is the only part the
     * attribute setters and save touch.
     */
    private LocalWork mLocalWork;

    /**
     * Fallback part, consulted by queries only while the local part is null; no attribute setter
     * in this class writes to it.
     */
    private CameraWork mCameraWork;

    /**
     * Starts true; onWorkChanged clears it when both parts become null, and nothing in this class
     * sets it true again, so adding a part back does not restore it.
     */
    private boolean mIsValid;

    /**
     * A new wrapper holds no parts yet still reports valid, because the flag is only recomputed by
     * setLocalWork or setCameraWork.
     */
    public GoWork() {
        mWorkId = GoApplication.getInstance().getEventId();
        mIsValid = true;
    }

    @Override
    public int compareTo(@Nonnull IWork another) {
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
        // hashCode is overridden to return the id, so this prints the id in hex: id 26 shows as
        // hash=1a.
        return "[" +
                "hash=" + Integer.toHexString(hashCode()) + "," +
                "mLocalWork: " + mLocalWork +
                ", mCameraWork: " + mCameraWork +
                "]";
    }

    /**
     * Two wrappers are equal only if their ids match and each part matches by its own equals, with
     * null matching only null. hashCode is the id, which equal wrappers share.
     */
    @Override
    public boolean equals(Object obj) {
        // The instanceof test also rejects null before any field of the other object is read.
        if (!(obj instanceof GoWork)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        GoWork work = (GoWork) obj;
        // Ids are compared first, so two wrappers built separately around the same parts, such as
        // one from getWrappedLocalWork and its source, are never equal.
        if (work.getId() != getId()) {
            return false;
        }
        CameraWork cameraWork = mCameraWork;
        LocalWork localWork = mLocalWork;
        if (mLocalWork == null) {
            if (cameraWork == null) {
                return work.getLocalWork() == null &&
                        work.getCameraWork() == null;
            } else {
                return work.getLocalWork() == null &&
                        cameraWork.equals(work.getCameraWork());
            }
        } else {
            if (cameraWork == null) {
                return localWork.equals(work.getLocalWork()) &&
                        work.getCameraWork() == null;
            } else {
                return localWork.equals(work.getLocalWork()) &&
                        cameraWork.equals(work.getCameraWork());
            }
        }
    }

    @Override
    public int hashCode() {
        // Because it ignores the parts, swapping a part keeps a wrapper in the same HashMap or
        // HashSet bucket, though equals against another wrapper may then give a different answer.
        return getId();
    }

    @Override
    public int getId() {
        return mWorkId;
    }

    public void setLocalWork(LocalWork work) {
        // Compared by reference: passing the same instance does nothing and posts no event, while
        // a distinct but equal LocalWork still counts as a change. Passing null removes the local
        // part, so queries fall back to the camera part.
        if (mLocalWork != work) {
            mLocalWork = work;
            onWorkChanged();
        }
    }

    public LocalWork getLocalWork() {
        return mLocalWork;
    }

    public void setCameraWork(CameraWork work) {
        // Same reference rule as setLocalWork; null removes the camera part, and with no local
        // part left the wrapper turns invalid.
        if (mCameraWork != work) {
            mCameraWork = work;
            onWorkChanged();
        }
    }

    public CameraWork getCameraWork() {
        return mCameraWork;
    }

    /**
     * Runs after every effective part change. The event is posted whether or not validity changed,
     * so listeners also receive it when one non-null part is swapped for another.
     */
    private void onWorkChanged() {
        // 如果 local & camera work都是空，标记为非法对象
        if (mLocalWork == null &&
                mCameraWork == null) {
            mIsValid = false;
        }

        WorkValidChangeEvent event = new WorkValidChangeEvent(-111);
        event.setWork(this);
        EventBus.getDefault().post(event);
    }

    /**
     * Local wins whenever present, so a wrapper holding both parts answers every query from the
     * local part. Returns null only when both parts are null, which each caller below checks
     * before delegating.
     */
    private Work getWorkByPriority() {
        if (mLocalWork != null) {
            return mLocalWork;
        }
        if (mCameraWork != null) {
            return mCameraWork;
        }
        return null;
    }

    /**
     * Holds at most one element, the local part; the camera part is never added, so with only a
     * camera part the list is empty and the setters and save do nothing.
     */
    private List<Work> getWorksForModify() {
        List<Work> works = new ArrayList<>();
        if (mLocalWork != null) {
            works.add(mLocalWork);
        }

        return works;
    }

    @Override
    public boolean containLocalWork() {
        return mLocalWork != null;
    }

    @Override
    public boolean containCameraWork() {
        return mCameraWork != null;
    }

    @Override
    public IWork getWrappedLocalWork() {
        // Builds a fresh wrapper around the same LocalWork instance, so edits through either
        // wrapper reach the same object. The new wrapper gets its own id and so is not equal to
        // this one, and setLocalWork on it posts a WorkValidChangeEvent naming the new wrapper.
        if (containLocalWork()) {
            GoWork work = new GoWork();
            work.setLocalWork(mLocalWork);
            return work;
        }
        return null;
    }

    @Override
    public IWork getWrappedCameraWork() {
        // Same pattern for the camera part; since the copy has no local part, its attribute
        // setters and save reach nothing.
        if (containCameraWork()) {
            GoWork work = new GoWork();
            work.setCameraWork(mCameraWork);
            return work;
        }
        return null;
    }

    @Override
    public void associateToLocal(String[] urls) {
        // Replaces any existing local part with a new one built from the urls and posts a
        // WorkValidChangeEvent; from then on queries answer from this new part instead of the
        // camera part.
        setLocalWork(new LocalWork(urls));
    }

    @Override
    public boolean isExtraDataLoaded() {
        // Each query below repeats this shape: a null check on the priority part with a fixed
        // fallback, then a second getWorkByPriority call that delegates.
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isExtraDataLoaded();
    }

    @Override
    public void loadExtraData() {
        if (getWorkByPriority() == null) {
            return;
        }
        getWorkByPriority().loadExtraData();
    }

    @Override
    public byte[] loadThumbnail() {
        // Gives null, not an empty array, when there is no part to read from.
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().loadThumbnail();
    }

    @Override
    public byte[] loadExtThumbnail() {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().loadExtThumbnail();
    }

    @Override
    public byte[] loadGps() {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().loadGps();
    }

    @Override
    public BMGSequenceStabilizer getSequenceStabilizer(boolean useExternal, NativeBuffer nativeBuffer) {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().getSequenceStabilizer(useExternal, nativeBuffer);
    }

    @Override
    public BMGSingleGyroStabilizer getSingleStabilizer() {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().getSingleStabilizer();
    }

    @Override
    public boolean adjustStabilizerByFovAndDistance() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().adjustStabilizerByFovAndDistance();
    }

    @Override
    public long getFirstGpsTimeStamp() {
        if (getWorkByPriority() == null) {
            return 0;
        }
        return getWorkByPriority().getFirstGpsTimeStamp();
    }

    @Override
    public long getFirstGpsTimeStampFormatted(List<GpsData> gpsDataList) {
        if (getWorkByPriority() == null) {
            return 0;
        }
        return getWorkByPriority().getFirstGpsTimeStampFormatted(gpsDataList);
    }

    @Override
    public String getIdenticalKey() {
        if (getWorkByPriority() == null) {
            // With no part the key is the empty string, so all wrappers without parts share the
            // same key.
            return "";
        }
        return getWorkByPriority().getIdenticalKey();
    }

    @Override
    public boolean isValid() {
        // Reflects only the flag set by onWorkChanged; a freshly built wrapper with no parts still
        // returns true.
        return mIsValid;
    }

    @Override
    public void save() {
        // The list is taken once and the listener compares against its size, so later part changes
        // do not alter how many results are awaited. With no local part the list is empty, nothing
        // is saved and no WorkUpdateEvent is posted.
        final List<Work> works = getWorksForModify();
        // 设置存在回调，状态需要通知给调用者
        Work.IWorkSaveListener saveListener = new Work.IWorkSaveListener() {

            // Counts save results across parts; every call to onSaveResult adds one, whatever its
            // error code.
            private int finishCount = 0;

            // 是否保存成功
            private boolean isSuccess = false;

            @Override
            public void onSaveResult(Work work, int errorCode) {
                sLogger.d("work save result, work: " + work.toString() + ", errorCode: " + errorCode);
                finishCount++;
                if (errorCode == 0) {
                    // 设置保存成功标志
                    isSuccess = true;
                }
                // Posts once the count reaches the list size and any result had errorCode 0: with
                // the single local part, a result of 0 posts at once and any non-zero code posts
                // nothing. No event reports a failure, and a further result arriving after the
                // count is reached can post again because the test is >=.
                if (finishCount >= works.size()) {
                    if (isSuccess) {
                        WorkUpdateEvent workUpdateEvent = new WorkUpdateEvent(-110);
                        // The event carries the wrapper, GoWork.this, rather than the Work part
                        // that was saved.
                        workUpdateEvent.setWork(GoWork.this);
                        EventBus.getDefault().post(workUpdateEvent);
                    }
                }
            }
        };
        // Every part receives the same listener instance, so all results feed one counter and one
        // success flag.
        for (int i = 0; i < works.size(); i++) {
            works.get(i).save(saveListener);
        }
    }

    @Override
    public String getName() {
        if (getWorkByPriority() == null) {
            return "";
        }
        return getWorkByPriority().getName();
    }

    @Override
    public String getUrlForParse() {
        if (getWorkByPriority() == null) {
            return "";
        }
        return getWorkByPriority().getUrlForParse();
    }

    @Override
    public String[] getUrls() {
        if (getWorkByPriority() == null) {
            // A one-element array holding an empty string, not an empty array, so a caller reading
            // index 0 gets "" instead of an exception.
            return new String[]{""};
        }
        return getWorkByPriority().getUrls();
    }

    @Override
    public String[] getUrlsForPlay() {
        if (getWorkByPriority() == null) {
            return new String[]{""};
        }
        return getWorkByPriority().getUrlsForPlay();
    }

    /**
     * Not declared by IWork; -1 marks the absence of any part.
     */
    public int getSubMediaType() {
        if (getWorkByPriority() == null) {
            return -1;
        }
        return getWorkByPriority().getSubMediaType();
    }

    public int getFileGroupIndex() {
        // -1 marks the absence of any part, the same sentinel as getSubMediaType.
        if (getWorkByPriority() == null) {
            return -1;
        }
        return getWorkByPriority().getFileGroupIndex();
    }

    public String getFileGroupIdentify() {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().getFileGroupIdentify();
    }

    @Override
    public boolean isVideo() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isVideo();
    }

    @Override
    public boolean isPhoto() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isPhoto();
    }

    @Override
    public boolean isInstaMedia() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isInstaMedia();
    }

    @Override
    public FileType getFileType() {
        if (getWorkByPriority() == null) {
            // With no part the file type falls back to FileType.UNPANORAMA rather than null.
            return FileType.UNPANORAMA;
        }
        return getWorkByPriority().getFileType();
    }

    @Override
    public boolean isRaw() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isRaw();
    }

    @Override
    public boolean isLog() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isLog();
    }

    @Override
    public boolean is50Fps() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().is50Fps();
    }

    @Override
    public boolean is100Fps() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().is100Fps();
    }

    @Override
    public boolean isBulletTime() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isBulletTime();
    }

    @Override
    public boolean is5p7K() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().is5p7K();
    }

    @Override
    public boolean isDualStream() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isDualStream();
    }

    @Override
    public boolean hasGpsList() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().hasGpsList();
    }

    @Override
    public boolean hasGyroList() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().hasGyroList();
    }

    @Override

    public boolean isHDRPhoto() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isHDRPhoto();
    }

    @Override
    public boolean isHDRVideo() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isHDRVideo();
    }

    @Override

    public boolean isIntervalShooting() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isIntervalShooting();
    }

    @Override
    public boolean isTimeLapse() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isTimeLapse();
    }

    @Override
    public boolean isStaticTimeLapse() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isStaticTimeLapse();
    }

    @Override
    public boolean isSlowMo() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isSlowMo();
    }

    @Override
    public long getExtraInfoPos() {
        if (getWorkByPriority() == null) {
            return 0;
        }
        return getWorkByPriority().getExtraInfoPos();
    }

    @Override

    public long getSize() {
        if (getWorkByPriority() == null) {
            // -1 rather than 0 marks the case with no part, so it stays apart from a part that
            // reports a size of 0.
            return -1;
        }
        return getWorkByPriority().getSize();
    }

    // 定拍模式文件的最大文件数量
    @Override
    public int getIntervalShootingMaxSize() {
        // Interval mode is judged on the priority part only, but the count takes the longer URL
        // array of both parts: local with 3 urls and camera with 5 gives 5. With no parts
        // isIntervalShooting is false, so the result is 0.
        return !isIntervalShooting() ? 0 :
                Math.max((mLocalWork != null) ? mLocalWork.getUrls().length : 0, (mCameraWork != null) ? mCameraWork.getUrls().length : 0);
    }

    @Override

    public GoWork setEuler(Euler euler) {
        // Returns this for chaining; like every attribute setter below, it writes only to the
        // local part, so getters may still answer from the camera part when no local part exists.
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setEuler(euler);
        }
        return this;
    }

    @Override
    public boolean isEulerEnabled() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isEulerEnabled();
    }

    @Override
    public boolean needLogo() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().needLogo();
    }

    @Override
    public boolean isLogoEnabled() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isLogoEnabled();
    }

    @Override
    public GoWork setLogoEnabled(boolean enabled) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setLogoEnabled(enabled);
        }
        return this;
    }

    @Override
    public LutFilter getLutFilter() {
        if (getWorkByPriority() == null) {
            // The fallback is the shared singleton from LutFilterOriginal.getInstance, not a new
            // object.
            return LutFilterOriginal.getInstance();
        }
        return getWorkByPriority().getLutFilter();
    }

    @Override
    public IWork setLutFilter(LutFilter filter) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setLutFilter(filter);
        }
        return this;
    }

    @Override
    public StyleFilter getStyleFilter() {
        if (getWorkByPriority() == null) {
            // The fallback is the shared singleton from StyleFilterOriginal.getInstance.
            return StyleFilterOriginal.getInstance();
        }
        return getWorkByPriority().getStyleFilter();
    }

    @Override
    public GoWork setStyleFilter(StyleFilter filter) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setStyleFilter(filter);
        }
        return this;
    }

    @Override
    public float getStyleFilterIntensity() {
        if (getWorkByPriority() == null) {
            return 0;
        }
        return getWorkByPriority().getStyleFilterIntensity();
    }

    @Override
    public IWork setStyleFilterIntensity(float intensity) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setStyleFilterIntensity(intensity);
        }
        return this;
    }

    @Override
    public int getBeautyFilterLevel() {
        if (getWorkByPriority() == null) {
            return 0;
        }
        return getWorkByPriority().getBeautyFilterLevel();
    }

    @Override
    public GoWork setBeautyFilterLevel(int level) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setBeautyFilterLevel(level);
        }
        return this;
    }

    @Override
    public boolean isAntiShakeEnabled() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isAntiShakeEnabled();
    }

    @Override
    public AntiShakeMode getAntiShakeMode() {
        if (getWorkByPriority() == null) {
            // With no part the mode falls back to AntiShakeMode.DEFAULT rather than null.
            return AntiShakeMode.DEFAULT;
        }
        return getWorkByPriority().getAntiShakeMode();
    }

    @Override
    public GoWork setAntiShakeMode(AntiShakeMode antiShakeMode) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setAntiShakeMode(antiShakeMode);
        }
        return this;
    }

    @Override
    public ClipRenderInfo.StabilizingType getStabilizingType(AntiShakeMode mode) {
        if (getWorkByPriority() == null) {
            // No part means StabilizingType.NO here, while getStabType below uses -1 for the same
            // case.
            return ClipRenderInfo.StabilizingType.NO;
        }
        return getWorkByPriority().getStabilizingType(mode);
    }

    @Override
    public int getStabType(AntiShakeMode mode) {
        if (getWorkByPriority() == null) {
            return -1;
        }
        return getWorkByPriority().getStabType(mode);
    }

    @Override
    public boolean isRemovePurpleBoundary() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isRemovePurpleBoundary();
    }

    @Override

    public GoWork setRemovePurpleBoundary(boolean removePurpleBoundary) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setRemovePurpleBoundary(removePurpleBoundary);
        }
        return this;
    }

    @Override
    public int getBitrate() {
        if (getWorkByPriority() == null) {
            return 0;
        }
        return getWorkByPriority().getBitrate();
    }

    @Override
    public int getWidth() {
        if (getWorkByPriority() == null) {
            return 0;
        }
        return getWorkByPriority().getWidth();
    }

    @Override
    public int getHeight() {
        if (getWorkByPriority() == null) {
            return 0;
        }
        return getWorkByPriority().getHeight();
    }

    @Override
    public String getSerial() {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().getSerial();
    }

    @Override
    public GoWork setSerial(String serial) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setSerial(serial);
        }
        return this;
    }

    @Override
    public Gps getGps() {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().getGps();
    }

    @Override
    public GoWork setGps(Location gps) {
        // Writes the Android Location to the local part only; getGps reads a Gps back from the
        // priority part, which is the camera part when no local part exists.
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setGps(gps);
        }
        return this;
    }

    @Override

    public boolean hasOffset() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().hasOffset();
    }

    @Override

    public String getOffset() {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().getOffset();
    }

    @Override
    public String getConvertedOriginalOffset() {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().getConvertedOriginalOffset();
    }

    @Override
    public String getMediaOffset() {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().getMediaOffset();
    }

    @Override
    public IWork setMediaOffset(String mediaOffset) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setMediaOffset(mediaOffset);
        }
        return this;
    }

    @Override
    public String getOriginalOffset() {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().getOriginalOffset();
    }

    @Override
    public GoWork setOriginalOffset(String originalOffset) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setOriginalOffset(originalOffset);
        }
        return this;
    }

    @Override
    public ArrayList<AssetConstants.OffsetConvertState> getOffsetConvertStates() {
        if (getWorkByPriority() == null) {
            // A new empty list on each call, so a caller may add to it without affecting any part.
            return new ArrayList<>();
        }
        return getWorkByPriority().getOffsetConvertStates();
    }

    @Override
    public GoWork setOffsetConvertStates(List<AssetConstants.OffsetConvertState> states) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setOffsetConvertStates(states);
        }
        return this;
    }

    @Override
    public boolean isWaterProofOn() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isWaterProofOn();
    }

    @Override
    public String getCameraType() {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().getCameraType();
    }

    @Override
    public GoWork setCameraType(String cameraType) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setCameraType(cameraType);
        }
        return this;
    }

    @Override
    public GoWork setIP(String ip) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setIP(ip);
        }
        return this;
    }

    @Override
    public long getCreationTime() {
        // This value drives compareTo, so a wrapper with no parts sorts as time 0.
        if (getWorkByPriority() == null) {
            return 0;
        }
        return getWorkByPriority().getCreationTime();
    }

    @Override
    public GoWork setCreationTime(long creationTime) {
        // Changing the local part's time changes this wrapper's order under compareTo, so a sorted
        // list holding it needs sorting again.
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setCreationTime(creationTime);
        }
        return this;
    }

    @Override
    public WindowCropInfo getWindowCropInfo() {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().getWindowCropInfo();
    }

    @Override
    public boolean inputGyroBySegment() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().inputGyroBySegment();
    }

    @Override
    public double getFps() {
        if (getWorkByPriority() == null) {
            return 0;
        }
        return getWorkByPriority().getFps();
    }

    @Override
    public long getDurationInS() {
        if (getWorkByPriority() == null) {
            return 0;
        }
        return getWorkByPriority().getDurationInS();
    }

    @Override
    public long getDurationInMs() {
        if (getWorkByPriority() == null) {
            return 0;
        }
        return getWorkByPriority().getDurationInMs();
    }

    @Override
    public boolean hasAudio() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().hasAudio();
    }

    @Override
    public String getFwVersion() {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().getFwVersion();
    }

    @Override
    public GoWork setFwVersion(String fwVersion) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setFwVersion(fwVersion);
        }
        return this;
    }

    @Override
    public boolean isThumbnailExist() {
        if (getWorkByPriority() == null) {
            return false;
        }
        return getWorkByPriority().isThumbnailExist();
    }

    @Override
    public String getThumbnailUrl() {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().getThumbnailUrl();
    }

    @Override
    public AssetInfo getAssetInfo() {
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().getAssetInfo();
    }

    @Nullable
    @Override
    public ExtraInfoAsset copyExtraMetaData() {
        // Null both when there is no part and whenever the priority part itself returns null.
        if (getWorkByPriority() == null) {
            return null;
        }
        return getWorkByPriority().copyExtraMetaData();
    }
}
