/*
 * Wraps an IWork so that stabilization mode and beauty, style and LUT filter settings are read
 * from and written to per-work extra metadata instead of the wrapped work. Every other call is
 * passed straight through to the wrapped work. The metadata lives in two optional holders: an
 * ExtraInfoAsset, parsed once at construction and persisted by save(), and a LocalExtraInfo whose
 * string fields are set directly. Getters read the asset first and then let LocalExtraInfo
 * overwrite the value when present, while the style and LUT setters write to the asset alone when
 * it exists and fall back to LocalExtraInfo otherwise. The identical key mixes these overridden
 * values with pass-through properties.
 */
package com.melsatra.insta360.editor.model

import android.location.Location

import com.melsatra.arvbmg.previewer.ClipRenderInfo
import com.melsatra.arvbmg.render.gyro.BMGSequenceStabilizer
import com.melsatra.arvbmg.render.gyro.BMGSingleGyroStabilizer
import com.melsatra.graphicpath.render.source.AssetInfo
import com.melsatra.graphicpath.render.source.ExtraInfoAsset
import com.melsatra.insbase.nativeref.NativeBuffer
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.frameworks.asset.AssetConstants
import com.melsatra.insta360.frameworks.asset.AssetUtils
import com.melsatra.insta360.frameworks.asset.Euler
import com.melsatra.insta360.frameworks.asset.Gps
import com.melsatra.insta360.frameworks.asset.WindowCropInfo
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.gps.GpsData
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal
import com.melsatra.insta360.frameworks.util.FilterUtils
import com.melsatra.insta360.frameworks.util.StabUtils

import java.util.Arrays

/**
 * Either holder may be null. With both null, getStabType returns -1, the beauty and style getters
 * hand their empty default string to FilterUtils, and the override setters change nothing but
 * still return this for chaining.
 */
class IWorkWrapper(val iWork: IWork, private val extraInfoAsset: ExtraInfoAsset?, internal val localExtraInfo: LocalExtraInfo?) : IWork {

    /**
     * Log
     */
    private val mPrefixLog = PrefixLog(true, PrefixLog.PrefixEnum.PROJECT, "IWorkWrapper")

    init {
        // parse extra info
        if (null != extraInfoAsset) {
            // Parsing happens here, once, before any getter can run, so the AssetUtils accessors
            // used below always work on an asset that has already been parsed.
            extraInfoAsset.parse()
        }
    }

    /**
     * Derives the stab type from the gyro mode stored in the asset. StabUtils maps it together
     * with the camera type, file type and bullet-time flag of the current index. LocalExtraInfo
     * plays no part in stabilization, so a wrapper with only a LocalExtraInfo always reports -1.
     */
    override fun getStabType(): Int {
        if (extraInfoAsset == null) {
            return -1
        } else {
            // getIndex() comes from the wrapped work and picks which item supplies camera type,
            // file type and bullet-time flag; setIndex() further down changes it.
            return StabUtils.getStabTypeByGyroMode(getCameraType(getIndex()), getFileType(getIndex()), isBulletTime(getIndex()), AssetUtils.getVideoGyroMode(extraInfoAsset))
        }
    }

    override fun setStabType(stabType: Int): IWork {
        if (extraInfoAsset == null) {
            return this
        } else {
            // Inverse of the mapping in getStabType. It uses the same camera type, file type and
            // bullet-time inputs for the current index, so both directions are keyed on the same
            // item.
            val gyroModeByStabType = StabUtils.getGyroModeByStabType(getCameraType(getIndex()), getFileType(getIndex()), isBulletTime(getIndex()), stabType)
            // a negative gyro mode means the stab type has no mapping for this work
            if (gyroModeByStabType >= 0) {
                AssetUtils.setVideoGyroMode(extraInfoAsset, gyroModeByStabType)
            }
            // Returns this whether or not the gyro mode was written, so the return value does not
            // tell the caller if anything changed.
            return this
        }
    }

    /**
     * Resolves the beauty level from a stored string. The asset's value is read first and then
     * replaced by LocalExtraInfo's value when that holder exists, so LocalExtraInfo wins if both
     * are present. FilterUtils then turns the chosen string into the integer level.
     */
    override fun getBeautyFilterLevel(): Int {
        var beautifyFilterLevel = ""
        if (extraInfoAsset != null) {
            beautifyFilterLevel = AssetUtils.getBeautifyFilter(extraInfoAsset)
            mPrefixLog.d("getBeautyFilterLevel extraInfoAsset $beautifyFilterLevel")
        }
        if (localExtraInfo != null) {
            beautifyFilterLevel = localExtraInfo.beautyFilter
            mPrefixLog.d("getBeautyFilterLevel localExtraInfo $beautifyFilterLevel")
        }
        return FilterUtils.getBeautyFilterLevelFromValue(beautifyFilterLevel)
    }

