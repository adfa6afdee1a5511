/*
 * Combines a local copy and a camera copy of one media item behind a single IWork, and either copy
 * may be absent. Reads, plus setRawUrls and setIndex, go through getWorkByPriority. It picks the
 * local side when present and the camera side otherwise, and each caller returns a fixed default
 * when neither exists. Other edits and saves go through getWorksForModify, which applies them to
 * each present side that the shared WorkApplyStrategy allows. Calls without an index take the
 * chosen side's current index, and many of them use 0 instead when that side forces index 0.
 * Replacing a side posts a validity event on the default EventBus.
 */
package com.melsatra.insta360.frameworks.model.work;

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
import com.melsatra.insta360.frameworks.model.gps.GpsData;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.model.work.db.WorkDataUtils;
import com.melsatra.insta360.frameworks.model.work.db.data.WorkData;
import com.melsatra.insta360.frameworks.model.work.utils.WorkKeyParseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;

/**
 * Pair Work
 * The default access
 */
class PairWork implements IWork {
    /**
     * Used only to log each per-side save result in saveInner.
     */
    private static final Logger sLogger = Logger.getLogger(PairWork.class);
    /**
     * May be null. It is read only when mLocalWork is null, but it is still edited and saved
     * whenever the strategy allows.
     */
    private CameraWork mCameraWork;
    /**
     * May be null. When present it wins every read made through getWorkByPriority.
     */
    private LocalWork mLocalWork;
    /**
     * Shared, not copied, with the one-sided pairs built by getWrappedLocalWork and
     * getWrappedCameraWork. getWorksForModify dereferences it without a null check, so it must be
     * non-null before any edit or save.
     */
    private WorkApplyStrategy mWorkApplyStrategy;
    /**
     * Starts true and is recomputed only in onWorkChanged, so a pair constructed with both sides
     * null reports valid until one of the setters runs.
     */
    private boolean mIsValid = true;

    /**
     * Stores the three references as given, with no null checks and no event posted.
     */
    PairWork(LocalWork localWork, CameraWork cameraWork, WorkApplyStrategy workApplyStrategy) {
        mCameraWork = cameraWork;
        mLocalWork = localWork;
        mWorkApplyStrategy = workApplyStrategy;
    }

    /**
     * Sorts the newest creation time first, then the shorter name first. Example: times 200 and
     * 100 give -1, so the 200 pair comes earlier; equal times with names of 5 and 6 characters
     * give a negative result. An empty pair has time 0 and a zero-length name, so it sorts after
     * any pair with a positive time. A result of 0 only means equal time and equal name length,
     * not equals().
     */
    @Override
    public int compareTo(@Nonnull IWork o) {
        if (getCreationTime() > o.getCreationTime()) {
            return -1;
        } else if (getCreationTime() == o.getCreationTime()) {
            return Integer.compare(getName().length(), o.getName().length());
        } else {
            return 1;
        }
    }

    /**
     * Shows the identity hash in hex and each side's own toString; String.format prints a missing
     * side as null.
     */
    @Override
    public String toString() {
        return String.format("[hash=%s, mLocalWork: %s, mCameraWork: %s]",
                Integer.toHexString(hashCode()), mLocalWork, mCameraWork);
    }

