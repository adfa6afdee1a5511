/*
 * Wraps a work together with the settings chosen for viewing it. Facts such as name, size, serial
 * and rotation are read from the work on every call, while the render options are copied from the
 * work once in the constructor and then changed only here. File type, rotation, screen ratio,
 * constraint and stab type each return a value set on the params when there is one, else derive it
 * from the view mode, the anti-shake mode or the work. The stabilizer goes through
 * createStabilizer, loadStabilizer and cancelStabilizer, and a flag records whether it is usable.
 */
package com.melsatra.insta360.frameworks.ui.player;

import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.gyro.BMGSingleGyroStabilizer;
import com.melsatra.arvbmg.render.gyro.BMGStabilizer;
import com.melsatra.graphicpath.render.source.AssetInfo;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.antishake.AntiShakeMode;
import com.melsatra.insta360.frameworks.model.listener.ILoadStabilizerListener;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.model.work.reference.IWorkReferenceReleasable;
import com.melsatra.insta360.frameworks.ui.player.listener.IOptimizationRunnable;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What video and image params share: the work they describe, its stabilizer, the view and the
 * render options set on it. Work facts are read from the work; settings are kept here.
 */
public abstract class SimpleStabilizerParams extends SimpleBgmWatermarkParams implements Cloneable {

    /**
     * Source of every work fact below; it is null only after the no-argument constructor, where
     * isValid is false and the work-reading getters must not be called.
     */
    protected IWork mWork;

    // stabilizer
    protected boolean mIsUseStabilizerCache;
    protected File mStabilizerCacheFile;
    /**
     * True only after loadStabilizer ended with a non-null stabilizer; createStabilizer clears it,
     * and cancelStabilizer leaves a loaded stabilizer in place.
     */
    protected boolean mIsStabilizerLoaded;
    protected BMGStabilizer mStabilizer;
    /**
     * Integer.MIN_VALUE means not set; getStabType then derives the type from mAntiShakeMode.
     */
    protected int mStabType = Integer.MIN_VALUE;

    // view and render options
    protected String mOffset;
    protected AntiShakeMode mAntiShakeMode = AntiShakeMode.DEFAULT;
    protected boolean mIsLogoEnabled;
    protected LutFilter mLutFilter;
    protected StyleFilter mStyleFilter;
    protected float mStyleFilterIntensity;
    protected int mBeautyFilterLevel;
    protected boolean mIsWaterProofOn;
    protected ViewMode mViewMode;
    protected List<ViewMode> mViewModeList;
    protected int[] mScreenRatio;
    protected Constraint mConstraint;
    protected FileType mFileType;
    protected float mBlendAngleRad = -1f;
    protected boolean mColorAdjustEnabled;
    protected boolean mDynamicStitch;
    protected boolean mImageFusion;
    protected IOptimizationRunnable mOptimizationRunnable;
    /**
     * Boxed so that null can mean not set; isRotateEnabled then falls back to the work's rotation.
     */
    protected Boolean mRotateEnabled;
    protected boolean mRotateScreenRatioEnabled = true;
    /**
     * Releasables registered on this params; addReference skips duplicates, and clone gives the
     * copy a new empty list.
     */
    protected List<IWorkReferenceReleasable> mReferenceList = new ArrayList<>();

    /**
     * Leaves mWork null, and every work-reading getter dereferences it, so a work has to be set
     * before they are called.
     */
    protected SimpleStabilizerParams() {
    }

    /**
     * Seeds the options from the work once; later setters change only these fields, not the work.
     * Example: a work with anti-shake enabled starts at AntiShakeMode.DEFAULT, one without it at
     * NONE.
     */
    protected SimpleStabilizerParams(IWork work) {
        mWork = work;
        mOffset = work.getOffset();
        mIsLogoEnabled = work.isLogoEnabled();
        mLutFilter = work.getLutFilter();
        mStyleFilter = work.getStyleFilter();
        mStyleFilterIntensity = work.getStyleFilterIntensity();
        mBeautyFilterLevel = work.getBeautyFilterLevel();
        mAntiShakeMode = work.isAntiShakeEnabled() ? AntiShakeMode.DEFAULT : AntiShakeMode.NONE;
    }

    // the work's facts

    public boolean isValid() {
        // Checks for a work first, so it returns false without calling into a null work.
        return mWork != null && mWork.isValid();
    }

    public String getName() {
        return mWork.getName();
    }

    public String getIdenticalKey() {
        return mWork.getIdenticalKey();
    }

    public String getSerial() {
        return mWork.getSerial();
    }

    public String getCameraType() {
        return mWork.getCameraType();
    }

    public long getCreationTime() {
        return mWork.getCreationTime();
    }