    override fun setBeautyFilterLevel(beautifyFilterLevel: Int): IWork {
        // The level is encoded to the stored string form once, and the same string is written to
        // every holder that exists.
        val beautyFilterValue = FilterUtils.getBeautyFilterValueFromLevel(beautifyFilterLevel)
        if (extraInfoAsset != null) {
            mPrefixLog.d("setBeautyFilterLevel extraInfoAsset $beautyFilterValue")
            AssetUtils.setBeautifyFilter(extraInfoAsset, beautyFilterValue)
        }
        // Unlike the style and LUT setters, this one does not return after the asset write, so
        // with both holders present both receive the new beauty value.
        if (localExtraInfo != null) {
            mPrefixLog.d("setBeautyFilterLevel localExtraInfo $beautyFilterValue")
            localExtraInfo.beautyFilter = beautyFilterValue
        }
        return this
    }

    /**
     * Uses the same precedence as the beauty getter: LocalExtraInfo's string overrides the
     * asset's. The stored string encodes both the filter and its intensity (see setStyleFilter),
     * and this method decodes only the filter part.
     */
    override fun getStyleFilter(): StyleFilter {
        var styleFilterValue = ""
        if (extraInfoAsset != null) {
            styleFilterValue = AssetUtils.getFilter(extraInfoAsset)
            mPrefixLog.d("getStyleFilter extraInfoAsset $styleFilterValue")
        }
        if (localExtraInfo != null) {
            styleFilterValue = localExtraInfo.styleFilter
            mPrefixLog.d("getStyleFilter localExtraInfo $styleFilterValue")
        }
        return FilterUtils.getStyleFilterFromValue(styleFilterValue)
    }

    /**
     * Rebuilds the combined string from the new filter and the intensity currently stored, so
     * changing the filter keeps the existing intensity. A null filter is stored as
     * StyleFilterOriginal.
     */
    override fun setStyleFilter(styleFilter: StyleFilter?): IWork {
        // getStyleFilterIntensity() reads the holders before anything is written here, so it
        // returns the intensity saved with the previous filter.
        val styleFilterValue = FilterUtils.getStyleFilterValueFromFilterAndIntensity(styleFilter
                ?: StyleFilterOriginal.getInstance(), getStyleFilterIntensity())
        // Writes only to the asset when it exists and returns at once. LocalExtraInfo is updated
        // only when the wrapper has no asset.
        if (extraInfoAsset != null) {
            mPrefixLog.d("setStyleFilter extraInfoAsset " + styleFilter)
            AssetUtils.setFilter(extraInfoAsset, styleFilterValue)
            return this
        }

        if (localExtraInfo != null) {
            mPrefixLog.d("setStyleFilter localExtraInfo " + styleFilter)
            localExtraInfo.styleFilter = styleFilterValue
            return this
        }

        return this
    }

    /**
     * Reads the same stored string as getStyleFilter, with the same LocalExtraInfo-over-asset
     * precedence, and decodes only the intensity part.
     */
    override fun getStyleFilterIntensity(): Float {
        var styleFilterValue: String = ""
        if (extraInfoAsset != null) {
            styleFilterValue = AssetUtils.getFilter(extraInfoAsset)
            mPrefixLog.d("getStyleFilter extraInfoAsset $styleFilterValue")
        }
        if (localExtraInfo != null) {
            styleFilterValue = localExtraInfo.styleFilter
            mPrefixLog.d("getStyleFilter localExtraInfo $styleFilterValue")
        }
        return FilterUtils.getStyleFilterIntensityFromValue(styleFilterValue)
    }

    /**
     * Mirror of setStyleFilter: it keeps the current filter and replaces only the intensity. For
     * example, if filter F is stored at intensity 1.0, calling this with 0.5 stores F at 0.5.
     */
    override fun setStyleFilterIntensity(intensity: Float): IWork {
        // The styleFilter property resolves to this wrapper's getStyleFilter(), so the filter
        // comes from the holders and not from the wrapped work.
        val styleFilterValue = FilterUtils.getStyleFilterValueFromFilterAndIntensity(styleFilter, intensity)
        // Follows the same single-target rule as setStyleFilter: the asset when present, otherwise
        // LocalExtraInfo.
        if (extraInfoAsset != null) {
            mPrefixLog.d("setStyleFilter extraInfoAsset $styleFilterValue")
            AssetUtils.setFilter(extraInfoAsset, styleFilterValue)
            return this
        }

        if (localExtraInfo != null) {
            mPrefixLog.d("setStyleFilter localExtraInfo $styleFilterValue")
            localExtraInfo.styleFilter = styleFilterValue
            return this
        }

        return this
    }

    /**
     * LUT filters apply only to works that the wrapped work reports as both video and log. Any
     * other work gets LutFilterOriginal, whatever the holders contain. For log video the
     * precedence matches the other getters, with LocalExtraInfo overriding the asset.
     */
    override fun getLutFilter(): LutFilter {
        if (isVideo && isLog) {
            var lutFilterValue = ""
            if (extraInfoAsset != null) {
                lutFilterValue = AssetUtils.getLutFilter(extraInfoAsset)
                mPrefixLog.d("getLutFilter extraInfoAsset $lutFilterValue")
            }
            if (localExtraInfo != null) {
                lutFilterValue = localExtraInfo.lutFilter
                mPrefixLog.d("getLutFilter localExtraInfo $lutFilterValue")
            }
            return FilterUtils.getLutFilterFromValue(lutFilterValue)
        } else {
            // This branch never touches the holders, so a LUT value stored for a non-log work is
            // ignored here.
            return LutFilterOriginal.getInstance()
        }
    }

