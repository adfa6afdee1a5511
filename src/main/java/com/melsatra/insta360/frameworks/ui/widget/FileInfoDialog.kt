/*
 * Shows a full-width dialog pinned to the bottom of the screen that lists a photo's or video's
 * metadata. FileInfo.fromWork or FileInfo.fromAsset first turns an IWork, plus an ImageAsset's
 * EXIF in the second case, into a holder of ready-to-display strings. setInfo then copies each
 * non-empty string into a view of the layout inflated in init. Raw EXIF values are parsed as
 * "numerator/denominator" fractions or integer codes before being labeled.
 */
package com.melsatra.insta360.frameworks.ui.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.melsatra.graphicpath.render.source.ImageAsset
import com.melsatra.insta360.frameworks.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.asset.AssetUtils
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.util.roundTo1DecimalPlaces
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.roundToInt

/**
 * A themeResId of 0 lets Dialog use its default theme for the given context.
 */
class FileInfoDialog(context: Context, themeResId: Int = 0) : Dialog(context, themeResId) {

    /**
     * Inflated once in init and never replaced, so every findViewById in setInfo searches this
     * same tree.
     */
    private val mContentView: View

    init {
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.apply {
            // Clearing the decor padding and background lets the layout's own background reach the
            // screen edges.
            decorView.setPadding(0, 0, 0, 0)
            decorView.background = ColorDrawable(Color.TRANSPARENT)
            // The attributes are edited and then assigned back, because assigning them is what
            // makes the window apply the new size and gravity.
            attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM
            }.also {
                attributes = it
            }
        }