    public String getUrlForParse() {
        return mWork.getUrlForParse();
    }

    public FileType getFileType() {
        // An explicit type wins; setting null goes back to the work's own type.
        return mFileType != null ? mFileType : mWork.getFileType();
    }

    public void setFileType(FileType fileType) {
        mFileType = fileType;
    }

    public AssetInfo getAssetInfo() {
        return mWork.getAssetInfo();
    }

    public int getWidth() {
        return mWork.getWidth();
    }

    public int getHeight() {
        return mWork.getHeight();
    }

    /** As set, else whether the work is rotated at all. */
    public boolean isRotateEnabled() {
        // Example: with nothing set, a work at 90 degrees gives true and one at 0 gives false;
        // setRotateEnabled(false) overrides either.
        return mRotateEnabled != null ? mRotateEnabled : mWork.getRotateDegree() != 0;
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        mRotateEnabled = rotateEnabled;
    }

    public boolean isRotateScreenRatioEnabled() {
        return mRotateScreenRatioEnabled;
    }

    public void setRotateScreenRatioEnabled(boolean enabled) {
        mRotateScreenRatioEnabled = enabled;
    }

    public int getRotateDegree() {
        return mWork.getRotateDegree();
    }

    public boolean isInstaMedia() {
        return mWork.isInstaMedia();
    }

    public boolean isWideAngle() {
        return mWork.isWideAngle();
    }

    public boolean hasThumbnail() {
        return mWork.hasThumbnail();
    }

    public boolean hasGyroList() {
        return mWork.hasGyroList();
    }

    public boolean loadExtraData() {
        return mWork.loadExtraData();
    }

    public byte[] loadThumbnail() {
        return mWork.loadThumbnail();
    }

    public String getMediaOffset() {
        return mWork.getMediaOffset();
    }

    public void addReference(IWorkReferenceReleasable releasable) {
        // contains uses equals, so a releasable equal to one already listed is not added a second
        // time.
        if (!mReferenceList.contains(releasable)) {
            mReferenceList.add(releasable);
        }
    }

    public void removeReference(IWorkReferenceReleasable releasable) {
        // Removes one matching entry; an entry that isn't listed is ignored.
        mReferenceList.remove(releasable);
    }

    // view

    public ViewMode getViewMode() {
        return mViewMode;
    }

    public void setViewMode(ViewMode viewMode) {
        mViewMode = viewMode;
    }

    public List<ViewMode> getSupportViewModeList() {
        return mViewModeList;
    }

    public void setSupportViewModeList(List<ViewMode> viewModeList) {
        mViewModeList = viewModeList;
    }

    /** The set ratio, else the view mode's, else the work's own size. */
    public int[] getScreenRatio() {
        if (mScreenRatio != null) {
            // The stored array itself is returned, so a caller that changes it changes what later
            // calls return.
            return mScreenRatio;
        }
        if (mViewMode != null) {
            return mViewMode.getScreenRatio();
        }
        // Example: with no ratio and no view mode, a 5760x2880 work gives {5760, 2880}, as a new
        // array on each call.
        return new int[]{getWidth(), getHeight()};
    }

    public void setScreenRatio(int[] screenRatio) {
        mScreenRatio = screenRatio;
    }

    public Constraint getConstraint() {
        if (mConstraint != null) {
            return mConstraint;
        }
        // Null when neither a constraint nor a view mode has been set.
        return mViewMode == null ? null : mViewMode.getConstraint();
    }

    public void setConstraint(Constraint constraint) {
        mConstraint = constraint;
    }

    // offsets and stabilizer

    public String getOffsetForPlay() {
        return mOffset;
    }

    public void setOffsetForPlay(String offset) {
        mOffset = offset;
    }

    public AntiShakeMode getAntiShakeMode() {
        return mAntiShakeMode;
    }

    /** -1 for no stabilization, else the mode's ordinal less one. */
    public int getStabType(AntiShakeMode antiShakeMode) {
        // Example: a mode with ordinal 0 gives -1 and one with ordinal 2 gives 1.
        return antiShakeMode == null ? -1 : antiShakeMode.ordinal() - 1;
    }

    /** The type set on the params, else the one the anti-shake mode gives. */
    public int getStabType() {
        // Example: after setStabType(3) this returns 3 whatever the anti-shake mode is; setting
        // Integer.MIN_VALUE returns it to the derived type.
        return mStabType != Integer.MIN_VALUE ? mStabType : getStabType(mAntiShakeMode);
    }

    public void setStabType(int stabType) {
        mStabType = stabType;
    }

    public ClipRenderInfo.StabilizingType getStabilizingType() {
        return mWork.getStabilizingType();
    }

    public BMGStabilizer getStabilizer() {
        return mStabilizer;
    }