    /**
     * For a work that is not log video, the call is a no-op that still returns this.
     */
    override fun setLutFilter(lutFilter: LutFilter): IWork {
        if (isVideo && isLog) {
            // Only the filter's name is stored; getLutFilter turns that string back into a filter
            // through FilterUtils.
            val lutFilterValue = lutFilter.filterName
            if (extraInfoAsset != null) {
                mPrefixLog.d("setLutFilter extraInfoAsset $lutFilterValue")
                AssetUtils.setLutFilter(extraInfoAsset, lutFilterValue)
                return this
            }

            // LocalExtraInfo receives the name only when there is no asset, which is the same rule
            // the style setters follow.
            if (localExtraInfo != null) {
                mPrefixLog.d("setLutFilter localExtraInfo $lutFilterValue")
                localExtraInfo.lutFilter = lutFilterValue
                return this
            }

            return this
        } else {
            return this
        }
    }

    /**
     * Returns the wrapper's own asset reference rather than building a new object. Edits made
     * through the returned value show up in this wrapper's getters and are written by save().
     * Returns null when the wrapper has no asset.
     */
    override fun copyExtraMetaData(): ExtraInfoAsset? {
        return extraInfoAsset
    }

    /**
     * Gives access to the LocalExtraInfo holder; save() does not touch it.
     */
    fun getLocalExtraInfo(): LocalExtraInfo? {
        return localExtraInfo
    }

    /**
     * Persists only the asset and does nothing when there is none. LocalExtraInfo and the wrapped
     * work are left as they are; the indexed save(p0) further down goes to the wrapped work
     * instead.
     */
    override fun save() {
        if (extraInfoAsset != null) {
            extraInfoAsset.save()
        }
    }

    /**
     * Orders works newest first, because a larger creation time compares as smaller. For example,
     * with this at 200 and the other at 100, the result is -1, so this sorts before the other.
     * Equal times give 0. Both creation times come from the wrapped works.
     */
    override fun compareTo(work: IWork): Int {
        return if (creationTime > work.creationTime) -1 else if (creationTime == work.creationTime) 0 else 1
    }

    /**
     * Builds a key from URLs, logo settings, purple-boundary flag, stab type, Euler flag, offsets,
     * size and every filter setting, with parts appended back to back. Stab type, LUT and style
     * filter names, intensity and beauty level go through this wrapper's overrides. Editing them
     * through the holders therefore changes the key, even when the wrapped work is unchanged.
     */
    override fun getIdenticalKey(): String {
        // The logo id is appended only when the logo is enabled; otherwise an empty string takes
        // its place, so toggling the logo changes the key in two spots.
        return StringBuilder().append(Arrays.toString(urls)).append(isLogoEnabled).append(if (isLogoEnabled) getCurrentLogoId() else "").append(isRemovePurpleBoundary).append(stabType).append(isEulerEnabled).append(offset).append(originalOffset)
                .append(height).append(width).append(lutFilter.filterName).append(styleFilter.filterName).append(styleFilterIntensity).append(beautyFilterLevel).toString()
    }

    /**
     * Reads the logo id from the Editor singleton's dependency at call time. The key therefore
     * reflects whichever logo is current when it is built, not one stored with the work.
     */
    private fun getCurrentLogoId(): String {
        return Editor.getInstance().dependency.currentLogoId
    }


    /**
     * Every member from here to the end forwards to the wrapped work with the same arguments and
     * returns its result unchanged. None of them consults extraInfoAsset or localExtraInfo.
     */
    override fun adjustStabilizerByFovAndDistance(): Boolean {
        return iWork.adjustStabilizerByFovAndDistance()
    }

    override fun adjustStabilizerByFovAndDistance(p0: Int): Boolean {
        return iWork.adjustStabilizerByFovAndDistance(p0)
    }

    override fun containCameraWork(): Boolean {
        return iWork.containCameraWork()
    }

    override fun containLocalWork(): Boolean {
        return iWork.containLocalWork()
    }

    /**
     * Unlike the unindexed copyExtraMetaData(), which returns this wrapper's own asset, this
     * overload asks the wrapped work.
     */
    override fun copyExtraMetaData(p0: Int): ExtraInfoAsset? {
        return iWork.copyExtraMetaData(p0)
    }

    override fun getAssetInfo(): AssetInfo? {
        return iWork.getAssetInfo()
    }

    override fun getAssetInfo(p0: Int): AssetInfo? {
        return iWork.getAssetInfo(p0)
    }

    /**
     * Indexed overloads such as this one bypass the holders. For the same item, their values can
     * differ from what the unindexed overrides above return.
     */
    override fun getBeautyFilterLevel(p0: Int): Int {
        return iWork.getBeautyFilterLevel(p0)
    }

    override fun getBitrate(): Int {
        return iWork.getBitrate()
    }

    override fun getBitrate(p0: Int): Int {
        return iWork.getBitrate(p0)
    }

    override fun getCameraLensType(): Int {
        return iWork.getCameraLensType()
    }