    /**
     * Two pairs are equal when each side is null on both, or equal by its own equals(). The apply
     * strategy and the validity flag take no part. A null argument fails the instanceof test and
     * returns false. hashCode follows the same two sides.
     */
    @Override
    public boolean equals(Object obj) {
        // The type test runs first, so a null argument or another IWork implementation is never
        // equal to a pair, even one that wraps the same sides.
        if (!(obj instanceof PairWork)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // The other pair's sides are read through its package getters, and each present side here
        // is compared with its own equals(), so the result follows the LocalWork and CameraWork
        // notions of equality.
        PairWork pairWork = (PairWork) obj;
        CameraWork thisCameraWork = mCameraWork;
        LocalWork thisLocalWork = mLocalWork;

        if (thisLocalWork == null) {
            if (thisCameraWork == null) {
                // null null
                return pairWork.getLocalWork() == null && pairWork.getCameraWork() == null;
            } else {
                // null ~null
                return pairWork.getLocalWork() == null &&
                        thisCameraWork.equals(pairWork.getCameraWork());
            }
        } else {
            if (thisCameraWork == null) {
                // ~null null
                return thisLocalWork.equals(pairWork.getLocalWork()) &&
                        pairWork.getCameraWork() == null;
            } else {
                // ~null ~null
                return thisLocalWork.equals(pairWork.getLocalWork()) &&
                        thisCameraWork.equals(pairWork.getCameraWork());
            }
        }
    }

    /**
     * Hashes the same two fields that equals() compares, so wrappers holding the same sides
     * collide as they must. Replacing a side through a setter changes the hash, so a pair must not
     * have its sides replaced while it is a key in a hash set or map.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mLocalWork, mCameraWork);
    }

    /**
     * Compares by reference. Passing the current object does nothing, while passing a different
     * but equal LocalWork still runs onWorkChanged. Passing null removes the local side, and reads
     * then fall back to the camera side.
     */
    void setLocalWork(LocalWork localWork) {
        if (mLocalWork != localWork) {
            mLocalWork = localWork;
            onWorkChanged();
        }
    }

    LocalWork getLocalWork() {
        return mLocalWork;
    }

    /**
     * Mirrors setLocalWork for the camera side. Clearing both sides through these two setters
     * leaves isValid() false.
     */
    void setCameraWork(CameraWork cameraWork) {
        if (mCameraWork != cameraWork) {
            mCameraWork = cameraWork;
            onWorkChanged();
        }
    }

    CameraWork getCameraWork() {
        return mCameraWork;
    }

    /**
     * The pair counts as valid while at least one side exists. Each call posts a
     * WorkValidChangeEvent carrying this pair, whether or not the flag actually changed value.
     */
    private void onWorkChanged() {
        if (mLocalWork == null && mCameraWork == null) {
            mIsValid = false;
        } else {
            mIsValid = true;
        }
        WorkValidChangeEvent event = new WorkValidChangeEvent(-111);
        event.setWork(this);
        EventBus.getDefault().post(event);
    }

    /**
     * Get defaults work for read info
     */
    private Work getWorkByPriority() {
        // Local comes first, so when both sides exist every read reflects only the local side. The
        // camera side is read only while the local one is null. Returns null for an empty pair,
        // and each caller in this class turns that into its own default.
        if (mLocalWork != null) {
            return mLocalWork;
        } else {
            if (mCameraWork != null) {
                return mCameraWork;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, local side first and then camera, holding each present side
     * whose strategy flag is on. The list can be empty, for example when both flags are off; then
     * the setters do nothing and save posts no update event.
     */
    private List<Work> getWorksForModify() {
        List<Work> works = new ArrayList<>();
        if (mLocalWork != null && mWorkApplyStrategy.isApplyLocal()) {
            works.add(mLocalWork);
        }
        if (mCameraWork != null && mWorkApplyStrategy.isApplyCamera()) {
            works.add(mCameraWork);
        }
        return works;
    }

    /**
     * Returns the flag kept by onWorkChanged instead of checking the sides now.
     */
    @Override
    public boolean isValid() {
        return mIsValid;
    }

    /**
     * Unlike the reads, this uses both sides: each present side contributes its own serialized
     * key, and a missing side is passed as an empty key.
     */
    @Override
    public String getSerializedKey() {
        return WorkKeyParseUtil.generatePairWorkKey(new WorkKeyParseUtil.PairWorkInfo(
                containLocalWork() ? getLocalWork().getSerializedKey() : "",
                containCameraWork() ? getCameraWork().getSerializedKey() : ""
        ));
    }

    @Override
    public boolean containLocalWork() {
        return mLocalWork != null;
    }

    @Override
    public boolean containCameraWork() {
        return mCameraWork != null;
    }

    /**
     * Returns a new one-sided pair on each call that shares this pair's LocalWork and strategy
     * objects. Two such calls give distinct objects that are equal under equals(). Edits made
     * through the wrapper's setters reach the same LocalWork instance, but setLocalWork on the
     * wrapper does not change this pair. Returns null when there is no local side.
     */
    @Override
    public IWork getWrappedLocalWork() {
        if (containLocalWork()) {
            return new PairWork(mLocalWork, null, mWorkApplyStrategy);
        }
        return null;
    }

    /**
     * Mirrors getWrappedLocalWork for the camera side. Edits through the wrapper still pass the
     * shared strategy, so a strategy that turns camera edits off makes the wrapper's setters do
     * nothing.
     */
    @Override
    public IWork getWrappedCameraWork() {
        if (containCameraWork()) {
            return new PairWork(null, mCameraWork, mWorkApplyStrategy);
        }
        return null;
    }

    /*************  Info    *********************/

    @Override
    public long getTotalSize() {
        // Reports the prioritized side's size only, never a sum of both sides; -1 marks an empty
        // pair.
        Work work = getWorkByPriority();
        if (work == null) {
            return -1;
        }
        return work.getTotalSize();
    }

    @Override
    public String[] getUrlsForDelete() {
        // Delete paths come from the prioritized side only, so with both sides present the camera
        // paths are not included. An empty pair returns a one-element array holding an empty
        // string rather than null or an empty array.
        Work work = getWorkByPriority();
        if (work == null) {
            return new String[]{""};
        }
        return work.getUrlsForDelete();
    }

    @Override
    public String[] getLrvUrlsForDelete() {
        // Same source and empty-pair result as getUrlsForDelete, for the low-resolution paths.
        Work work = getWorkByPriority();
        if (work == null) {
            return new String[]{""};
        }
        return work.getLrvUrlsForDelete();
    }

    @Override
    public String[] getRawUrlsForDelete() {
        // Same source and empty-pair result as getUrlsForDelete, for the raw paths.
        Work work = getWorkByPriority();
        if (work == null) {
            return new String[]{""};
        }
        return work.getRawUrlsForDelete();
    }

    @Override
    public void setRawUrls(String[] rawUrls) {
        // Unlike the edits further down, this writes only to the prioritized side and ignores the
        // apply strategy.
        Work work = getWorkByPriority();
        if (work == null) {
            return;
        }
        work.setRawUrls(rawUrls);
    }

    @Override
    public String[] getRawUrls() {
        // An empty pair gives null here, while getUrls gives a one-element array.
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.getRawUrls();
    }

    @Override
    public String[] getUrls() {
        Work work = getWorkByPriority();
        if (work == null) {
            return new String[]{""};
        }
        return work.getUrls();
    }

    @Override
    public int getIndex() {
        // The current index lives on the prioritized side. Most methods without an index read it
        // here, and an empty pair reports 0.
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getIndex();
    }

    @Override
    public void setIndex(int index) {
        // Sets the index only on the prioritized side and ignores the strategy. When a local side
        // exists, the camera side keeps its own index.
        Work work = getWorkByPriority();
        if (work == null) {
            return;
        }
        work.setIndex(index);
    }

    @Override
    public int getCount() {
        // An empty pair counts as one item, not zero.
        Work work = getWorkByPriority();
        if (work == null) {
            return 1;
        }
        return work.getCount();
    }

    @Override
    public boolean isExtraDataLoaded() {
        // Passes the current index straight to the side's indexed method. The force-to-0 pairing
        // in isExtraDataLoaded(int) below is not applied here.
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isExtraDataLoaded(work.getIndex());
    }

    @Override
    public boolean isExtraDataLoaded(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // When the side forces index 0 and a nonzero index is asked for, data at both that index
        // and index 0 must be loaded. Example: index 3 on such a side is true only if both 3 and 0
        // report loaded; asking for index 0 skips the extra check.
        if (index != 0 && work.isForceIndexTo0()) {
            return work.isExtraDataLoaded(index) && work.isExtraDataLoaded(0);
        }
        return work.isExtraDataLoaded(index);
    }

    @Override
    public boolean loadExtraData() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // Like isExtraDataLoaded(), this loads the current index as is and does not apply the
        // pairing in loadExtraData(int).
        return work.loadExtraData(work.getIndex());
    }

    @Override
    public boolean loadExtraData(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // Uses the same pairing as isExtraDataLoaded(int). The && short-circuits, so if loading
        // index 3 fails, index 0 is not attempted and false is returned.
        if (index != 0 && work.isForceIndexTo0()) {
            return work.loadExtraData(index) && work.loadExtraData(0);
        }
        return work.loadExtraData(index);
    }

    @Override
    public byte[] loadThumbnail() {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // When the side forces index 0, index 0 replaces the current index. The indexed overload
        // below passes the caller's index through unchanged.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.loadThumbnail(index);
    }

    @Override
    public byte[] loadThumbnail(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.loadThumbnail(index);
    }

    @Override
    public byte[] loadThumbnailExt() {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // Uses the same index rule as loadThumbnail, and returns null for an empty pair.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.loadThumbnailExt(index);
    }

    @Override
    public byte[] loadThumbnailExt(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.loadThumbnailExt(index);
    }

    @Override
    public byte[] loadTimeLapse() {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // Uses the same force-to-0 rule as loadThumbnail.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.loadTimeLapse(index);
    }

    @Override
    public byte[] loadTimeLapse(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.loadTimeLapse(index);
    }

    @Override
    public byte[] loadExposure() {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // Uses the same force-to-0 rule as loadThumbnail.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.loadExposure(index);
    }

    @Override
    public byte[] loadExposure(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.loadExposure(index);
    }

    @Override
    public byte[] loadGps() {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // Uses the same force-to-0 rule as loadThumbnail, and returns null for an empty pair.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.loadGps(index);
    }

    @Override
    public byte[] loadGps(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.loadGps(index);
    }

    @Override
    public byte[] loadAAA() {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // Uses the same force-to-0 rule as loadThumbnail.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.loadAAA(index);
    }

    @Override
    public byte[] loadAAA(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.loadAAA(index);
    }

    @Override
    public byte[] loadAnchor() {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // Uses the same force-to-0 rule as loadThumbnail, although hasAnchorList() below does not
        // apply it.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.loadAnchor(index);
    }

    @Override
    public byte[] loadAnchor(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.loadAnchor(index);
    }

    @Override
    public BMGSequenceStabilizer getSequenceStabilizer(boolean float8, NativeBuffer calibrationBuffer) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // Passes the current index as is, with no force-to-0 substitution, together with the
        // caller's precision flag and calibration buffer.
        return work.getSequenceStabilizer(work.getIndex(), float8, calibrationBuffer);
    }

    @Override
    public BMGSequenceStabilizer getSequenceStabilizer(int index, boolean float8, NativeBuffer calibrationBuffer) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.getSequenceStabilizer(index, float8, calibrationBuffer);
    }

    @Override
    public BMGSingleGyroStabilizer getSingleStabilizer() {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // Uses the current index unchanged and returns null for an empty pair.
        return work.getSingleStabilizer(work.getIndex());
    }

    @Override
    public BMGSingleGyroStabilizer getSingleStabilizer(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.getSingleStabilizer(index);
    }

    @Override
    public boolean adjustStabilizerByFovAndDistance() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // Uses the current index unchanged. An empty pair returns false without calling any side.
        return work.adjustStabilizerByFovAndDistance(work.getIndex());
    }