    public BMGSingleGyroStabilizer getSingleStabilizer() {
        return mWork.getSingleStabilizer();
    }

    public boolean isStabilizerLoaded() {
        return mIsStabilizerLoaded;
    }

    /** A sequence stabilizer when gyro comes by segment, else the single-frame one. */
    public void createStabilizer(boolean bySegment) {
        // Replaces any earlier stabilizer and clears the loaded flag, so loadStabilizer must run
        // before the new stabilizer counts as loaded.
        mStabilizer = bySegment ? mWork.getSequenceStabilizer(false, null) : mWork.getSingleStabilizer();
        mIsStabilizerLoaded = false;
    }

    public boolean loadStabilizer(ILoadStabilizerListener listener) {
        // When createStabilizer has not been called, the single-frame stabilizer is used.
        if (mStabilizer == null) {
            createStabilizer(false);
        }
        // Loading here is only a null check, done in one step, so the listener gets a single
        // report of 1 of 1 on success and nothing on failure.
        mIsStabilizerLoaded = mStabilizer != null;
        if (listener != null && mIsStabilizerLoaded) {
            listener.onStabilizerLoadProgress(1, 1);
        }
        return mIsStabilizerLoaded;
    }

    public void cancelStabilizer() {
        // Only a stabilizer that never finished loading is dropped; a loaded one is kept.
        if (!mIsStabilizerLoaded) {
            mStabilizer = null;
        }
    }

    public void updateStabilizer(int stabType) {
        // Stored first, so getStabType reports the new type even when no stabilizer exists yet.
        mStabType = stabType;
        if (mStabilizer != null) {
            mStabilizer.updateStabType(stabType);
        }
    }

    public void updateStabilizerByFovAndDistanceIfNeeded() {
        // Passes straight to the work; the params' own stabilizer field is not touched.
        mWork.adjustStabilizerByFovAndDistance();
    }

    public IOptimizationRunnable getOptimizationRunnable() {
        return mOptimizationRunnable;
    }

    public void setOptimizationRunnable(IOptimizationRunnable optimizationRunnable) {
        mOptimizationRunnable = optimizationRunnable;
    }

    // render options

    public float getBlendAngleRad() {
        return mBlendAngleRad;
    }

    public void setBlendAngleRad(float blendAngleRad) {
        mBlendAngleRad = blendAngleRad;
    }

    public boolean isLogoEnabled() {
        return mIsLogoEnabled;
    }

    public void setLogoEnabled(boolean logoEnabled) {
        mIsLogoEnabled = logoEnabled;
    }

    public boolean isWaterProofOn() {
        return mIsWaterProofOn;
    }

    public LutFilter getLutFilter() {
        return mLutFilter;
    }

    public void setLutFilter(LutFilter lutFilter) {
        mLutFilter = lutFilter;
    }

    public StyleFilter getStyleFilter() {
        return mStyleFilter;
    }

    public void setStyleFilter(StyleFilter styleFilter) {
        mStyleFilter = styleFilter;
    }

    public float getStyleFilterIntensity() {
        return mStyleFilterIntensity;
    }

    public void setStyleFilterIntensity(float intensity) {
        mStyleFilterIntensity = intensity;
    }

    public int getBeautyFilterLevel() {
        return mBeautyFilterLevel;
    }

    public void setBeautyFilterLevel(int level) {
        mBeautyFilterLevel = level;
    }

    public boolean isColorAdjustEnabled() {
        return mColorAdjustEnabled;
    }

    public void setColorAdjustEnabled(boolean enabled) {
        mColorAdjustEnabled = enabled;
    }

    public boolean isDynamicStitch() {
        return mDynamicStitch;
    }

    public void setDynamicStitch(boolean dynamicStitch) {
        mDynamicStitch = dynamicStitch;
    }

    public boolean isImageFusion() {
        return mImageFusion;
    }

    public void setImageFusion(boolean imageFusion) {
        mImageFusion = imageFusion;
    }

    /** A copy whose lists and arrays are its own; the work and stabilizer stay shared. */
    @Override
    protected SimpleStabilizerParams clone() {
        try {
            // The field-by-field copy also shares the filters, view mode, constraint and
            // optimization runnable with the original.
            SimpleStabilizerParams params = (SimpleStabilizerParams) super.clone();
            params.mScreenRatio = mScreenRatio == null ? null : mScreenRatio.clone();
            params.mViewModeList = mViewModeList == null ? null : new ArrayList<>(mViewModeList);
            // The copy starts with no references instead of sharing the original's list, so adding
            // or removing on one leaves the other unchanged.
            params.mReferenceList = new ArrayList<>();
            return params;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw this.
            throw new AssertionError(e);
        }
    }
}