    override fun getCameraLensType(p0: Int): Int {
        return iWork.getCameraLensType(p0)
    }

    override fun getCameraType(): String? {
        return iWork.getCameraType()
    }

    override fun getCameraType(p0: Int): String? {
        return iWork.getCameraType(p0)
    }

    override fun getCount(): Int {
        return iWork.getCount()
    }

    override fun getCreationTime(): Long {
        return iWork.getCreationTime()
    }

    /**
     * The unindexed creation time is the value compareTo uses for ordering.
     */
    override fun getCreationTime(p0: Int): Long {
        return iWork.getCreationTime(p0)
    }

    override fun getDurationInMs(): Long {
        return iWork.getDurationInMs()
    }

    override fun getDurationInMs(p0: Int): Long {
        return iWork.getDurationInMs(p0)
    }

    override fun getDurationInS(): Long {
        return iWork.getDurationInS()
    }

    override fun getDurationInS(p0: Int): Long {
        return iWork.getDurationInS(p0)
    }

    override fun getExifMetadata(p0: Int, p1: String?): String? {
        return iWork.getExifMetadata(p0, p1)
    }

    override fun getExifMetadata(p0: String?): String? {
        return iWork.getExifMetadata(p0)
    }

    override fun getExtraDurationInMs(): Long {
        return iWork.getExtraDurationInMs()
    }

    override fun getExtraDurationInMs(p0: Int): Long {
        return iWork.getExtraDurationInMs(p0)
    }

    override fun getExtraFramePos(p0: Int): Long {
        return iWork.getExtraFramePos(p0)
    }

    override fun getExtraFramePos(p0: Int, p1: Int): Long {
        return iWork.getExtraFramePos(p0, p1)
    }

    override fun getExtraFrameSize(p0: Int): Long {
        return iWork.getExtraFrameSize(p0)
    }

    override fun getExtraFrameSize(p0: Int, p1: Int): Long {
        return iWork.getExtraFrameSize(p0, p1)
    }

    override fun getExtraInfoPos(): Long {
        return iWork.getExtraInfoPos()
    }

    override fun getExtraInfoPos(p0: Int): Long {
        return iWork.getExtraInfoPos(p0)
    }

    override fun getExtraInfoSize(): Long {
        return iWork.getExtraInfoSize()
    }

    override fun getExtraInfoSize(p0: Int): Long {
        return iWork.getExtraInfoSize(p0)
    }

    override fun getFileType(): FileType? {
        return iWork.getFileType()
    }

    override fun getFileType(p0: Int): FileType? {
        return iWork.getFileType(p0)
    }

    override fun getFirstFrameTimeStamp(): Long {
        return iWork.getFirstFrameTimeStamp()
    }

    override fun getFirstFrameTimeStamp(p0: Int): Long {
        return iWork.getFirstFrameTimeStamp(p0)
    }

    override fun getFirstGpsTimeStamp(): Long {
        return iWork.getFirstGpsTimeStamp()
    }

    override fun getFirstGpsTimeStamp(p0: Int): Long {
        return iWork.getFirstGpsTimeStamp(p0)
    }

    override fun getFirstGpsTimeStampFormatted(p0: Int, p1: MutableList<GpsData>?): Long {
        return iWork.getFirstGpsTimeStampFormatted(p0, p1)
    }

    override fun getFirstGpsTimeStampFormatted(p0: MutableList<GpsData>?): Long {
        return iWork.getFirstGpsTimeStampFormatted(p0)
    }

    override fun getFovType(): Int {
        return iWork.getFovType()
    }

    override fun getFovType(p0: Int): Int {
        return iWork.getFovType(p0)
    }

    override fun getFps(): Double {
        return iWork.getFps()
    }

    override fun getFps(p0: Int): Double {
        return iWork.getFps(p0)
    }

    override fun getFwVersion(): String? {
        return iWork.getFwVersion()
    }

    override fun getFwVersion(p0: Int): String? {
        return iWork.getFwVersion(p0)
    }

    override fun getGps(): Gps? {
        return iWork.getGps()
    }

    override fun getGps(p0: Int): Gps? {
        return iWork.getGps(p0)
    }

    override fun getGyroDelayTime(): Double {
        return iWork.getGyroDelayTime()
    }

    override fun getGyroDelayTime(p0: Int): Double {
        return iWork.getGyroDelayTime(p0)
    }

    /**
     * Height and width from the wrapped work are part of getIdenticalKey.
     */
    override fun getHeight(): Int {
        return iWork.getHeight()
    }

    override fun getHeight(p0: Int): Int {
        return iWork.getHeight(p0)
    }

    override fun getHeightOrigin(): Int {
        return iWork.getHeightOrigin()
    }

    override fun getHeightOrigin(p0: Int): Int {
        return iWork.getHeightOrigin(p0)
    }

    override fun getIdenticalKey(p0: Int): String? {
        return iWork.getIdenticalKey(p0)
    }

    /**
     * The index reported here is what getStabType() and setStabType() use to choose camera type,
     * file type and bullet-time flag.
     */
    override fun getIndex(): Int {
        return iWork.getIndex()
    }

    override fun getIntervalShootingMaxSize(): Int {
        return iWork.getIntervalShootingMaxSize()
    }

