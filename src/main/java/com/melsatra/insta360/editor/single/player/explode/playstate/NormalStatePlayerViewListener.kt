/*
 * Reacts to video player callbacks by updating NormalStatePlayer according to the controller's
 * current state code. The controller's state code decides the routing: 5 goes to smartTrackEditor,
 * 7 to trackLookAtEditor, and 4 to viewFinderEditor while it is finding. Progress first updates
 * the work's clock, then converts media time to source time, and posts the progress bar and editor
 * updates to the player. The bufferCount and player.downloadPrompted fields together limit the
 * slow-playback download prompt to one showing.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener

class NormalStatePlayerViewListener(private val player: NormalStatePlayer) : IVideoPlayerViewListener {

    /**
     * Counts only type-500 rebuffer events. It is never reset here, so the counts pile up across
     * the listener's life.
     */
    var bufferCount = 0

    override fun onPlayStateChanged() {
        // Posted so that view state and state switching run on the player's queue, not on the
        // calling thread.
        player.post {
            val playing = player.playerView.isPlaying()
            player.keepScreenOn = playing
            player.updateLandScapeProgressState()
            // Switching to the current code (1 for play, 0 for pause) rebuilds that state so its
            // views follow the new playing flag.
            if (player.stateController.curStateCode == 1 || player.stateController.curStateCode == 0) {
                player.stateController.switchToState(player.stateController.curStateCode)
            }
        }
    }

    override fun onReBuffer(bufferType: Int, extra: Int) {
        if (bufferType == 500) {
            bufferCount++
            // 播放器缓冲
            player.sLogger.fi("[onReBuffer]")

            if (!player.akikoView.isCurrentLocal && !player.downloadPrompted) {
                // The prompt shows on the fourth buffering event for non-local media. Setting
                // downloadPrompted keeps it from showing again.
                if (bufferCount > 3) {
                    player.akikoView.singleHelper.toast(FrameworksStringUtils.getInstance().getString(R.string.editor_fps_low_prompt_download))
                    player.downloadPrompted = true
                }
            }
        }
    }

    override fun onSeekComplete() {
        val status = player.stateController.curStateCode
        player.sLogger.i("[onSeekComplete] ,curFrameSrc = " + player.playerView.currentFrameTime + ", curPosition=" + player.playerView.videoCurrentPosition + ",status=" + status)
        // In track-look-at mode, the editor learns when a seek finishes.
        if (status == 7) {
            player.trackLookAtEditor.onSeekComplete()
        }
        player.progressBar.updateProgressThumbnailIfNeed()
    }

    override fun onCompletion() {
        val status = player.stateController.curStateCode
        player.sLogger.i("[onCompletion] status = $status")
        // At the end of playback, smart tracking stops at the bar's current source time. Look-at
        // tracking instead moves on to the next segment if it is still tracking.
        if (status == 5) {
            player.smartTrackEditor.stopSmartTrack(player.progressBar.getCurrentSrcTime())
        } else if (status == 7) {
            if (player.trackLookAtEditor.isTracking()) {
                player.sLogger.fi("[onCompletion] trackNext")
                player.trackLookAtEditor.trackNext()
            }
        }
    }

    /**
     * Progress is a fraction scaled to a whole percent, so 0.427 gives 42. The safe cast skips the
     * update when the context is not a FrameworksActivity.
     */
    override fun onCalculateAntiShakeDataProgress(progress: Float) {
        (player.context as? FrameworksActivity?)?.updateLoadingText(FrameworksStringUtils.getInstance().getString(R.string.loading_progress, (progress * 100).toInt()))
    }

    override fun onProgressChanged(position: Long, length: Long) : Unit{
        player.sLogger.d("[onProgressChanged] position=" + position + " ,isSeeking = " + player.playerView.isSeeking)
        // Progress from the player is ignored during a seek, so the bar does not jump back while
        // the user drags.
        if (player.playerView.isSeeking) {
            return
        }

        // Both branches convert the same way. The viewfinder editor gets every tick while finding,
        // but look-at tracking only receives ticks while isTracking() is true.
        if (player.stateController.curStateCode == 4 && player.viewFinderEditor.isViewFinding()) {
            player.eWork.timeHelper().updateClock(position)
            val srcClock = player.eWork.timeHelper().convertMediaTimeToSrcTime(position)
            player.post {
                player.progressBar.setProgressFromOutside(srcClock, false)
                player.viewFinderEditor.onPlayerProgressChanged(srcClock, player.playerView.cameraTransform)
            }
        } else {
            player.eWork.timeHelper().updateClock(position)
            val srcClock = player.eWork.timeHelper().convertMediaTimeToSrcTime(position)
            player.post {
                player.progressBar.setProgressFromOutside(srcClock, false)
                when (player.stateController.curStateCode) {
                    NormalStatePlayer.STATE_SMART_TRACK -> {
                        player.smartTrackEditor.onPlayerProgressChanged(srcClock, player.playerView.cameraTransform)
                    }
                    NormalStatePlayer.STATE_TRACK_LOOK_AT -> {
                        if (player.trackLookAtEditor.isTracking()) {
                            player.trackLookAtEditor.onPlayerProgressChanged(srcClock, player.playerView.cameraTransform)
                        }
                    }
                }
            }
        }
    }

    /**
     * FPS notifications are ignored.
     */
    override fun onFpsNotify(fps: Double) {}
}
