/*
 * Plays a guide video once in a full-screen dialog that can't be cancelled, and pauses it at
 * scheduled GuideEvent times until the user makes the click or long press each event asks for.
 * showTrackGuide and showFovGuide build their event lists and hand them to showGuideDialog. When
 * the player is prepared, showGuideDialog starts a ValueAnimator that lasts as long as the video,
 * and its update callback checks the playback position. The gesture listeners mark the event as
 * triggered and resume playback. Dismissing the dialog releases the player and calls finished.
 */
package com.melsatra.insta360.editor

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.media.MediaPlayer
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.Window
import android.view.animation.LinearInterpolator
import android.widget.Button
import com.melsatra.insta360.editor.utils.getScreenWidth
import com.melsatra.insta360.editor.utils.kotlind.function.fullScreen
import com.melsatra.insta360.editor.utils.kotlind.function.ui.click
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisible
import com.melsatra.insta360.editor.widget.VideoView
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils

private const val TRACK_GUIDE_KEY = "track_guide_key"
private const val FOV_GUIDE_KEY = "fov_guide_key"

const val TYPE_CLICK = 1
const val TYPE_LONG_PRESS = 2

/**
 * Only the track guide key is checked here, not the FOV key.
 */
fun isShowedBeginnerGuide() =
        SharedPreferenceUtils.getBoolean(TRACK_GUIDE_KEY, false)


fun setShowedBeginnerGuide(key: String) {
    SharedPreferenceUtils.setBoolean(key, true)
}


fun isShowedFovGuide() = SharedPreferenceUtils.getBoolean(FOV_GUIDE_KEY, false)


fun showTrackGuide(context: Context, finished: () -> Unit): VideoView? {
    val events = ArrayList<GuideEvent>()
    // Event times are compared directly against VideoView.curPosition. They must be listed in
    // ascending order, because only the first event that hasn't been triggered is ever checked.
    events.add(GuideEvent(3700L, TYPE_CLICK))
    events.add(GuideEvent(14500L, TYPE_LONG_PRESS))
    return showGuideDialog(context, finished, events, Editor.getInstance().dependency.guideFileObject, TRACK_GUIDE_KEY)
}


fun showFovGuide(context: Context, finished: () -> Unit): VideoView? {
    val events = ArrayList<GuideEvent>()
    events.add(GuideEvent(6000L, TYPE_CLICK))
    return showGuideDialog(context, finished, events, Editor.getInstance().dependency.fovGuideFileObject, FOV_GUIDE_KEY)
}

/**
 * Returns null when the Activity is finishing or there is no guide file; otherwise it returns the
 * guide player view.
 */
fun showGuideDialog(context: Context, finished: () -> Unit, events: List<GuideEvent>, guideFile: Any?, key: String): VideoView? {
    val activity = context as? Activity
    if (activity?.isFinishing == true) {
        return null
    }
    // The guide is marked as shown before the file check, so a null file still counts as shown,
    // and finished runs right away.
    setShowedBeginnerGuide(key)
    if (guideFile == null) {
        finished()
        return null
    }
    val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_beginner_guide, null)
    val dialog = Dialog(context)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(dialogView)
    dialog.setCanceledOnTouchOutside(false)
    dialog.setCancelable(false)
    dialog.fullScreen()
    val videoView = dialogView.findViewById<VideoView>(R.id.guide_player_view)
    videoView.isLoop = false
    var isComplete = false
    var progress: ValueAnimator? = null
    videoView.setVideoPath(guideFile)
    var curEvent: GuideEvent? = null
    val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    videoView.extraPreparedListener = MediaPlayer.OnPreparedListener { mediaPlayer: MediaPlayer ->
        val playView = dialogView.findViewById<VideoView>(R.id.guide_player_view)
        playView.layoutParams?.run {
            // The height keeps the video's aspect ratio at screen width, for example a 1920x960
            // video on a 1080-wide screen gives 960 / 1920 * 1080 = 540.
            height = (mediaPlayer.videoHeight * 1f / mediaPlayer.videoWidth * getScreenWidth()).toInt()
            playView.layoutParams = this
        }
        // The animated 0 to 1 value is never read; the animator only acts as a per-frame tick for
        // checking the position, so pausing it stops the checks.
        progress = ValueAnimator.ofInt(0, 1).setDuration(videoView.duration.toLong())
        progress!!.interpolator = LinearInterpolator()
        val pauseControl = {
            progress!!.pause()
            videoView.pause()
        }
        // Cleanup and the finished callback are registered only after the player is prepared.
        dialog.setOnDismissListener {
            Logger.getLogger("showGuideDialog").d("dialog dismiss")
            progress?.removeAllUpdateListeners()
            progress?.cancel()
            videoView.release()
            finished()
        }
        val findFirstUnTriggeredEvent = {
            events.firstOrNull { event -> !event.triggered }
        }
        // When the position reaches the pending event's time, that event becomes curEvent and both
        // video and ticker pause. Later events can't fire until a gesture sets triggered on this
        // one.
        progress!!.addUpdateListener {
            val curPosition = dialogView.findViewById<VideoView>(R.id.guide_player_view)?.curPosition
            curPosition?.run {
                Log.d("showGuideDialog", "showGuideDialog pos :$curPosition ")
                findFirstUnTriggeredEvent()?.run {
                    if (curPosition >= time) {
                        curEvent = this
                        pauseControl()
                    }
                }

            }
        }
        progress!!.start()

        dialogView.findViewById<Button>(R.id.test_btn).text = "关闭引导"
        dialogView.findViewById<Button>(R.id.test_btn).setVisible(false)
        dialogView.findViewById<Button>(R.id.test_btn).click {
            dialog.dismiss()
        }
    }

    // After playback ends, the ticker is dropped and isComplete lets the next click close the
    // dialog.
    videoView.setOnCompleteListener {
        progress?.cancel()
        progress = null
        isComplete = true
    }
    videoView.play()
    // A click resumes only a pending click event, and the return stops that same click from also
    // dismissing the dialog. Once playback is complete, a click dismisses the dialog.
    videoView.setOnClickListener {
        curEvent?.run {
            if (!triggered && eventType == TYPE_CLICK) {
                triggered = true
                vibrator.vibrate(400L)
                progress?.resume()
                videoView.start()
                return@setOnClickListener
            }
            if (isComplete) {
                dialog.dismiss()
            }
        }
    }
    videoView.isLongClickable = true
    videoView.setOnLongClickListener {
        curEvent?.run {
            if (!triggered && eventType == TYPE_LONG_PRESS) {
                triggered = true
                vibrator.vibrate(400L)
                progress?.resume()
                videoView.start()
            }
        }
        // Returning false leaves the long press unconsumed, so the click listener can also run on
        // release. By then the event is already triggered, so that click does nothing unless
        // playback has finished.
        false
    }
    dialog.show()
    return dialogView.findViewById<VideoView>(R.id.guide_player_view)

}