    override fun getIntervalShootingMaxSize(p0: Int): Int {
        return iWork.getIntervalShootingMaxSize(p0)
    }

    override fun getLrvUrlsForDelete(): Array<String>? {
        return iWork.getLrvUrlsForDelete()
    }

    override fun getLrvUrlsForPlay(): Array<String>? {
        return iWork.getLrvUrlsForPlay()
    }

    override fun getLrvUrlsForPlay(p0: Int): Array<String>? {
        return iWork.getLrvUrlsForPlay(p0)
    }

    /**
     * Unlike getLutFilter(), this overload does not apply the video-and-log check inside this
     * wrapper.
     */
    override fun getLutFilter(p0: Int): LutFilter? {
        return iWork.getLutFilter(p0)
    }

    override fun getMediaOffset(): String? {
        return iWork.getMediaOffset()
    }

    override fun getMediaOffset(p0: Int): String? {
        return iWork.getMediaOffset(p0)
    }

    override fun getName(): String? {
        return iWork.getName()
    }

    override fun getName(p0: Int): String? {
        return iWork.getName(p0)
    }

    /**
     * The offset and, further down, the original offset are both appended to the identical key.
     */
    override fun getOffset(): String? {
        return iWork.getOffset()
    }

    override fun getOffset(p0: Int): String? {
        return iWork.getOffset(p0)
    }

    override fun getOffsetConvertStates(): ArrayList<AssetConstants.OffsetConvertState>? {
        return iWork.getOffsetConvertStates()
    }

    override fun getOffsetConvertStates(p0: Int): ArrayList<AssetConstants.OffsetConvertState>? {
        return iWork.getOffsetConvertStates(p0)
    }

    override fun getOriginalOffset(): String? {
        return iWork.getOriginalOffset()
    }

    override fun getOriginalOffset(p0: Int): String? {
        return iWork.getOriginalOffset(p0)
    }

    override fun getRawUrls(): Array<String>? {
        return iWork.getRawUrls()
    }

    override fun getRawUrlsForDelete(): Array<String>? {
        return iWork.getRawUrlsForDelete()
    }

    override fun getRawUrlsForPlay(): Array<String>? {
        return iWork.getRawUrlsForPlay()
    }

    override fun getRawUrlsForPlay(p0: Int): Array<String>? {
        return iWork.getRawUrlsForPlay(p0)
    }

    override fun getRotateDegree(): Int {
        return iWork.getRotateDegree()
    }

    override fun getRotateDegree(p0: Int): Int {
        return iWork.getRotateDegree(p0)
    }

    /**
     * Stabilizer objects come straight from the wrapped work; the gyro mode stored in the asset
     * through setStabType is not applied here.
     */
    override fun getSequenceStabilizer(p0: Int, p1: Boolean, p2: NativeBuffer?): BMGSequenceStabilizer? {
        return iWork.getSequenceStabilizer(p0, p1, p2)
    }

    override fun getSequenceStabilizer(p0: Boolean, p1: NativeBuffer?): BMGSequenceStabilizer? {
        return iWork.getSequenceStabilizer(p0, p1)
    }

    override fun getSerial(): String? {
        return iWork.getSerial()
    }

    override fun getSerial(p0: Int): String? {
        return iWork.getSerial(p0)
    }

    override fun getSerializedKey(): String? {
        return iWork.getSerializedKey()
    }

    override fun getSingleStabilizer(): BMGSingleGyroStabilizer? {
        return iWork.getSingleStabilizer()
    }

    override fun getSingleStabilizer(p0: Int): BMGSingleGyroStabilizer? {
        return iWork.getSingleStabilizer(p0)
    }

    /**
     * The indexed stab type comes from the wrapped work, not from the asset's gyro mode used by
     * getStabType().
     */
    override fun getStabType(p0: Int): Int {
        return iWork.getStabType(p0)
    }

    override fun getStabilizingType(): ClipRenderInfo.StabilizingType? {
        return iWork.getStabilizingType()
    }

    override fun getStabilizingType(p0: Int): ClipRenderInfo.StabilizingType? {
        return iWork.getStabilizingType(p0)
    }

    /**
     * The indexed style getters read from the wrapped work, so they do not see style values
     * written to the holders.
     */
    override fun getStyleFilter(p0: Int): StyleFilter? {
        return iWork.getStyleFilter(p0)
    }

    override fun getStyleFilterIntensity(p0: Int): Float {
        return iWork.getStyleFilterIntensity(p0)
    }

    override fun getTotalSize(): Long {
        return iWork.getTotalSize()
    }

    override fun getUrlForParse(): String? {
        return iWork.getUrlForParse()
    }

    override fun getUrlForParse(p0: Int): String? {
        return iWork.getUrlForParse(p0)
    }

    /**
     * These URLs are rendered with Arrays.toString as the first part of getIdenticalKey.
     */
    override fun getUrls(): Array<String> {
        return iWork.getUrls()
    }

    override fun getUrlsForDelete(): Array<String>? {
        return iWork.getUrlsForDelete()
    }

    override fun getUrlsForPlay(): Array<String>? {
        return iWork.getUrlsForPlay()
    }

