/*
 * Turns the result of a dolly zoom detection pass into a starting selection rectangle on the
 * activity. A failed detection shows an error toast and stops there. In face mode a face detector
 * is created and loaded once, run on the detection image, and its rect mapped into player render
 * coordinates. In person mode the rect handed in by the caller is used directly. In both cases the
 * final rect is written to prepareRect on the UI thread.
 */
package com.melsatra.insta360.editor.tinyprogram.doolyzoom

import com.melsatra.arvbmg.dollyzoom.DollyMode
import com.melsatra.arvbmg.dollyzoom.DollyZoom
import com.melsatra.arvbmg.dollyzoom.DollyZoomInfo
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.utils.ModelLoader
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.cyvenor.sdk.FaceDetect
import java.util.Arrays

internal class DollyZoomInitCallback(val activity: DollyZoomActivity, val info: DollyZoomInfo) : DollyZoom.IDollzoomInitCallback{
    override fun initCallback(
        detectSuccess: Boolean,
        mode: Int,
        detectImagePath: String,
        rects: Any
    ) {
        DollyZoomActivity.sLogger.i("mode = $mode detect = $detectSuccess")
        if (!detectSuccess) {
            activity.showToast(FrameworksStringUtils.getInstance()
                .getString(R.string.editor_doolyzoom_cannot_detect), InstaToast.Type.Error)
            return
        }
        // mode arrives as an int, so it is compared against enum ordinals; a value matching
        // neither FACE nor PERSON falls through with no toast and no rect.
        if (mode == DollyMode.FACE.ordinal) {
            // loadModelTimes makes the FaceDetect instance and its model load happen only on the
            // first face-mode callback, after which faceDetect is reused and must stay non-null.
            if (activity.loadModelTimes == 0) {
                activity.faceDetect = FaceDetect(activity)
                ModelLoader.loadFaceDetect(activity.faceDetect!!)
                activity.loadModelTimes++
            }
            // The detector gets the image path together with the first frame size from info.
            val faceRect = activity.faceDetect!!.getFaceRect(detectImagePath,
                info.firstWidth, info.firstHeight
            )
            DollyZoomActivity.sLogger.i("face rect = " + Arrays.toString(faceRect))
            if (faceRect.isEmpty()) {
                DollyZoomActivity.sLogger.i("can not detect face")
                activity.showToast(FrameworksStringUtils.getInstance()
                    .getString(R.string.editor_doolyzoom_cannot_detect_face))
                return
            }
            // getRenderRect maps the face rect into the player's render space; an empty result
            // returns quietly, without the toast shown for a missing face.
            val castRect = activity.playerView.getRenderRect(faceRect)
            DollyZoomActivity.sLogger.i("cast rect = " + Arrays.toString(castRect))
            if (castRect.isEmpty()) {
                DollyZoomActivity.sLogger.i("cast face rect is null")
                return
            }
            // prepareRect is assigned on the UI thread because this callback may arrive on another
            // thread and the assignment can drive view updates.
            activity.runOnUiThread {
                activity!!.prepareRect = castRect
            }
        } else if (mode == DollyMode.PERSON.ordinal) {
            // In person mode rects must be a FloatArray; any other type throws ClassCastException
            // here.
            val rect = rects as FloatArray
            DollyZoomActivity.sLogger.i("person rect = " + java.util.Arrays.toString(activity.objectRect.value))

            if (rect.isEmpty()) {
                activity.showToast(FrameworksStringUtils.getInstance()
                    .getString(R.string.editor_doolyzoom_cannot_detect_human))
                DollyZoomActivity.sLogger.i("can not detect person")
                return
            }
            activity.runOnUiThread {
                activity.prepareRect = rect
            }
        }
    }
}