    @Override
    public boolean adjustStabilizerByFovAndDistance(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.adjustStabilizerByFovAndDistance(index);
    }

    @Override
    public long getFirstFrameTimeStamp() {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        // Uses the current index unchanged, and 0 for an empty pair.
        return work.getFirstFrameTimeStamp(work.getIndex());
    }

    @Override
    public long getFirstFrameTimeStamp(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getFirstFrameTimeStamp(index);
    }

    @Override
    public long getFirstGpsTimeStamp() {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        // Uses the current index unchanged, and 0 for an empty pair.
        return work.getFirstGpsTimeStamp(work.getIndex());
    }

    @Override
    public long getFirstGpsTimeStamp(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getFirstGpsTimeStamp(index);
    }

    @Override
    public long getFirstGpsTimeStampFormatted(List<GpsData> timeLapseList) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        // Hands the caller's list to the side together with the current index. This class neither
        // reads nor copies it.
        return work.getFirstGpsTimeStampFormatted(work.getIndex(), timeLapseList);
    }

    @Override
    public long getFirstGpsTimeStampFormatted(int index, List<GpsData> timeLapseList) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getFirstGpsTimeStampFormatted(index, timeLapseList);
    }

    @Override
    public double getGyroDelayTime() {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        // Reads the current index without the force-to-0 check that getName and the filter getters
        // apply.
        int index = work.getIndex();
        return work.getGyroDelayTime(index);
    }

    @Override
    public double getGyroDelayTime(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getGyroDelayTime(index);
    }

    @Override
    public String getIdenticalKey() {
        Work work = getWorkByPriority();
        if (work == null) {
            return "";
        }
        // An empty pair gives an empty key. Otherwise the index follows the force-to-0 rule.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.getIdenticalKey(index);
    }

    @Override
    public String getIdenticalKey(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return "";
        }
        return work.getIdenticalKey(index);
    }

    @Override
    public void save() {
        // Resolves the index from the prioritized side, then hands it to saveInner, which saves
        // every side the strategy selects. An empty pair returns before anything is saved.
        Work work = getWorkByPriority();
        if (work == null) {
            return;
        }
        saveInner(work.isForceIndexTo0() ? 0 : work.getIndex());
    }

    @Override
    public void save(int index) {
        // Skips the empty-pair check, so saveInner runs even with no sides. It then saves nothing
        // and returns before writing WorkData.
        saveInner(index);
    }

    private void saveInner(int index) {
        // The list is taken once, and the listener below compares its count of results with this
        // same list's size.
        List<Work> works = getWorksForModify();
        Work.ISaveListener saveListener = new Work.ISaveListener() {

            // Counts callbacks from all sides, because one listener instance is handed to every
            // side.
            private int finishCount = 0;
            // Set when any side reports error code 0, so one success out of two is enough to post
            // the update event. Example: local fails with code 5 and camera succeeds with 0. After
            // the second callback finishCount is 2, isSuccess is true, and the event is posted.
            private boolean isSuccess = false;

            @Override
            public void onSaveResult(Work work, int errorCode) {
                sLogger.d("work save result, work: " + work.toString() + ", errorCode: " + errorCode);
                finishCount++;
                if (errorCode == 0) {
                    isSuccess = true;
                }

                // Only the callback that brings the count up to the list size can post, and
                // nothing is posted when every side failed.
                if (finishCount >= works.size()) {
                    if (isSuccess) {
                        // The event carries this pair, not the side that was saved, and it is
                        // flagged as a change inside the pair rather than a replacement of a side.
                        WorkUpdateEvent event = new WorkUpdateEvent(-110);
                        event.setWork(PairWork.this);
                        event.setIsWorkInnerChanged(true);
                        EventBus.getDefault().post(event);
                    }
                }
            }
        };
        // With an empty list no callback ever arrives, so no update event is posted for this save.
        for (int i = 0; i < works.size(); i++) {
            works.get(i).save(index, saveListener);
        }
        // WorkData is written right after the save calls are issued and does not depend on their
        // results. An empty pair returns here without writing it.
        Work work = getWorkByPriority();
        if (work == null) {
            return;
        }
        // Stores the prioritized side's current index, not the index just saved. Example: save(0)
        // on a side whose current index is 2 saves index 0 but records playIndex 2.
        WorkData workData = new WorkData();
        workData.playIndex = work.getIndex();
        WorkDataUtils.saveWorkData(this, workData);
    }

    @Override
    public String getName() {
        Work work = getWorkByPriority();
        if (work == null) {
            return "";
        }
        // compareTo uses this for tie-breaking. An empty pair yields an empty name, and the index
        // follows the force-to-0 rule.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.getName(index);
    }

    @Override
    public String getName(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return "";
        }
        return work.getName(index);
    }

    @Override
    public String getUrlForParse() {
        Work work = getWorkByPriority();
        if (work == null) {
            return "";
        }
        // Uses the same force-to-0 rule as getName, and an empty string for an empty pair.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.getUrlForParse(index);
    }

    @Override
    public String getUrlForParse(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return "";
        }
        return work.getUrlForParse(index);
    }

    @Override
    public String[] getUrlsForPlay() {
        Work work = getWorkByPriority();
        if (work == null) {
            return new String[]{""};
        }
        // Uses the current index unchanged. An empty pair returns a one-element array holding an
        // empty string.
        return work.getUrlsForPlay(work.getIndex());
    }

    @Override
    public String[] getUrlsForPlay(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return new String[]{""};
        }
        return work.getUrlsForPlay(index);
    }

    @Override
    public String[] getLrvUrlsForPlay() {
        Work work = getWorkByPriority();
        if (work == null) {
            return new String[]{""};
        }
        // Same index rule and empty-pair result as getUrlsForPlay, for the low-resolution paths.
        return work.getLrvUrlsForPlay(work.getIndex());
    }

    @Override
    public String[] getLrvUrlsForPlay(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return new String[]{""};
        }
        return work.getLrvUrlsForPlay(index);
    }

    @Override
    public boolean isVideo() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // The media-kind checks from here through isSlowMo take the current index unchanged and
        // return false for an empty pair.
        return work.isVideo(work.getIndex());
    }

    @Override
    public boolean isVideo(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isVideo(index);
    }

    @Override
    public boolean isPhoto() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isPhoto(work.getIndex());
    }

    @Override
    public boolean isPhoto(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isPhoto(index);
    }

    @Override
    public boolean isMJpeg() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isMJpeg(work.getIndex());
    }

    @Override
    public boolean isMJpeg(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isMJpeg(index);
    }

    @Override
    public boolean isInstaMedia() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isInstaMedia(work.getIndex());
    }

    @Override
    public boolean isInstaMedia(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isInstaMedia(index);
    }

    @Override
    public FileType getFileType() {
        Work work = getWorkByPriority();
        if (work == null) {
            return FileType.UNPANORAMA;
        }
        // An empty pair reports UNPANORAMA rather than null, so callers need no null check.
        return work.getFileType(work.getIndex());
    }

    @Override
    public FileType getFileType(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return FileType.UNPANORAMA;
        }
        return work.getFileType(index);
    }

    @Override
    public boolean isRaw() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // Reads only the prioritized side, so a raw camera copy is not reported while a local side
        // exists.
        return work.isRaw(work.getIndex());
    }

    @Override
    public boolean isRaw(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isRaw(index);
    }

    @Override
    public boolean isLog() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isLog(work.getIndex());
    }

    @Override
    public boolean isLog(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isLog(index);
    }

    @Override
    public boolean isWideAngle() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isWideAngle(work.getIndex());
    }

    @Override
    public boolean isWideAngle(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isWideAngle(index);
    }

    @Override
    public boolean isBulletTime() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isBulletTime(work.getIndex());
    }

    @Override
    public boolean isBulletTime(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isBulletTime(index);
    }

    @Override
    public boolean isDualStream() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isDualStream(work.getIndex());
    }

    @Override
    public boolean isDualStream(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isDualStream(index);
    }

    @Override
    public boolean isBurst() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isBurst(work.getIndex());
    }

    @Override
    public boolean isBurst(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isBurst(index);
    }

    @Override
    public boolean isSuperNight() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isSuperNight(work.getIndex());
    }

    @Override
    public boolean isSuperNight(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isSuperNight(index);
    }

    @Override
    public boolean isTimeShift() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isTimeShift(work.getIndex());
    }

    @Override
    public boolean isTimeShift(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isTimeShift(index);
    }

    @Override
    public boolean hasTimeLapseList() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // The list checks for time lapse, exposure and GPS use the current index unchanged.
        return work.hasTimeLapseList(work.getIndex());
    }

    @Override
    public boolean hasTimeLapseList(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.hasTimeLapseList(index);
    }

    @Override
    public boolean hasExposureList() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.hasExposureList(work.getIndex());
    }

    @Override
    public boolean hasExposureList(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.hasExposureList(index);
    }

    @Override
    public boolean hasGpsList() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.hasGpsList(work.getIndex());
    }

    @Override
    public boolean hasGpsList(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.hasGpsList(index);
    }

    @Override
    public boolean hasAAAList() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // Unlike the other has-list checks, the no-index form here applies the force-to-0 rule.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.hasAAAList(index);
    }

    @Override
    public boolean hasAAAList(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.hasAAAList(index);
    }

    @Override
    public boolean hasAnchorList() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // Uses the current index without substitution, even though loadAnchor() applies the
        // force-to-0 rule.
        return work.hasAnchorList(work.getIndex());
    }

    @Override
    public boolean hasAnchorList(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.hasAnchorList(index);
    }

    @Override
    public String getExifMetadata(String key) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // The key goes to the side unchanged, and an empty pair gives null rather than an empty
        // string.
        return work.getExifMetadata(work.getIndex(), key);
    }

    @Override
    public String getExifMetadata(int index, String key) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.getExifMetadata(index, key);
    }

    @Override
    public String getXmpMetadata(String key) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // Same pattern as getExifMetadata, for XMP keys.
        return work.getXmpMetadata(work.getIndex(), key);
    }

    @Override
    public String getXmpMetadata(int index, String key) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.getXmpMetadata(index, key);
    }

    @Override
    public long getExtraInfoPos() {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        // Uses the current index unchanged, and 0 for an empty pair.
        return work.getExtraInfoPos(work.getIndex());
    }

    @Override
    public long getExtraInfoPos(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getExtraInfoPos(index);
    }

    @Override
    public long getExtraFramePos(int frameIndex) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        // The single argument is a frame index within the current item, not an item index. It is
        // paired with the side's current index.
        return work.getExtraFramePos(work.getIndex(), frameIndex);
    }

    @Override
    public long getExtraFramePos(int index, int frameIndex) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getExtraFramePos(index, frameIndex);
    }

    @Override
    public long getExtraInfoSize() {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        // Uses the current index unchanged, and 0 for an empty pair.
        return work.getExtraInfoSize(work.getIndex());
    }

    @Override
    public long getExtraInfoSize(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getExtraInfoSize(index);
    }

    @Override
    public long getExtraFrameSize(int frameIndex) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        // Like getExtraFramePos, the single argument is a frame index paired with the current item
        // index.
        return work.getExtraFrameSize(work.getIndex(), frameIndex);
    }

    @Override
    public long getExtraFrameSize(int index, int frameIndex) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getExtraFrameSize(index, frameIndex);
    }

    @Override
    public boolean hasThumbnail() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // Uses the same index rule as loadThumbnail, so hasThumbnail() checks the index that
        // loadThumbnail() reads.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.hasThumbnail(index);
    }

    @Override
    public boolean hasThumbnail(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.hasThumbnail(index);
    }

    @Override
    public boolean hasThumbnailExt() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // Uses the same index rule as loadThumbnailExt.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.hasThumbnailExt(index);
    }

    @Override
    public boolean hasThumbnailExt(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.hasThumbnailExt(index);
    }

    @Override
    public boolean hasGyroList() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // Uses the current index unchanged, and false for an empty pair.
        return work.hasGyroList(work.getIndex());
    }

    @Override
    public boolean hasGyroList(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.hasGyroList(index);
    }

    @Override
    public boolean isHDRPhoto() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // Uses the current index unchanged, like the other media-kind checks.
        return work.isHDRPhoto(work.getIndex());
    }

    @Override
    public boolean isHDRPhoto(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isHDRPhoto(index);
    }

    @Override
    public boolean isHDRVideo() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isHDRVideo(work.getIndex());
    }

    @Override
    public boolean isHDRVideo(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isHDRVideo(index);
    }

    @Override
    public boolean isIntervalShooting() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // Uses the current index unchanged, and false for an empty pair.
        return work.isIntervalShooting(work.getIndex());
    }

    @Override
    public boolean isIntervalShooting(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isIntervalShooting(index);
    }

    @Override
    public boolean isTimeLapse() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isTimeLapse(work.getIndex());
    }

    @Override
    public boolean isTimeLapse(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isTimeLapse(index);
    }

    @Override
    public boolean isStaticTimeLapse() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isStaticTimeLapse(work.getIndex());
    }

    @Override
    public boolean isStaticTimeLapse(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isStaticTimeLapse(index);
    }

    @Override
    public boolean isSlowMo() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isSlowMo(work.getIndex());
    }

    @Override
    public boolean isSlowMo(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isSlowMo(index);
    }

    @Override
    public int getIntervalShootingMaxSize() {
        Work work = getWorkByPriority();
        if (work == null) {
            return -1;
        }
        // An empty pair reports -1.
        return work.getIntervalShootingMaxSize(work.getIndex());
    }

    @Override
    public int getIntervalShootingMaxSize(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return -1;
        }
        return work.getIntervalShootingMaxSize(index);
    }

    @Override
    public String[] getRawUrlsForPlay() {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // An empty pair gives null here, unlike getUrlsForPlay, which returns a one-element array.
        return work.getRawUrlsForPlay(work.getIndex());
    }

    @Override
    public String[] getRawUrlsForPlay(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.getRawUrlsForPlay(index);
    }

    @Override
    public IWork setEuler(Euler euler) {
        // Each edited side resolves its own index. If the local and camera sides sit at different
        // current indexes, each receives the Euler at its own index. Returns this so calls can be
        // chained.
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            int index = works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex();
            works.get(i).setEuler(index, euler);
        }
        return this;
    }

    @Override
    public IWork setEuler(int index, Euler euler) {
        // Applies the caller's index to every edited side, with no force-to-0 substitution.
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setEuler(index, euler);
        }
        return this;
    }

    @Override
    public boolean isEulerEnabled() {
        // Reads only the prioritized side. If the strategy leaves the local side out of edits, a
        // value just set through setEuler reached only the camera side and does not show here
        // while a local side exists.
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isEulerEnabled(work.getIndex());
    }

    @Override
    public boolean isEulerEnabled(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isEulerEnabled(index);
    }

    @Override
    public boolean needLogo() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // Uses the same force-to-0 rule as the other logo and filter getters.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.needLogo(index);
    }

    @Override
    public boolean needLogo(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.needLogo(index);
    }

    @Override
    public boolean isLogoEnabled() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // Uses the same force-to-0 rule as needLogo.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.isLogoEnabled(index);
    }

    @Override
    public boolean isLogoEnabled(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isLogoEnabled(index);
    }

    @Override
    public IWork setLogoEnabled(boolean isLogoEnabled) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            // Uses the same per-side index resolution as setEuler.
            int index = works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex();
            works.get(i).setLogoEnabled(index, isLogoEnabled);
        }
        return this;
    }

    @Override
    public IWork setLogoEnabled(int index, boolean isLogoEnabled) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            // Applies the caller's index to every edited side.
            works.get(i).setLogoEnabled(index, isLogoEnabled);
        }
        return this;
    }

    @Override
    public LutFilter getLutFilter() {
        Work work = getWorkByPriority();
        if (work == null) {
            // An empty pair returns the shared original-filter instance rather than null.
            return LutFilterOriginal.getInstance();
        }
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.getLutFilter(index);
    }

    @Override
    public LutFilter getLutFilter(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return LutFilterOriginal.getInstance();
        }
        return work.getLutFilter(index);
    }

    @Override
    public IWork setLutFilter(LutFilter lutFilter) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            // The same filter object goes to every edited side; this class makes no copy.
            int index = works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex();
            works.get(i).setLutFilter(index, lutFilter);
        }
        return this;
    }

    @Override
    public IWork setLutFilter(int index, LutFilter lutFilter) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setLutFilter(index, lutFilter);
        }
        return this;
    }

    @Override
    public StyleFilter getStyleFilter() {
        Work work = getWorkByPriority();
        if (work == null) {
            // An empty pair returns the shared original style instance rather than null.
            return StyleFilterOriginal.getInstance();
        }
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.getStyleFilter(index);
    }

    @Override
    public StyleFilter getStyleFilter(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return StyleFilterOriginal.getInstance();
        }
        return work.getStyleFilter(index);
    }

    @Override
    public IWork setStyleFilter(StyleFilter styleFilter) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            // Uses the same per-side index resolution as setLutFilter.
            int index = works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex();
            works.get(i).setStyleFilter(index, styleFilter);
        }
        return this;
    }

    @Override
    public IWork setStyleFilter(int index, StyleFilter styleFilter) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setStyleFilter(index, styleFilter);
        }
        return this;
    }

    @Override
    public float getStyleFilterIntensity() {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        // An empty pair reports an intensity of 0.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.getStyleFilterIntensity(index);
    }

    @Override
    public float getStyleFilterIntensity(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getStyleFilterIntensity(index);
    }

    @Override
    public IWork setStyleFilterIntensity(float intensity) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            // Each edited side stores the intensity at its own resolved index.
            int index = works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex();
            works.get(i).setStyleFilterIntensity(index, intensity);
        }
        return this;
    }

    @Override
    public IWork setStyleFilterIntensity(int index, float intensity) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setStyleFilterIntensity(index, intensity);
        }
        return this;
    }

    @Override
    public int getBeautyFilterLevel() {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        // An empty pair reports level 0.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.getBeautyFilterLevel(index);
    }

    @Override
    public int getBeautyFilterLevel(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getBeautyFilterLevel(index);
    }

    @Override
    public IWork setBeautyFilterLevel(int level) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            // Each edited side stores the level at its own resolved index.
            int index = works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex();
            works.get(i).setBeautyFilterLevel(index, level);
        }
        return this;
    }

    @Override
    public IWork setBeautyFilterLevel(int index, int level) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setBeautyFilterLevel(index, level);
        }
        return this;
    }

    @Override
    public boolean isAntiShakeEnabled() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // Applies the force-to-0 rule, unlike getStabilizingType below.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.isAntiShakeEnabled(index);
    }

    @Override
    public boolean isAntiShakeEnabled(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isAntiShakeEnabled(index);
    }

    @Override
    public int getStabType() {
        Work work = getWorkByPriority();
        if (work == null) {
            // An empty pair reports -1.
            return -1;
        }
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.getStabType(index);
    }

    @Override
    public int getStabType(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return -1;
        }
        return work.getStabType(index);
    }

    @Override
    public IWork setStabType(int stabType) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            // Each edited side stores the type at its own resolved index.
            int index = works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex();
            works.get(i).setStabType(index, stabType);
        }
        return this;
    }

    @Override
    public IWork setStabType(int index, int stabType) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setStabType(index, stabType);
        }
        return this;
    }

    @Override
    public ClipRenderInfo.StabilizingType getStabilizingType() {
        Work work = getWorkByPriority();
        if (work == null) {
            return ClipRenderInfo.StabilizingType.NO;
        }
        // Uses the current index without force-to-0, unlike getStabType above. An empty pair
        // reports NO.
        int index = work.getIndex();
        return work.getStabilizingType(index);
    }

    @Override
    public ClipRenderInfo.StabilizingType getStabilizingType(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return ClipRenderInfo.StabilizingType.NO;
        }
        return work.getStabilizingType(index);
    }

    @Override
    public boolean isRemovePurpleBoundary() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // Uses the force-to-0 rule and returns false for an empty pair.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.isRemovePurpleBoundary(index);
    }

    @Override
    public boolean isRemovePurpleBoundary(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isRemovePurpleBoundary(index);
    }

    @Override
    public IWork setRemovePurpleBoundary(boolean isRemovePurpleBoundary) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            // Each edited side stores the flag at its own resolved index.
            int index = works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex();
            works.get(i).setRemovePurpleBoundary(index, isRemovePurpleBoundary);
        }
        return this;
    }

    @Override
    public IWork setRemovePurpleBoundary(int index, boolean isRemovePurpleBoundary) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setRemovePurpleBoundary(index, isRemovePurpleBoundary);
        }
        return this;
    }

    @Override
    public int getBitrate() {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        // The bitrate, size and rotation getters through getRotateDegree use the current index
        // unchanged and return 0 for an empty pair.
        return work.getBitrate(work.getIndex());
    }

    @Override
    public int getBitrate(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getBitrate(index);
    }

    @Override
    public int getWidthOrigin() {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getWidthOrigin(work.getIndex());
    }

    @Override
    public int getWidthOrigin(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getWidthOrigin(index);
    }

    @Override
    public int getHeightOrigin() {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getHeightOrigin(work.getIndex());
    }

    @Override
    public int getHeightOrigin(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getHeightOrigin(index);
    }

    @Override
    public int getWidth() {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getWidth(work.getIndex());
    }

    @Override
    public int getWidth(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getWidth(index);
    }

    @Override
    public int getHeight() {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getHeight(work.getIndex());
    }

    @Override
    public int getHeight(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getHeight(index);
    }

    @Override
    public int getRotateDegree() {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getRotateDegree(work.getIndex());
    }

    @Override
    public int getRotateDegree(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getRotateDegree(index);
    }

    @Override
    public boolean isStabilizedInCamera() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // Uses the current index unchanged, and false for an empty pair.
        return work.isStabilizedInCamera(work.getIndex());
    }

    @Override
    public boolean isStabilizedInCamera(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isStabilizedInCamera(index);
    }

    @Override
    public int getFovType() {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        // Uses the force-to-0 rule, and 0 for an empty pair.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.getFovType(index);
    }

    @Override
    public int getFovType(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getFovType(index);
    }

    @Override
    public String getSerial() {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // Uses the current index unchanged, and null for an empty pair.
        return work.getSerial(work.getIndex());
    }

    @Override
    public String getSerial(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.getSerial(index);
    }

    @Override
    public IWork setSerial(String serialNumber) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            // Each edited side stores the serial at its own resolved index.
            int index = works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex();
            works.get(i).setSerial(index, serialNumber);
        }
        return this;
    }

    @Override
    public IWork setSerial(int index, String serialNumber) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setSerial(index, serialNumber);
        }
        return this;
    }

    @Override
    public Gps getGps() {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // Uses the current index unchanged, and null for an empty pair.
        return work.getGps(work.getIndex());
    }

    @Override
    public Gps getGps(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.getGps(index);
    }

    @Override
    public IWork setGps(Location location) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            // The same Location object goes to every edited side at that side's resolved index.
            int index = works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex();
            works.get(i).setGps(index, location);
        }
        return this;
    }

    @Override
    public IWork setGps(int index, Location location) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setGps(index, location);
        }
        return this;
    }

    @Override
    public boolean hasOffset() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // Uses the current index unchanged, and false for an empty pair.
        return work.hasOffset(work.getIndex());
    }

    @Override
    public boolean hasOffset(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.hasOffset(index);
    }

    @Override
    public String getOffset() {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // Uses the current index unchanged, and null for an empty pair.
        return work.getOffset(work.getIndex());
    }

    @Override
    public String getOffset(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.getOffset(index);
    }

    @Override
    public String getMediaOffset() {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // Uses the current index unchanged, and null for an empty pair.
        return work.getMediaOffset(work.getIndex());
    }

    @Override
    public String getMediaOffset(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.getMediaOffset(index);
    }

    @Override
    public IWork setMediaOffset(String mediaOffset) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            // Each edited side stores the offset at its own resolved index.
            int index = works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex();
            works.get(i).setMediaOffset(index, mediaOffset);
        }
        return this;
    }

    @Override
    public IWork setMediaOffset(int index, String mediaOffset) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setMediaOffset(index, mediaOffset);
        }
        return this;
    }

    @Override
    public String getOriginalOffset() {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // Uses the current index unchanged, and null for an empty pair.
        return work.getOriginalOffset(work.getIndex());
    }

    @Override
    public String getOriginalOffset(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.getOriginalOffset(index);
    }

    @Override
    public IWork setOriginalOffset(String originalOffset) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            // Each edited side stores the offset at its own resolved index.
            int index = works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex();
            works.get(i).setOriginalOffset(index, originalOffset);
        }
        return this;
    }

    @Override
    public IWork setOriginalOffset(int index, String originalOffset) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setOriginalOffset(index, originalOffset);
        }
        return this;
    }

    @Override
    public ArrayList<AssetConstants.OffsetConvertState> getOffsetConvertStates() {
        Work work = getWorkByPriority();
        if (work == null) {
            // An empty pair returns a new empty list on each call, so adding to it affects nothing
            // else.
            return new ArrayList<>();
        }
        return work.getOffsetConvertStates(work.getIndex());
    }

    @Override
    public ArrayList<AssetConstants.OffsetConvertState> getOffsetConvertStates(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return new ArrayList<>();
        }
        return work.getOffsetConvertStates(index);
    }

    @Override
    public IWork setOffsetConvertStates(List<AssetConstants.OffsetConvertState> offsetConvertStates) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            // The caller's list goes unchanged to every edited side; this class makes no copy.
            int index = works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex();
            works.get(i).setOffsetConvertStates(index, offsetConvertStates);
        }
        return this;
    }

    @Override
    public IWork setOffsetConvertStates(int index, List<AssetConstants.OffsetConvertState> offsetConvertStates) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setOffsetConvertStates(index, offsetConvertStates);
        }
        return this;
    }

    @Override
    public String getCameraType() {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // Uses the current index unchanged, and null for an empty pair.
        return work.getCameraType(work.getIndex());
    }

    @Override
    public String getCameraType(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.getCameraType(index);
    }

    @Override
    public int getCameraLensType() {
        Work work = getWorkByPriority();
        if (work == null) {
            // An empty pair reports -1.
            return -1;
        }
        return work.getCameraLensType(work.getIndex());
    }

    @Override
    public int getCameraLensType(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return -1;
        }
        return work.getCameraLensType(index);
    }

    @Override
    public IWork setIP(String ip) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            // Each edited side stores the address at its own resolved index.
            int index = works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex();
            works.get(i).setIP(index, ip);
        }
        return this;
    }

    @Override
    public IWork setIP(int index, String ip) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setIP(index, ip);
        }
        return this;
    }

    @Override
    public long getCreationTime() {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        // compareTo relies on this. An empty pair reports 0 and so sorts after pairs with positive
        // times.
        return work.getCreationTime(work.getIndex());
    }

    @Override
    public long getCreationTime(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getCreationTime(index);
    }

    @Override
    public WindowCropInfo getWindowCropInfo() {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // Uses the current index unchanged, and null for an empty pair.
        return work.getWindowCropInfo(work.getIndex());
    }

    @Override
    public WindowCropInfo getWindowCropInfo(int defIndex) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // defIndex is passed to the side as the item index, like index elsewhere.
        return work.getWindowCropInfo(defIndex);
    }

    @Override
    public boolean inputGyroBySegment() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // Uses the current index unchanged, and false for an empty pair.
        return work.inputGyroBySegment(work.getIndex());
    }

    @Override
    public boolean inputGyroBySegment(int defIndex) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.inputGyroBySegment(defIndex);
    }

    @Override
    public double getFps() {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        // Uses the current index unchanged, and 0 for an empty pair.
        return work.getFps(work.getIndex());
    }

    @Override
    public double getFps(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getFps(index);
    }

    @Override
    public boolean isFps(double fps) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // The side does the comparison with the given rate. An empty pair returns false without
        // comparing.
        return work.isFps(work.getIndex(), fps);
    }

    @Override
    public boolean isFps(int index, double fps) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.isFps(index, fps);
    }

    @Override
    public long getDurationInS() {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        // The duration getters use the current index unchanged and return 0 for an empty pair.
        return work.getDurationInS(work.getIndex());
    }

    @Override
    public long getDurationInS(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getDurationInS(index);
    }

    @Override
    public long getDurationInMs() {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getDurationInMs(work.getIndex());
    }

    @Override
    public long getDurationInMs(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getDurationInMs(index);
    }

    @Override
    public long getExtraDurationInMs() {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        // Uses the current index unchanged, and 0 for an empty pair.
        return work.getExtraDurationInMs(work.getIndex());
    }

    @Override
    public long getExtraDurationInMs(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return 0;
        }
        return work.getExtraDurationInMs(index);
    }

    @Override
    public boolean hasAudio() {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        // Uses the current index unchanged, and false for an empty pair.
        return work.hasAudio(work.getIndex());
    }

    @Override
    public boolean hasAudio(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return false;
        }
        return work.hasAudio(index);
    }

    @Override
    public String getFwVersion() {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // Uses the current index unchanged, and null for an empty pair.
        return work.getFwVersion(work.getIndex());
    }

    @Override
    public String getFwVersion(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        return work.getFwVersion(index);
    }

    @Override
    public IWork setFwVersion(String fwVersion) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            // Each edited side stores the version at its own resolved index.
            int index = works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex();
            works.get(i).setFwVersion(index, fwVersion);
        }
        return this;
    }

    @Override
    public IWork setFwVersion(int index, String fwVersion) {
        List<Work> works = getWorksForModify();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setFwVersion(index, fwVersion);
        }
        return this;
    }

    @Override
    public AssetInfo getAssetInfo() {
        Work work = getWorkByPriority();
        if (work == null) {
            // An empty pair gets a new AssetInfo on each call, which keeps the @NonNull promise on
            // the indexed form.
            return new AssetInfo();
        }
        return work.getAssetInfo(work.getIndex());
    }

    @NonNull
    @Override
    public AssetInfo getAssetInfo(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return new AssetInfo();
        }
        return work.getAssetInfo(index);
    }

    @Nullable
    @Override
    public ExtraInfoAsset copyExtraMetaData() {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // Uses the force-to-0 rule. An empty pair gives null, as the @Nullable marking allows.
        int index = work.isForceIndexTo0() ? 0 : work.getIndex();
        return work.copyExtraMetaData(index);
    }

    @Nullable
    @Override
    public ExtraInfoAsset copyExtraMetaData(int index) {
        Work work = getWorkByPriority();
        if (work == null) {
            return null;
        }
        // Passes the caller's index unchanged, and returns null for an empty pair.
        return work.copyExtraMetaData(index);
    }
}