    override fun getUrlsForPlay(p0: Int): Array<String>? {
        return iWork.getUrlsForPlay(p0)
    }

    override fun getWidth(): Int {
        return iWork.getWidth()
    }

    override fun getWidth(p0: Int): Int {
        return iWork.getWidth(p0)
    }

    override fun getWidthOrigin(): Int {
        return iWork.getWidthOrigin()
    }

    override fun getWidthOrigin(p0: Int): Int {
        return iWork.getWidthOrigin(p0)
    }

    override fun getWindowCropInfo(): WindowCropInfo? {
        return iWork.getWindowCropInfo()
    }

    override fun getWindowCropInfo(p0: Int): WindowCropInfo? {
        return iWork.getWindowCropInfo(p0)
    }

    override fun getWrappedCameraWork(): IWork? {
        return iWork.getWrappedCameraWork()
    }

    override fun getWrappedLocalWork(): IWork? {
        return iWork.getWrappedLocalWork()
    }

    override fun getXmpMetadata(p0: Int, p1: String?): String? {
        return iWork.getXmpMetadata(p0, p1)
    }

    override fun getXmpMetadata(p0: String?): String? {
        return iWork.getXmpMetadata(p0)
    }

    override fun hasAAAList(): Boolean {
        return iWork.hasAAAList()
    }

    override fun hasAAAList(p0: Int): Boolean {
        return iWork.hasAAAList(p0)
    }

    override fun hasAnchorList(): Boolean {
        return iWork.hasAnchorList()
    }

    override fun hasAnchorList(p0: Int): Boolean {
        return iWork.hasAnchorList(p0)
    }

    override fun hasAudio(): Boolean {
        return iWork.hasAudio()
    }

    override fun hasAudio(p0: Int): Boolean {
        return iWork.hasAudio(p0)
    }

    override fun hasExposureList(): Boolean {
        return iWork.hasExposureList()
    }

    override fun hasExposureList(p0: Int): Boolean {
        return iWork.hasExposureList(p0)
    }

    override fun hasGpsList(): Boolean {
        return iWork.hasGpsList()
    }

    override fun hasGpsList(p0: Int): Boolean {
        return iWork.hasGpsList(p0)
    }

    override fun hasGyroList(): Boolean {
        return iWork.hasGyroList()
    }

    override fun hasGyroList(p0: Int): Boolean {
        return iWork.hasGyroList(p0)
    }

    override fun hasOffset(): Boolean {
        return iWork.hasOffset()
    }

    override fun hasOffset(p0: Int): Boolean {
        return iWork.hasOffset(p0)
    }

    override fun hasThumbnail(): Boolean {
        return iWork.hasThumbnail()
    }

    override fun hasThumbnail(p0: Int): Boolean {
        return iWork.hasThumbnail(p0)
    }

    override fun hasThumbnailExt(): Boolean {
        return iWork.hasThumbnailExt()
    }

    override fun hasThumbnailExt(p0: Int): Boolean {
        return iWork.hasThumbnailExt(p0)
    }

    override fun hasTimeLapseList(): Boolean {
        return iWork.hasTimeLapseList()
    }

    override fun hasTimeLapseList(p0: Int): Boolean {
        return iWork.hasTimeLapseList(p0)
    }

    override fun inputGyroBySegment(): Boolean {
        return iWork.inputGyroBySegment()
    }

    override fun inputGyroBySegment(p0: Int): Boolean {
        return iWork.inputGyroBySegment(p0)
    }

    override fun isAntiShakeEnabled(): Boolean {
        return iWork.isAntiShakeEnabled()
    }

    override fun isAntiShakeEnabled(p0: Int): Boolean {
        return iWork.isAntiShakeEnabled(p0)
    }

    override fun isBulletTime(): Boolean {
        return iWork.isBulletTime()
    }

    /**
     * The indexed bullet-time flag is what getStabType() and setStabType() pass to StabUtils for
     * the current index.
     */
    override fun isBulletTime(p0: Int): Boolean {
        return iWork.isBulletTime(p0)
    }

    override fun isBurst(): Boolean {
        return iWork.isBurst()
    }

    override fun isBurst(p0: Int): Boolean {
        return iWork.isBurst(p0)
    }

    override fun isDualStream(): Boolean {
        return iWork.isDualStream()
    }

    override fun isDualStream(p0: Int): Boolean {
        return iWork.isDualStream(p0)
    }

    /**
     * The Euler flag is one of the pass-through values in the identical key.
     */
    override fun isEulerEnabled(): Boolean {
        return iWork.isEulerEnabled()
    }

    override fun isEulerEnabled(p0: Int): Boolean {
        return iWork.isEulerEnabled(p0)
    }

    override fun isExtraDataLoaded(): Boolean {
        return iWork.isExtraDataLoaded()
    }

    override fun isExtraDataLoaded(p0: Int): Boolean {
        return iWork.isExtraDataLoaded(p0)
    }

    override fun isFps(p0: Double): Boolean {
        return iWork.isFps(p0)
    }

    override fun isFps(p0: Int, p1: Double): Boolean {
        return iWork.isFps(p0, p1)
    }

    override fun isHDRPhoto(): Boolean {
        return iWork.isHDRPhoto()
    }

