/*
 * Forwards video-player events to the editor view and then to its optional extraPlayListener. UI
 * work is posted to the editor view and runs later, while the extra listener is called right away.
 * Play-state changes control the long-press menu and keep the screen on while playing. Seeks
 * refresh the progress thumbnail, and progress updates move the clock and the bar. Anti-shake
 * progress is written into the loading text.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.adapter

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener

class PlayerViewListener(private val editorView: GoVideoEditorView) : IVideoPlayerViewListener {
    override fun onPlayStateChanged() {
        editorView.post {
            if (!editorView.playerView.isPlaying){
                // The long-press menu is shown only when playback has stopped and a long-press
                // axis is set.
                if (editorView.longPressEventAxis!=null){
                    editorView.showLongPressMenu()
                }
            }
            /**
             * 设置 当前界面 保持亮屏（播放过程中保持亮屏）
             */
            editorView.keepScreenOn = editorView.playerView.isPlaying
        }
        // This call happens before the posted block runs, so the extra listener is told of the
        // change before the menu and screen flag are updated.
        editorView.extraPlayListener?.onPlayStateChanged()
    }

    override fun onSeekComplete() {
        GoVideoEditorView.sLogger.i("[onSeekComplete] ," +
            "curFrameSrc = " + editorView.playerView.currentFrameTime +
                ", curPosition=" + editorView.playerView.videoCurrentPosition)
        editorView.post { editorView.progressBar.updateProgressThumbnailIfNeed() }
        editorView.extraPlayListener?.onSeekComplete()
    }

    override fun onCompletion() {
        editorView.extraPlayListener?.onCompletion()
    }

    /**
     * progress is treated as a fraction: 0.427 becomes (0.427 * 100).toInt() = 42 in the loading
     * text, truncated rather than rounded.
     */
    override fun onCalculateAntiShakeDataProgress(progress: Float) {
        (editorView.context as? FrameworksActivity)?.updateLoadingText(
            FrameworksStringUtils.getInstance().getString(
                R.string.loading_progress, (progress * 100).toInt()
            )
        )
        editorView.extraPlayListener?.onCalculateAntiShakeDataProgress(progress)
    }

    override fun onProgressChanged(position: Long, length: Long) {
        // Progress reports during a seek are dropped entirely, so neither the clock, the bar nor
        // the extra listener sees them.
        if (editorView.playerView.isSeeking) {
            return
        }
        editorView.post {
            val progressBar = editorView.progressBar
            // The clock is given the raw media position, but the bar gets that position converted
            // to source time.
            editorView.editableWork.timeHelper().updateClock(position)
            progressBar.setProgressFromOutside(
                editorView.editableWork.timeHelper().convertMediaTimeToSrcTime(position),
                false
            )
        }
        editorView.extraPlayListener?.onProgressChanged(position, length)
    }
}