        // The layout is inflated with no parent, so the window attributes above decide the
        // dialog's width and height.
        mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_file_info, null)
        mContentView.findViewById<View>(R.id.close_btn).setOnClickListener { dismiss() }
        setContentView(mContentView)
    }

    /**
     * Empty strings are skipped, so those views keep the layout's text or the text from an earlier
     * call. For a video with an empty duration, the duration view's visibility is left as it was.
     */
    fun setInfo(info: FileInfo, isPhoto: Boolean) {
        mContentView.findViewById<TextView>(R.id.file_name).text = info.fileName
        if (!isPhoto) {
            if (!TextUtils.isEmpty(info.duration)) {
                mContentView.findViewById<View>(R.id.duration).visibility = View.VISIBLE
                mContentView.findViewById<TextView>(R.id.duration).text = info.duration
            }
        } else {
            mContentView.findViewById<View>(R.id.duration).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(info.createTime)) {
            mContentView.findViewById<TextView>(R.id.create_time).text = info.createTime
        }
        if (!TextUtils.isEmpty(info.resolution)) {
            mContentView.findViewById<TextView>(R.id.resolution).text = info.resolution
        }
        if (!TextUtils.isEmpty(info.size)) {
            mContentView.findViewById<TextView>(R.id.size).text = info.size
        }
        if (!TextUtils.isEmpty(info.product)) {
            mContentView.findViewById<TextView>(R.id.product_name).text = info.product
        }
        if (!TextUtils.isEmpty(info.f_info)) {
            mContentView.findViewById<TextView>(R.id.f_info).text = info.f_info
        }
        if (!TextUtils.isEmpty(info.expTime)) {
            mContentView.findViewById<TextView>(R.id.exp_time).text = info.expTime
        }
        if (!TextUtils.isEmpty(info.wb)) {
            mContentView.findViewById<TextView>(R.id.wb).text = info.wb
        }
        if (!TextUtils.isEmpty(info.ev)) {
            mContentView.findViewById<TextView>(R.id.ev).text = info.ev
        }
        if (!TextUtils.isEmpty(info.iso)) {
            mContentView.findViewById<TextView>(R.id.iso).text = info.iso
        }
        if (!TextUtils.isEmpty(info.mode)) {
            mContentView.findViewById<TextView>(R.id.mode).text = info.mode
        }
        if (!TextUtils.isEmpty(info.fps)) {
            mContentView.findViewById<TextView>(R.id.fps).text = info.fps
        }
        // The exif_info block is switched on for photos and off otherwise, on every call.
        if (isPhoto) {
            mContentView.findViewById<View>(R.id.exif_info).visibility = View.VISIBLE
        } else {
            mContentView.findViewById<View>(R.id.exif_info).visibility = View.GONE
        }
    }

    /**
     * Every string defaults to empty, which setInfo reads as "leave this view unchanged". isVideo
     * is filled in by both factories but not read by setInfo.
     */
    class FileInfo {
        var fileName: String = ""
        var duration: String = ""
        var createTime: String = ""
        var resolution: String = ""
        var size: String = ""
        var product: String = ""
        var f_info: String = ""
        var expTime: String = ""
        var wb: String = ""
        var ev: String = ""
        var iso: String = ""
        var mode: String = ""
        var isVideo: Boolean = false
        var fps: String = ""

        companion object {

            /**
             * Reads EXIF through work.getExifMetadata. A totalSize of 2500000 bytes becomes "2M",
             * because integer division by 1000000 truncates. A duration of 75.9 s becomes 75 and
             * then "01:15".
             */
            fun fromWork(work: IWork): FileInfo {
                val info = FileInfo()
                info.fileName = work.name
                info.duration = secToTime(work.durationInS.toInt())
                // Date takes milliseconds, and SimpleDateFormat formats in the device's default
                // time zone and locale.
                info.createTime = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(work.creationTime))
                info.resolution = work.width.toString() + "x" + work.height
                info.isVideo = work.isVideo
                info.size = "${work.totalSize / 1000000}M"
                info.product = work.cameraType ?: ""
                // The six EXIF reads share one try, so a failure in one read leaves it and every
                // later EXIF field as "". Fields set before the failure keep their values.
                try {
                    work.getExifMetadata("Exif.Photo.FNumber").let {
                        info.f_info = "Aperture:" + formatAperture(it)
                    }
                    work.getExifMetadata("Exif.Photo.ExposureTime").let {
                        info.expTime = "Time:" + formatExposureTime(it)
                    }
                    work.getExifMetadata("Exif.Photo.ISOSpeedRatings").let {
                        info.iso = "ISO:$it"
                    }
                    work.getExifMetadata("Exif.Photo.WhiteBalance").let {
                        info.wb = "WB:" + formatWB(it)
                    }
                    work.getExifMetadata("Exif.Photo.ExposureBiasValue").let {
                        info.ev = "EV:" + formatEV(it)
                    }
                    work.getExifMetadata("Exif.Photo.ExposureProgram").let {
                        info.mode = "Mode:" + formatMode(it)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // This step is outside the try, so an exception from roundToInt, for example on an
                // fps of NaN, reaches the caller. For example, 29.97 becomes "30fps".
                if (work.isVideo) {
                    info.fps = work.fps.roundToInt().toString() + "fps"
                }
                return info
            }

            /**
             * Builds the same fields as fromWork from the same work. Only the EXIF values come
             * from AssetUtils for the given asset instead of from the work.
             */
            fun fromAsset(work: IWork, asset: ImageAsset): FileInfo {
                val info = FileInfo()
                info.fileName = work.name
                info.duration = secToTime(work.durationInS.toInt())
                info.createTime = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(work.creationTime))
                info.resolution = work.width.toString() + "x" + work.height
                info.isVideo = work.isVideo
                info.size = "${work.totalSize / 1000000}M"
                info.product = work.cameraType ?: ""
                try {
                    AssetUtils.getExifMetadata(asset, "Exif.Photo.FNumber").let {
                        info.f_info = "Aperture:" + formatAperture(it)
                    }
                    AssetUtils.getExifMetadata(asset, "Exif.Photo.ExposureTime").let {
                        info.expTime = "Time:" + formatExposureTime(it)
                    }
                    AssetUtils.getExifMetadata(asset, "Exif.Photo.ISOSpeedRatings").let {
                        info.iso = "ISO:$it"
                    }
                    AssetUtils.getExifMetadata(asset, "Exif.Photo.WhiteBalance").let {
                        info.wb = "WB:" + formatWB(it)
                    }
                    AssetUtils.getExifMetadata(asset, "Exif.Photo.ExposureBiasValue").let {
                        info.ev = "EV:" + formatEV(it)
                    }
                    AssetUtils.getExifMetadata(asset, "Exif.Photo.ExposureProgram").let {
                        info.mode = "Mode:" + formatMode(it)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (work.isVideo) {
                    info.fps = work.fps.roundToInt().toString() + "fps"
                }
                return info
            }

            // mm:ss below one hour, hh:mm:ss above, capped at 99:59:59
            private fun secToTime(secondTime: Int): String {
                var time = ""
                if (secondTime <= 0) {
                    return "00:00"
                }
                val units = (secondTime / 60)
                if (units < 60) {
                    val secondUnit = secondTime % 60
                    time = unitFormat(units) + ":" + unitFormat(secondUnit)
                } else {
                    val hourUnit = units / 60
                    if (hourUnit > 99) {
                        return "99:59:59"
                    }
                    val minuteUnit = units % 60
                    // Subtracting the whole hours and minutes leaves the same value as secondTime
                    // % 60.
                    val secondUnit = secondTime - hourUnit * 3600 - minuteUnit * 60
                    time = unitFormat(hourUnit) + ":" + unitFormat(minuteUnit) + ":" + unitFormat(secondUnit)
                }
                return time
            }

            /**
             * Adds a leading zero only for 0 through 9. Values of 10 or more, including hours up
             * to 99, and negatives are printed unchanged.
             */
            private fun unitFormat(i: Int): String {
                var retStr = ""
                if (i in 0..9) retStr = "0$i" else retStr = "" + i

                return retStr
            }

            /**
             * "28/10" splits into 28 and 10 and gives 2.8. A value without '/' or with non-integer
             * parts throws, which the factories catch. A zero denominator gives Infinity or NaN
             * instead of throwing.
             */
            fun parseGrade(content: String): Double {
                val gradeInfo = content.split('/')
                return gradeInfo[0].toInt().toDouble() / gradeInfo[1].toInt()
            }

            fun formatAperture(content: String): String {
                // The ratio from parseGrade is rounded with roundTo1DecimalPlaces and prefixed
                // with "F/".
                return "F/${parseGrade(content).roundTo1DecimalPlaces()}"
            }

            fun formatExposureTime(content: String): String {
                val grade = parseGrade(content)
                // Exposures of a second or more are shown as rounded seconds. Shorter ones are
                // shown as a reciprocal: "1/250" gives 0.004, then 1/0.004 = 250, then "1/ 250s".
                return (if (grade >= 1.0)
                    grade.roundTo1DecimalPlaces().toString()
                else
                    "1/ ${(1 / grade).roundToInt()}"
                        ) + "s"
            }

            /**
             * The EV fraction is parsed and rounded the same way as the aperture but has no
             * prefix, so negative biases keep their minus sign.
             */
            fun formatEV(content: String): String {
                return parseGrade(content).roundTo1DecimalPlaces().toString()
            }

            fun formatWB(content: String): String {
                // Only codes 0 and 1 have labels. Any other integer gives "UnKnown", and
                // non-numeric text throws inside the caller's try.
                return when (content.toInt()) {
                    1 -> "MWB"
                    0 -> "AWB"
                    else -> "UnKnown"
                }
            }

            fun formatMode(content: String): String {
                // Four integer codes map to localized strings read through FrameworksStringUtils.
                // Any other code gives the unlocalized "Unknown", and non-numeric text throws.
                return when (content.toInt()) {
                    241 -> FrameworksStringUtils.getInstance()
                        .getString(R.string.editor_exposure_mode_iso_priority)
                    4 -> FrameworksStringUtils.getInstance()
                        .getString(R.string.editor_exposure_mode_shutter_priority)
                    2 -> FrameworksStringUtils.getInstance()
                        .getString(R.string.editor_exposure_mode_auto)
                    1 -> FrameworksStringUtils.getInstance()
                        .getString(R.string.editor_exposure_mode_manual)
                    else -> "Unknown"
                }
            }
        }
    }

}
