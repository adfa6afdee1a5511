package com.melsatra.insta360.editor.single.player.base.viewPageListView

import android.location.Location

import com.melsatra.arvbmg.previewer.ClipRenderInfo
import com.melsatra.arvbmg.render.gyro.BMGSequenceStabilizer
import com.melsatra.arvbmg.render.gyro.BMGSingleGyroStabilizer
import com.melsatra.graphicpath.render.source.AssetInfo
import com.melsatra.graphicpath.render.source.ExtraInfoAsset
import com.melsatra.insbase.nativeref.NativeBuffer
import com.melsatra.insta360.frameworks.asset.AssetConstants
import com.melsatra.insta360.frameworks.asset.Euler
import com.melsatra.insta360.frameworks.asset.Gps
import com.melsatra.insta360.frameworks.asset.WindowCropInfo
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.gps.GpsData
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter

import java.util.ArrayList

/**
 * IWork is listed without constructor parentheses, so it is an interface, and the class declares
 * no constructor parameters or properties. Every instance is therefore interchangeable with any
 * other, and since equals and hashCode are not overridden, equality falls back to identity from
 * Any.
 */
class FakeWork: IWork {
    /**
     * Both isStabilizedInCamera overloads throw before returning, so a caller branching on the
     * Boolean reaches neither branch; the exception propagates to it instead.
     */
    override fun isStabilizedInCamera(): Boolean {
        TODO("not implemented")
    }