    override fun isHDRPhoto(p0: Int): Boolean {
        return iWork.isHDRPhoto(p0)
    }

    override fun isHDRVideo(): Boolean {
        return iWork.isHDRVideo()
    }

    override fun isHDRVideo(p0: Int): Boolean {
        return iWork.isHDRVideo(p0)
    }

    override fun isInstaMedia(): Boolean {
        return iWork.isInstaMedia()
    }

    override fun isInstaMedia(p0: Int): Boolean {
        return iWork.isInstaMedia(p0)
    }

    override fun isIntervalShooting(): Boolean {
        return iWork.isIntervalShooting()
    }

    override fun isIntervalShooting(p0: Int): Boolean {
        return iWork.isIntervalShooting(p0)
    }

    /**
     * The unindexed isLog(), together with isVideo(), gates both getLutFilter() and
     * setLutFilter().
     */
    override fun isLog(): Boolean {
        return iWork.isLog()
    }

    override fun isLog(p0: Int): Boolean {
        return iWork.isLog(p0)
    }

    /**
     * This flag decides whether getIdenticalKey includes the current logo id.
     */
    override fun isLogoEnabled(): Boolean {
        return iWork.isLogoEnabled()
    }

    override fun isLogoEnabled(p0: Int): Boolean {
        return iWork.isLogoEnabled(p0)
    }

    override fun isMJpeg(): Boolean {
        return iWork.isMJpeg()
    }

    override fun isMJpeg(p0: Int): Boolean {
        return iWork.isMJpeg(p0)
    }

    override fun isPhoto(): Boolean {
        return iWork.isPhoto()
    }

    override fun isPhoto(p0: Int): Boolean {
        return iWork.isPhoto(p0)
    }

    override fun isRaw(): Boolean {
        return iWork.isRaw()
    }

    override fun isRaw(p0: Int): Boolean {
        return iWork.isRaw(p0)
    }

    /**
     * The purple-boundary flag is appended to the identical key right after the logo parts.
     */
    override fun isRemovePurpleBoundary(): Boolean {
        return iWork.isRemovePurpleBoundary()
    }

    override fun isRemovePurpleBoundary(p0: Int): Boolean {
        return iWork.isRemovePurpleBoundary(p0)
    }

    override fun isSlowMo(): Boolean {
        return iWork.isSlowMo()
    }

    override fun isSlowMo(p0: Int): Boolean {
        return iWork.isSlowMo(p0)
    }

    override fun isStabilizedInCamera(): Boolean {
        return iWork.isStabilizedInCamera()
    }

    override fun isStabilizedInCamera(p0: Int): Boolean {
        return iWork.isStabilizedInCamera(p0)
    }

    override fun isStaticTimeLapse(): Boolean {
        return iWork.isStaticTimeLapse()
    }

    override fun isStaticTimeLapse(p0: Int): Boolean {
        return iWork.isStaticTimeLapse(p0)
    }

    override fun isSuperNight(): Boolean {
        return iWork.isSuperNight()
    }

    override fun isSuperNight(p0: Int): Boolean {
        return iWork.isSuperNight(p0)
    }

    override fun isTimeLapse(): Boolean {
        return iWork.isTimeLapse()
    }

    override fun isTimeLapse(p0: Int): Boolean {
        return iWork.isTimeLapse(p0)
    }

    override fun isTimeShift(): Boolean {
        return iWork.isTimeShift()
    }

    override fun isTimeShift(p0: Int): Boolean {
        return iWork.isTimeShift(p0)
    }

    override fun isValid(): Boolean {
        return iWork.isValid()
    }

    /**
     * Together with isLog(), a false result here makes the LUT override fall back to
     * LutFilterOriginal.
     */
    override fun isVideo(): Boolean {
        return iWork.isVideo()
    }

    override fun isVideo(p0: Int): Boolean {
        return iWork.isVideo(p0)
    }

    override fun isWideAngle(): Boolean {
        return iWork.isWideAngle()
    }

    override fun isWideAngle(p0: Int): Boolean {
        return iWork.isWideAngle(p0)
    }

    override fun loadAAA(): ByteArray? {
        return iWork.loadAAA()
    }

    override fun loadAAA(p0: Int): ByteArray? {
        return iWork.loadAAA(p0)
    }

    override fun loadAnchor(): ByteArray? {
        return iWork.loadAnchor()
    }

    override fun loadAnchor(p0: Int): ByteArray? {
        return iWork.loadAnchor(p0)
    }

    override fun loadExposure(): ByteArray? {
        return iWork.loadExposure()
    }

    override fun loadExposure(p0: Int): ByteArray? {
        return iWork.loadExposure(p0)
    }

    override fun loadExtraData(): Boolean {
        return iWork.loadExtraData()
    }

    override fun loadExtraData(p0: Int): Boolean {
        return iWork.loadExtraData(p0)
    }

    override fun loadGps(): ByteArray? {
        return iWork.loadGps()
    }

    override fun loadGps(p0: Int): ByteArray? {
        return iWork.loadGps(p0)
    }

    override fun loadThumbnail(): ByteArray? {
        return iWork.loadThumbnail()
    }

