/*
 * Receives tracking status from the player and turns successful frames into recorded points. State
 * 0 with a quaternion becomes YXZ Euler angles, which are recorded with the vertical field of view
 * in radians and the constraint's default distance at the current frame time, with roll fixed at
 * 0. State 1 means tracking failed: if the activity is still tracking, it shows a toast and saves
 * and stops on the UI thread.
 */
package com.melsatra.insta360.editor.tinyprogram.doolyzoom

import com.melsatra.insbase.joml.Quaternionf
import com.melsatra.insbase.joml.Vector3f
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.player.listener.ITrackImageListener

internal class TrackImageListener(val recordSmartTrack : RecordPointFunction, val activity: DollyZoomActivity) : ITrackImageListener{
    override fun onTrackStatusNotify(
        trackState: Int,
        yFovDegree: Float,
        pitchYawRollRadians: FloatArray?,
        quaternionXyzw: FloatArray?
    ) {
        when (trackState) {
            // State 0 without a quaternion records nothing, and states other than 0 and 1 are
            // ignored.
            0 -> {
                if (quaternionXyzw != null) {
                    // Components are read in x, y, z, w order; an array shorter than four elements
                    // throws.
                    val res = Quaternionf(
                        quaternionXyzw[0], quaternionXyzw[1],
                        quaternionXyzw[2], quaternionXyzw[3]
                    )
                    val euler = Vector3f()
                    // With YXZ order, euler.x holds pitch and euler.y holds yaw, the two angles
                    // passed on below.
                    res.getEulerAnglesYXZ(euler)
                    // The field of view arrives in degrees but points store radians, so 60 degrees
                    // becomes about 1.047.
                    val yFovRadians = Math.toRadians(yFovDegree.toDouble()).toFloat()
                    DollyZoomActivity.sLogger.i("pitch = " + euler.x + " yaw = " + euler.y + " ,yFov=" + yFovRadians
                                + ",yFovDegree=" + yFovDegree)
                    // trackConstraint must be set before successful tracking frames arrive.
                    recordSmartTrack.invoke(activity.playerView.currentFrameTime,
                        yFovRadians, activity.trackConstraint!!.defaultDistance,
                        euler.x, euler.y, 0f, true)
                }
            }
            1 -> {
                DollyZoomActivity.sLogger.fe("[onTrackStatusNotify] fail curSrcTime=" + activity.playerView.currentFrameTime)
                // The tracking check runs on the UI thread, so it sees the state at the moment the
                // stop would happen.
                activity.runOnUiThread {
                    // state 2: recording
                    if (activity.stateController.curStateCode == DollyZoomActivity.STATE_TRACKING) {
                        activity.showToast(FrameworksStringUtils.getInstance().getString(R.string.editor_doolyzoom_track_fail))
                        activity.saveAndStop()

                    }
                }
            }
        }
    }

    override fun onTrackStart(cause: String?, causeFilled: Boolean) {
    }

    override fun onStopTrack(cause: Long) {
    }
}