    override fun isStabilizedInCamera(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun getExtraDurationInMs(): Long {
        TODO("not implemented")
    }

    override fun getExtraDurationInMs(index: Int): Long {
        TODO("not implemented")
    }

    /**
     * This overrides the Comparable contract that IWork carries, so any sort or sorted collection
     * that compares a FakeWork against another element throws NotImplementedError at that
     * comparison instead of ordering it.
     */
    override fun compareTo(other: IWork): Int {
        TODO("not implemented")
    }

    /**
     * isValid throws rather than answering false, so code filtering works by validity cannot use a
     * result here to skip the instance.
     */
    override fun isValid(): Boolean {
        TODO("not implemented")
    }

    /**
     * No String key is ever produced, so a map or cache keyed by this value could not hold an
     * entry for an instance.
     */
    override fun getSerializedKey(): String {
        TODO("not implemented")
    }

    override fun containLocalWork(): Boolean {
        TODO("not implemented")
    }

    override fun containCameraWork(): Boolean {
        TODO("not implemented")
    }

    /**
     * Both wrapped-work getters declare a non-null IWork, yet neither returns this or any other
     * object, because the throw comes first.
     */
    override fun getWrappedLocalWork(): IWork {
        TODO("not implemented")
    }

    override fun getWrappedCameraWork(): IWork {
        TODO("not implemented")
    }

    override fun getTotalSize(): Long {
        TODO("not implemented")
    }

    /**
     * The three ForDelete getters return Array<out String>, a covariant type a caller can only
     * read from; none hands back even an empty array.
     */
    override fun getUrlsForDelete(): Array<out String> {
        TODO("not implemented")
    }

    override fun getLrvUrlsForDelete(): Array<out String> {
        TODO("not implemented")
    }

    override fun getRawUrlsForDelete(): Array<out String> {
        TODO("not implemented")
    }

    /**
     * setRawUrls accepts a nullable array but never looks at it. Null, empty and non-empty input
     * all reach the same throw, and nothing is kept for getRawUrls to return later.
     */
    override fun setRawUrls(urls: Array<out String>?) {
        TODO("not implemented")
    }

    override fun getRawUrls(): Array<out String> {
        TODO("not implemented")
    }

    override fun getUrls(): Array<out String> {
        TODO("not implemented")
    }

    /**
     * There is no field linking getIndex and setIndex: setIndex stores nothing and getIndex reads
     * nothing.
     */
    override fun getIndex(): Int {
        TODO("not implemented")
    }

    override fun setIndex(index: Int) {
        TODO("not implemented")
    }

    /**
     * getCount gives no bound, and the index overloads throughout the class accept any Int,
     * negative or past the end, without a range check, since each body throws before the argument
     * is read.
     */
    override fun getCount(): Int {
        TODO("not implemented")
    }

    /**
     * No loaded flag is kept between calls, so loadExtraData never changes what isExtraDataLoaded
     * would report; neither member touches any state.
     */
    override fun isExtraDataLoaded(): Boolean {
        TODO("not implemented")
    }

    override fun isExtraDataLoaded(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun loadExtraData(): Boolean {
        TODO("not implemented")
    }

    override fun loadExtraData(index: Int): Boolean {
        TODO("not implemented")
    }

    /**
     * The load methods declare non-null ByteArray returns, yet callers get neither an empty array
     * nor null: every one of them, indexed or not, throws.
     */
    override fun loadThumbnail(): ByteArray {
        TODO("not implemented")
    }

    override fun loadThumbnail(index: Int): ByteArray {
        TODO("not implemented")
    }

    override fun loadThumbnailExt(): ByteArray {
        TODO("not implemented")
    }

    override fun loadThumbnailExt(index: Int): ByteArray {
        TODO("not implemented")
    }

    override fun loadTimeLapse(): ByteArray {
        TODO("not implemented")
    }

    override fun loadTimeLapse(index: Int): ByteArray {
        TODO("not implemented")
    }

    override fun loadExposure(): ByteArray {
        TODO("not implemented")
    }

    override fun loadExposure(index: Int): ByteArray {
        TODO("not implemented")
    }

    override fun loadGps(): ByteArray {
        TODO("not implemented")
    }

    override fun loadGps(index: Int): ByteArray {
        TODO("not implemented")
    }

    override fun loadAAA(): ByteArray {
        TODO("not implemented")
    }

    override fun loadAAA(index: Int): ByteArray {
        TODO("not implemented")
    }

    override fun loadAnchor(): ByteArray {
        TODO("not implemented")
    }

    override fun loadAnchor(index: Int): ByteArray {
        TODO("not implemented")
    }

    /**
     * Both getSequenceStabilizer overloads leave the NativeBuffer argument untouched. No native
     * memory is read, written or released here, so the buffer stays wholly the caller's to manage,
     * and loadBySegment changes nothing.
     */
    override fun getSequenceStabilizer(
        loadBySegment: Boolean,
        nativeBuffer: NativeBuffer?
    ): BMGSequenceStabilizer {
        TODO("not implemented")
    }

    override fun getSequenceStabilizer(
        index: Int,
        loadBySegment: Boolean,
        nativeBuffer: NativeBuffer?
    ): BMGSequenceStabilizer {
        TODO("not implemented")
    }

    /**
     * No BMGSingleGyroStabilizer is created, and nothing in this class allocates native or Java
     * resources that would need releasing.
     */
    override fun getSingleStabilizer(): BMGSingleGyroStabilizer {
        TODO("not implemented")
    }

    override fun getSingleStabilizer(index: Int): BMGSingleGyroStabilizer {
        TODO("not implemented")
    }

    override fun adjustStabilizerByFovAndDistance(): Boolean {
        TODO("not implemented")
    }

    override fun adjustStabilizerByFovAndDistance(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun getFirstFrameTimeStamp(): Long {
        TODO("not implemented")
    }

    override fun getFirstFrameTimeStamp(index: Int): Long {
        TODO("not implemented")
    }

    override fun getFirstGpsTimeStamp(): Long {
        TODO("not implemented")
    }

    override fun getFirstGpsTimeStamp(index: Int): Long {
        TODO("not implemented")
    }

    /**
     * The MutableList of GpsData passed in is neither read nor changed, so the caller's list keeps
     * its exact contents after the call throws.
     */
    override fun getFirstGpsTimeStampFormatted(gpsDataList: MutableList<GpsData>?): Long {
        TODO("not implemented")
    }

    override fun getFirstGpsTimeStampFormatted(index: Int, gpsDataList: MutableList<GpsData>?): Long {
        TODO("not implemented")
    }

    override fun getGyroDelayTime(): Double {
        TODO("not implemented")
    }

    override fun getGyroDelayTime(index: Int): Double {
        TODO("not implemented")
    }

    override fun getIdenticalKey(): String {
        TODO("not implemented")
    }

    override fun getIdenticalKey(index: Int): String {
        TODO("not implemented")
    }

    /**
     * Neither save overload writes anything. With no fields there is nothing to persist, so
     * nothing is left partly written when the error surfaces.
     */
    override fun save() {
        TODO("not implemented")
    }

    override fun save(index: Int) {
        TODO("not implemented")
    }

    override fun getName(): String {
        TODO("not implemented")
    }

    override fun getName(index: Int): String {
        TODO("not implemented")
    }

    override fun getUrlForParse(): String {
        TODO("not implemented")
    }

    override fun getUrlForParse(index: Int): String {
        TODO("not implemented")
    }

    override fun getUrlsForPlay(): Array<out String> {
        TODO("not implemented")
    }

    override fun getUrlsForPlay(index: Int): Array<out String> {
        TODO("not implemented")
    }

    override fun getLrvUrlsForPlay(): Array<out String> {
        TODO("not implemented")
    }

    override fun getLrvUrlsForPlay(index: Int): Array<out String> {
        TODO("not implemented")
    }

    override fun getRawUrlsForPlay(): Array<out String> {
        TODO("not implemented")
    }

    override fun getRawUrlsForPlay(index: Int): Array<out String> {
        TODO("not implemented")
    }

    /**
     * The media-kind predicates from isVideo down to isTimeShift are independent of one another.
     * None calls getFileType or another predicate, and none returns a value.
     */
    override fun isVideo(): Boolean {
        TODO("not implemented")
    }

    override fun isVideo(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun isPhoto(): Boolean {
        TODO("not implemented")
    }

    override fun isPhoto(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun isMJpeg(): Boolean {
        TODO("not implemented")
    }

    override fun isMJpeg(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun isInstaMedia(): Boolean {
        TODO("not implemented")
    }

    override fun isInstaMedia(index: Int): Boolean {
        TODO("not implemented")
    }

    /**
     * A non-null FileType is declared, but no constant or default value is chosen before the
     * throw.
     */
    override fun getFileType(): FileType {
        TODO("not implemented")
    }

    override fun getFileType(index: Int): FileType {
        TODO("not implemented")
    }

    override fun isRaw(): Boolean {
        TODO("not implemented")
    }

    override fun isRaw(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun isLog(): Boolean {
        TODO("not implemented")
    }

    override fun isLog(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun isWideAngle(): Boolean {
        TODO("not implemented")
    }

    override fun isWideAngle(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun isHDRPhoto(): Boolean {
        TODO("not implemented")
    }

    override fun isHDRPhoto(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun isHDRVideo(): Boolean {
        TODO("not implemented")
    }

    override fun isHDRVideo(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun isIntervalShooting(): Boolean {
        TODO("not implemented")
    }

    override fun isIntervalShooting(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun isTimeLapse(): Boolean {
        TODO("not implemented")
    }

    override fun isTimeLapse(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun isStaticTimeLapse(): Boolean {
        TODO("not implemented")
    }

    override fun isStaticTimeLapse(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun isSlowMo(): Boolean {
        TODO("not implemented")
    }

    override fun isSlowMo(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun isBulletTime(): Boolean {
        TODO("not implemented")
    }

    override fun isBulletTime(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun isDualStream(): Boolean {
        TODO("not implemented")
    }

    override fun isDualStream(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun isBurst(): Boolean {
        TODO("not implemented")
    }

    override fun isBurst(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun isSuperNight(): Boolean {
        TODO("not implemented")
    }

    override fun isSuperNight(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun isTimeShift(): Boolean {
        TODO("not implemented")
    }

    override fun isTimeShift(index: Int): Boolean {
        TODO("not implemented")
    }

    /**
     * The has checks share no state with the matching load methods, so a caller that checks first
     * and loads second gets the error from the check.
     */
    override fun hasThumbnail(): Boolean {
        TODO("not implemented")
    }

    override fun hasThumbnail(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun hasThumbnailExt(): Boolean {
        TODO("not implemented")
    }

    override fun hasThumbnailExt(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun hasGyroList(): Boolean {
        TODO("not implemented")
    }

    override fun hasGyroList(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun hasTimeLapseList(): Boolean {
        TODO("not implemented")
    }

    override fun hasTimeLapseList(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun hasExposureList(): Boolean {
        TODO("not implemented")
    }

    override fun hasExposureList(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun hasGpsList(): Boolean {
        TODO("not implemented")
    }

    override fun hasGpsList(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun hasAAAList(): Boolean {
        TODO("not implemented")
    }

    override fun hasAAAList(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun hasAnchorList(): Boolean {
        TODO("not implemented")
    }

    override fun hasAnchorList(index: Int): Boolean {
        TODO("not implemented")
    }

    /**
     * The EXIF and XMP getters accept a nullable key, but no key, null or otherwise, is looked up,
     * and the call fails at once.
     */
    override fun getExifMetadata(key: String?): String {
        TODO("not implemented")
    }

    override fun getExifMetadata(index: Int, key: String?): String {
        TODO("not implemented")
    }

    override fun getXmpMetadata(key: String?): String {
        TODO("not implemented")
    }

    override fun getXmpMetadata(index: Int, key: String?): String {
        TODO("not implemented")
    }

    override fun getIntervalShootingMaxSize(): Int {
        TODO("not implemented")
    }

    override fun getIntervalShootingMaxSize(index: Int): Int {
        TODO("not implemented")
    }

    /**
     * Setters in this class return IWork, a shape that allows chains such as
     * setEuler(e).setLogoEnabled(true). With this class the first setter in such a chain throws,
     * so the later ones never run.
     */
    override fun setEuler(euler: Euler?): IWork {
        TODO("not implemented")
    }

    override fun setEuler(index: Int, euler: Euler?): IWork {
        TODO("not implemented")
    }

    override fun isEulerEnabled(): Boolean {
        TODO("not implemented")
    }

    override fun isEulerEnabled(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun needLogo(): Boolean {
        TODO("not implemented")
    }

    override fun needLogo(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun isLogoEnabled(): Boolean {
        TODO("not implemented")
    }

    override fun isLogoEnabled(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun setLogoEnabled(enabled: Boolean): IWork {
        TODO("not implemented")
    }

    override fun setLogoEnabled(index: Int, enabled: Boolean): IWork {
        TODO("not implemented")
    }

    override fun getStyleFilter(): StyleFilter {
        TODO("not implemented")
    }

    override fun getStyleFilter(index: Int): StyleFilter {
        TODO("not implemented")
    }

    override fun setStyleFilter(styleFilter: StyleFilter?): IWork {
        TODO("not implemented")
    }

    override fun setStyleFilter(index: Int, styleFilter: StyleFilter?): IWork {
        TODO("not implemented")
    }

    /**
     * Intensity is taken and returned as a Float with no range clamp; a value such as 0.5f or a
     * negative one is never checked or stored.
     */
    override fun getStyleFilterIntensity(): Float {
        TODO("not implemented")
    }

    override fun getStyleFilterIntensity(index: Int): Float {
        TODO("not implemented")
    }

    override fun setStyleFilterIntensity(intensity: Float): IWork {
        TODO("not implemented")
    }

    override fun setStyleFilterIntensity(index: Int, intensity: Float): IWork {
        TODO("not implemented")
    }

    override fun getBeautyFilterLevel(): Int {
        TODO("not implemented")
    }

    override fun getBeautyFilterLevel(index: Int): Int {
        TODO("not implemented")
    }

    override fun setBeautyFilterLevel(beautifyFilterLevel: Int): IWork {
        TODO("not implemented")
    }

    override fun setBeautyFilterLevel(index: Int, beautifyFilterLevel: Int): IWork {
        TODO("not implemented")
    }

    override fun isAntiShakeEnabled(): Boolean {
        TODO("not implemented")
    }

    override fun isAntiShakeEnabled(index: Int): Boolean {
        TODO("not implemented")
    }

    /**
     * Along with copyExtraMetaData(), this pair declares a nullable return type,
     * ClipRenderInfo.StabilizingType?, yet it returns neither null nor a value.
     */
    override fun getStabilizingType(): ClipRenderInfo.StabilizingType? {
        TODO("not implemented")
    }

    override fun getStabilizingType(index: Int): ClipRenderInfo.StabilizingType? {
        TODO("not implemented")
    }

    /**
     * setStabType and getStabType share no field, so an Int written through one is never visible
     * through the other, and getStabilizingType is not derived from it.
     */
    override fun setStabType(stabType: Int): IWork {
        TODO("not implemented")
    }

    override fun setStabType(index: Int, stabType: Int): IWork {
        TODO("not implemented")
    }

    override fun getStabType(): Int {
        TODO("not implemented")
    }

    override fun getStabType(index: Int): Int {
        TODO("not implemented")
    }

    override fun isRemovePurpleBoundary(): Boolean {
        TODO("not implemented")
    }

    override fun isRemovePurpleBoundary(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun setRemovePurpleBoundary(enabled: Boolean): IWork {
        TODO("not implemented")
    }

    override fun setRemovePurpleBoundary(index: Int, enabled: Boolean): IWork {
        TODO("not implemented")
    }

    override fun getBitrate(): Int {
        TODO("not implemented")
    }

    override fun getBitrate(index: Int): Int {
        TODO("not implemented")
    }

    override fun getWidthOrigin(): Int {
        TODO("not implemented")
    }

    override fun getWidthOrigin(index: Int): Int {
        TODO("not implemented")
    }

    override fun getHeightOrigin(): Int {
        TODO("not implemented")
    }

    override fun getHeightOrigin(index: Int): Int {
        TODO("not implemented")
    }

    /**
     * Width and height come in two pairs, origin and plain, each with an index overload. None is
     * computed from another, and getRotateDegree is not applied, so no width and height swap for a
     * 90-degree rotation happens here.
     */
    override fun getWidth(): Int {
        TODO("not implemented")
    }

    override fun getWidth(index: Int): Int {
        TODO("not implemented")
    }

    override fun getHeight(): Int {
        TODO("not implemented")
    }

    override fun getHeight(index: Int): Int {
        TODO("not implemented")
    }

    override fun getRotateDegree(): Int {
        TODO("not implemented")
    }

    override fun getRotateDegree(index: Int): Int {
        TODO("not implemented")
    }

    override fun getFovType(): Int {
        TODO("not implemented")
    }

    override fun getFovType(index: Int): Int {
        TODO("not implemented")
    }

    override fun getSerial(): String {
        TODO("not implemented")
    }

    override fun getSerial(index: Int): String {
        TODO("not implemented")
    }

    override fun setSerial(serial: String?): IWork {
        TODO("not implemented")
    }

    override fun setSerial(index: Int, serial: String?): IWork {
        TODO("not implemented")
    }

    /**
     * getGps declares Gps while setGps takes an android.location.Location. No conversion from
     * Location to Gps takes place, and the Location passed in is not retained.
     */
    override fun getGps(): Gps {
        TODO("not implemented")
    }

    override fun getGps(index: Int): Gps {
        TODO("not implemented")
    }

    override fun setGps(location: Location?): IWork {
        TODO("not implemented")
    }

    override fun setGps(index: Int, location: Location?): IWork {
        TODO("not implemented")
    }

    override fun hasOffset(): Boolean {
        TODO("not implemented")
    }

    override fun hasOffset(index: Int): Boolean {
        TODO("not implemented")
    }

    override fun getOffset(): String {
        TODO("not implemented")
    }

    override fun getOffset(index: Int): String {
        TODO("not implemented")
    }

    override fun getMediaOffset(): String {
        TODO("not implemented")
    }

    override fun getMediaOffset(index: Int): String {
        TODO("not implemented")
    }

    override fun setMediaOffset(offset: String?): IWork {
        TODO("not implemented")
    }

    override fun setMediaOffset(index: Int, offset: String?): IWork {
        TODO("not implemented")
    }

    override fun getOriginalOffset(): String {
        TODO("not implemented")
    }

    override fun getOriginalOffset(index: Int): String {
        TODO("not implemented")
    }

    override fun setOriginalOffset(offset: String?): IWork {
        TODO("not implemented")
    }

    override fun setOriginalOffset(index: Int, offset: String?): IWork {
        TODO("not implemented")
    }

    /**
     * The getter promises a java.util.ArrayList while the setter accepts any MutableList, and no
     * copy is made between them, so a list passed in is neither stored nor altered.
     */
    override fun getOffsetConvertStates(): ArrayList<AssetConstants.OffsetConvertState> {
        TODO("not implemented")
    }

    override fun getOffsetConvertStates(index: Int): ArrayList<AssetConstants.OffsetConvertState> {
        TODO("not implemented")
    }

    override fun setOffsetConvertStates(offsetConvertStates: MutableList<AssetConstants.OffsetConvertState>?): IWork {
        TODO("not implemented")
    }

    override fun setOffsetConvertStates(
        index: Int,
        offsetConvertStates: MutableList<AssetConstants.OffsetConvertState>?
    ): IWork {
        TODO("not implemented")
    }

    override fun getCameraType(): String {
        TODO("not implemented")
    }

    override fun getCameraType(index: Int): String {
        TODO("not implemented")
    }

    override fun getCameraLensType(): Int {
        TODO("not implemented")
    }

    override fun getCameraLensType(index: Int): Int {
        TODO("not implemented")
    }

    override fun setIP(ip: String?): IWork {
        TODO("not implemented")
    }

    override fun setIP(index: Int, ip: String?): IWork {
        TODO("not implemented")
    }

    override fun getFwVersion(): String {
        TODO("not implemented")
    }

    override fun getFwVersion(index: Int): String {
        TODO("not implemented")
    }

    override fun setFwVersion(firmwareVersionName: String?): IWork {
        TODO("not implemented")
    }

    override fun setFwVersion(index: Int, firmwareVersionName: String?): IWork {
        TODO("not implemented")
    }

    override fun getCreationTime(): Long {
        TODO("not implemented")
    }

    override fun getCreationTime(index: Int): Long {
        TODO("not implemented")
    }

    override fun getLutFilter(): LutFilter {
        TODO("not implemented")
    }

    override fun getLutFilter(index: Int): LutFilter {
        TODO("not implemented")
    }

    override fun setLutFilter(lutFilter: LutFilter?): IWork {
        TODO("not implemented")
    }

    override fun setLutFilter(index: Int, lutFilter: LutFilter?): IWork {
        TODO("not implemented")
    }

    override fun getWindowCropInfo(): WindowCropInfo {
        TODO("not implemented")
    }

    override fun getWindowCropInfo(index: Int): WindowCropInfo {
        TODO("not implemented")
    }

    override fun inputGyroBySegment(): Boolean {
        TODO("not implemented")
    }

    override fun inputGyroBySegment(index: Int): Boolean {
        TODO("not implemented")
    }

    /**
     * isFps never compares its argument with getFps, so a Double such as 29.97 is not tested,
     * exactly or approximately.
     */
    override fun getFps(): Double {
        TODO("not implemented")
    }

    override fun getFps(index: Int): Double {
        TODO("not implemented")
    }

    override fun isFps(fps: Double): Boolean {
        TODO("not implemented")
    }

    override fun isFps(index: Int, fps: Double): Boolean {
        TODO("not implemented")
    }

    /**
     * The seconds and milliseconds durations are not derived from each other; no division by 1000
     * or rounding happens here.
     */
    override fun getDurationInS(): Long {
        TODO("not implemented")
    }

    override fun getDurationInS(index: Int): Long {
        TODO("not implemented")
    }

    override fun getDurationInMs(): Long {
        TODO("not implemented")
    }


    override fun getDurationInMs(index: Int): Long {
        TODO("not implemented")
    }

    override fun hasAudio(): Boolean {
        TODO("not implemented")
    }

    override fun hasAudio(index: Int): Boolean {
        TODO("not implemented")
    }

    /**
     * No AssetInfo is assembled from the width, fps or duration getters above; each getter in the
     * class stands alone.
     */
    override fun getAssetInfo(): AssetInfo {
        TODO("not implemented")
    }

    override fun getAssetInfo(index: Int): AssetInfo {
        TODO("not implemented")
    }

    /**
     * This overload declares ExtraInfoAsset? while the indexed one declares a non-null
     * ExtraInfoAsset. Neither returns anything, so a caller's null check after the call is never
     * reached.
     */
    override fun copyExtraMetaData(): ExtraInfoAsset? {
        TODO("not implemented")
    }

    override fun copyExtraMetaData(index: Int): ExtraInfoAsset {
        TODO("not implemented")
    }

    /**
     * The extra info and extra frame position and size getters take an extraFrameType Int that is
     * not validated. Any value, including a negative one, reaches the same throw as the index
     * argument does.
     */
    override fun getExtraInfoPos(): Long {
        TODO("not implemented")
    }

    override fun getExtraInfoPos(index: Int): Long {
        TODO("not implemented")
    }

    override fun getExtraFramePos(extraFrameType: Int): Long {
        TODO("not implemented")
    }

    override fun getExtraFramePos(index: Int, extraFrameType: Int): Long {
        TODO("not implemented")
    }

    override fun getExtraInfoSize(): Long {
        TODO("not implemented")
    }

    override fun getExtraInfoSize(index: Int): Long {
        TODO("not implemented")
    }

    override fun getExtraFrameSize(extraFrameType: Int): Long {
        TODO("not implemented")
    }

    override fun getExtraFrameSize(index: Int, extraFrameType: Int): Long {
        TODO("not implemented")
    }
}