    override fun loadThumbnail(p0: Int): ByteArray? {
        return iWork.loadThumbnail(p0)
    }

    override fun loadThumbnailExt(): ByteArray? {
        return iWork.loadThumbnailExt()
    }

    override fun loadThumbnailExt(p0: Int): ByteArray? {
        return iWork.loadThumbnailExt(p0)
    }

    override fun loadTimeLapse(): ByteArray? {
        return iWork.loadTimeLapse()
    }

    override fun loadTimeLapse(p0: Int): ByteArray? {
        return iWork.loadTimeLapse(p0)
    }

    override fun needLogo(): Boolean {
        return iWork.needLogo()
    }

    override fun needLogo(p0: Int): Boolean {
        return iWork.needLogo(p0)
    }

    /**
     * Persists through the wrapped work only and never calls the asset's save().
     */
    override fun save(p0: Int) {
        iWork.save(p0)
    }

    /**
     * Indexed setters return the wrapped work's result instead of this wrapper. A chained call
     * after one of them therefore continues on that result, not necessarily on this wrapper.
     */
    override fun setBeautyFilterLevel(p0: Int, p1: Int): IWork? {
        return iWork.setBeautyFilterLevel(p0, p1)
    }

    override fun setEuler(p0: Int, p1: Euler?): IWork? {
        return iWork.setEuler(p0, p1)
    }

    override fun setEuler(p0: Euler?): IWork? {
        return iWork.setEuler(p0)
    }

    override fun setFwVersion(p0: Int, p1: String?): IWork? {
        return iWork.setFwVersion(p0, p1)
    }

    override fun setFwVersion(p0: String?): IWork? {
        return iWork.setFwVersion(p0)
    }

    override fun setGps(p0: Int, p1: Location?): IWork? {
        return iWork.setGps(p0, p1)
    }

    override fun setGps(p0: Location?): IWork? {
        return iWork.setGps(p0)
    }

    override fun setIP(p0: Int, p1: String?): IWork? {
        return iWork.setIP(p0, p1)
    }

    override fun setIP(p0: String?): IWork? {
        return iWork.setIP(p0)
    }

    /**
     * Changing the wrapped work's index changes which item getStabType() and setStabType() look
     * up.
     */
    override fun setIndex(p0: Int) {
        iWork.setIndex(p0)
    }

    override fun setLogoEnabled(p0: Int, p1: Boolean): IWork? {
        return iWork.setLogoEnabled(p0, p1)
    }

    override fun setLogoEnabled(p0: Boolean): IWork? {
        return iWork.setLogoEnabled(p0)
    }

    /**
     * Writes the LUT through the wrapped work, not into the holders, and without this wrapper's
     * video-and-log check.
     */
    override fun setLutFilter(p0: Int, p1: LutFilter?): IWork? {
        return iWork.setLutFilter(p0, p1)
    }

    override fun setMediaOffset(p0: Int, p1: String?): IWork? {
        return iWork.setMediaOffset(p0, p1)
    }

    override fun setMediaOffset(p0: String?): IWork? {
        return iWork.setMediaOffset(p0)
    }

    override fun setOffsetConvertStates(p0: Int, p1: MutableList<AssetConstants.OffsetConvertState>?): IWork? {
        return iWork.setOffsetConvertStates(p0, p1)
    }

    override fun setOffsetConvertStates(p0: MutableList<AssetConstants.OffsetConvertState>?): IWork? {
        return iWork.setOffsetConvertStates(p0)
    }

    override fun setOriginalOffset(p0: Int, p1: String?): IWork? {
        return iWork.setOriginalOffset(p0, p1)
    }

    override fun setOriginalOffset(p0: String?): IWork? {
        return iWork.setOriginalOffset(p0)
    }

    override fun setRawUrls(p0: Array<out String>?) {
        iWork.setRawUrls(p0)
    }

    override fun setRemovePurpleBoundary(p0: Int, p1: Boolean): IWork? {
        return iWork.setRemovePurpleBoundary(p0, p1)
    }

    override fun setRemovePurpleBoundary(p0: Boolean): IWork? {
        return iWork.setRemovePurpleBoundary(p0)
    }

    override fun setSerial(p0: Int, p1: String?): IWork? {
        return iWork.setSerial(p0, p1)
    }

    override fun setSerial(p0: String?): IWork? {
        return iWork.setSerial(p0)
    }

    /**
     * The indexed stab setter leaves the asset's gyro mode untouched, so getStabType() does not
     * reflect this call.
     */
    override fun setStabType(p0: Int, p1: Int): IWork? {
        return iWork.setStabType(p0, p1)
    }

    /**
     * The indexed style setter updates the wrapped work only; getStyleFilter() without an index
     * keeps reading the holders.
     */
    override fun setStyleFilter(p0: Int, p1: StyleFilter?): IWork? {
        return iWork.setStyleFilter(p0, p1)
    }

    /**
     * The indexed intensity setter also bypasses the holders, so the combined string read by
     * getStyleFilterIntensity() stays as it was.
     */
    override fun setStyleFilterIntensity(p0: Int, p1: Float): IWork? {
        return iWork.setStyleFilterIntensity(p0, p1)
    }

}
