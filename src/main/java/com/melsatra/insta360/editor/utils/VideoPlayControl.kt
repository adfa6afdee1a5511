/*
 * Wraps either a VideoPlayerView or a ProjectPlayerView, held as Any and dispatched by runtime
 * type checks, and keeps an optional SeekBar or PlayerProgressBar in step with it. On construction
 * it hooks the player's lifecycle, load, progress, play-state and gesture callbacks, and fans each
 * event out to listener sets that callers add and remove. The secondary constructors then wire a
 * bar, so user drags seek the player and player progress moves the bar. bind() supplies the work
 * and params and starts playback; the stored work drives the slow-motion speed factor and the
 * thumbnail bar's init. Edit mode changes how the thumbnail bar maps its time to source time.
 */
package com.melsatra.insta360.editor.utils

import android.view.MotionEvent
import android.widget.SeekBar
import androidx.lifecycle.LifecycleOwner
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.listener.IProjectPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams
import com.melsatra.insta360.frameworks.ui.player.project.ProjectPlayerView
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.ITimerConverter
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import com.melsatra.insta360.frameworks.ui.view.progressbar.ProgressRenderParam

/**
 * 绑定播放器和播放进度条，并提供播放器相关的监听回调
 */
class VideoPlayControl(owner: LifecycleOwner, val player: Any) {

    /**
     * When true, taps neither toggle playback nor count as consumed; every bind() call resets it
     * to false.
     */
    var lockPlayer = false

    private var work: IWork? = null
    /**
     * Each listener collection is a HashSet, so adding the same listener twice keeps one entry and
     * the notification order is unspecified.
     */
    internal val onPlayStateChangeListeners = HashSet<OnPlayStateChangeListener>()
    private val onLoadingChangeListeners = HashSet<OnLoadingChangeListener>()
    private val onPlayerLongPressListeners = HashSet<OnPlayerLongPressListener>()
    private val onProgressChangeListeners = HashSet<OnProgressChangeListener>()
    internal val onCompletionListeners = HashSet<OnCompletionListener>()
    private val onLoadCompleteListeners = HashSet<OnLoadCompleteListener>()

    /**
     * Read only by the PlayerProgressBar timer converter; when true, bar time is scaled by
     * speedFactor instead of going through the player's media/source conversion.
     */
    private var isEditing = false

    /**
     * Set only by the SeekBar constructor; the primary constructor leaves both bars null, so
     * progress updates go nowhere.
     */
    private var seekProgressBar: SeekBar? = null

    /**
     * Set only by the PlayerProgressBar constructor; setProgress and onLoadComplete check it
     * before seekProgressBar.
     */
    private var thumbnailProgressBar: PlayerProgressBar? = null

    /**
     * Recomputed on every read from the current work: a video reporting isFps(200.0) gives 1/8,
     * isFps(120.0) or isFps(100.0) gives 1/4, and anything else, including no work or a non-video,
     * gives 1.
     */
    private val speedFactor: Float
        get() {
            val work = work
            if (work != null && work.isVideo()) {
                val fps = work.isFps(200.0)
                when {
                    fps -> return 1 / 8f
                    work.isFps(120.0) -> return 1 / 4f
                    work.isFps(100.0) -> return 1 / 4f
                    else -> {
                    }
                }
            }
            return 1f
        }

    /**
     * Runs before any secondary constructor body, so player callbacks exist before a bar is
     * attached; a player of any other type gets no callbacks at all.
     */
    init {
        if (player is VideoPlayerView) {
            initPlayer(owner, player)
        } else if (player is ProjectPlayerView) {
            initPlayer(owner, player)
        }
    }

    /**
     * Attaches the bar's listeners before storing it; the listener wiring only happens when the
     * player is a VideoPlayerView, but the bar is stored either way.
     */
    constructor(owner: LifecycleOwner, player: Any, progressBar: PlayerProgressBar):this(owner, player) {
        initProgressBar(progressBar)
        thumbnailProgressBar = progressBar
    }

    /**
     * initProgressBar fixes the SeekBar's max at 100, so its progress is a percentage of the
     * playable span.
     */
    constructor(owner: LifecycleOwner, player: Any, progressBar: SeekBar):this(owner, player) {
        initProgressBar(progressBar)
        seekProgressBar = progressBar
    }

    fun addOnLoadCompleteListener(listener: OnLoadCompleteListener) {
        onLoadCompleteListeners.add(listener)
    }

    fun removeOnLoadCompleteListener(listener: OnLoadCompleteListener) {
        onLoadCompleteListeners.remove(listener)
    }

    fun addOnPlayStateChangeListener(listener: OnPlayStateChangeListener) {
        onPlayStateChangeListeners.add(listener)
    }

    fun addOnCompletionListener(listener: OnCompletionListener) {
        onCompletionListeners.add(listener)
    }

    fun removeOnCompletionListener(listener: OnCompletionListener) {
        onCompletionListeners.remove(listener)
    }

    fun removeOnPlayStateChangeListener(listener: OnPlayStateChangeListener) {
        onPlayStateChangeListeners.remove(listener)
    }

    fun addOnPlayerLongPressListener(listener: OnPlayerLongPressListener) {
        onPlayerLongPressListeners.add(listener)
    }

    fun removeOnPlayerLongPressListener(listener: OnPlayerLongPressListener) {
        onPlayerLongPressListeners.remove(listener)
    }

    fun addOnProgressChangeListener(listener: OnProgressChangeListener) {
        onProgressChangeListeners.add(listener)
    }

    fun removeOnProgressChangeListener(listener: OnProgressChangeListener) {
        onProgressChangeListeners.remove(listener)
    }

    fun addOnLoadingChangeListener(listener: OnLoadingChangeListener) {
        onLoadingChangeListeners.add(listener)
    }

    fun removeOnLoadingChangeListener(listener: OnLoadingChangeListener) {
        onLoadingChangeListeners.remove(listener)
    }

    /**
     * Only affects time conversion in the PlayerProgressBar converter; nothing is redrawn here.
     */
    fun enterEditMode() {
        isEditing = true
    }

    fun exitEditMode() {
        isEditing = false
    }

    /**
     * With trim, both bounds are converted from source to media time; if the end is not after the
     * start (for example both 0 when there are no params) the total duration is the end. Example:
     * trimStart 2000, trimEnd 0, total 10000 gives 10000 - 2000 = 8000. ProjectPlayerView ignores
     * applyTrim; any other player returns 0.
     */
    fun getDuration(applyTrim: Boolean): Long {
        if (player is VideoPlayerView) {
            if (applyTrim) {
                val trimStart = player.convertSrcTimeToMediaTime(player.getVideoParams()?.trimStart ?: 0)
                val trimEnd = player.convertSrcTimeToMediaTime(player.getVideoParams()?.trimEnd ?: 0)
                val end = if (trimEnd > trimStart) trimEnd else player.getVideoTotalDuration()
                return end - trimStart
            } else {
                return player.getVideoTotalDuration()
            }
        } else if (player is ProjectPlayerView) {
            return player.getVideoTotalDuration()
        }
        return 0
    }

    /**
     * The auto-play flag is written into playVideoParams before setParams hands them over. Null
     * videoParams are built from the work by ParamsCreator. For a non-VideoPlayerView only the
     * work, lock and flag are updated.
     */
    fun bind(work: IWork?, videoParams: IVideoParams?, playVideoParams: IPlayVideoParams, autoPlay: Boolean) {
        this.work = work
        lockPlayer = false
        playVideoParams.isAutoPlayAfterPrepared = autoPlay
        if (player is VideoPlayerView) {
            player.setParams(videoParams ?: ParamsCreator.createVideoParams(work), playVideoParams)
            player.play()
        }
    }

    /**
     * Counterpart for a ProjectPlayerView; for any other player type only the work, lock and flag
     * change.
     */
    fun bind(work: IWork?, videoParams: IProjectParams, playVideoParams: IPlayVideoParams, autoPlay: Boolean) {
        this.work = work
        lockPlayer = false
        playVideoParams.isAutoPlayAfterPrepared = autoPlay
        if (player is ProjectPlayerView) {
            player.setParams(videoParams, playVideoParams)
            player.play()
        }
    }

    /**
     * These helpers treat any player that is not a VideoPlayerView as a ProjectPlayerView, so the
     * player must be one of the two types or the cast throws.
     */
    private val isPlaying get() = if (player is VideoPlayerView) player.isPlaying else (player as ProjectPlayerView).isPlaying

    private val isLoading get() = if (player is VideoPlayerView) player.isLoading else (player as ProjectPlayerView).isLoading

    private fun resumePlayer() {
        if (player is VideoPlayerView) player.resume() else (player as ProjectPlayerView).resume()
    }

    private fun pausePlayer() {
        if (player is VideoPlayerView) player.pause() else (player as ProjectPlayerView).pause()
    }

    private fun togglePlay() {
        if (isPlaying) pausePlayer() else resumePlayer()
    }

    /**
     * The thumbnail bar takes source time directly. The SeekBar gets the position past the trim
     * start as a fraction of the trimmed duration, scaled to max. Example: trim start 2000,
     * trimmed duration 8000, mediaTime 6000, max 100 gives 4000 / 8000 * 100 = 50. A zero duration
     * makes the float division NaN or infinity, which toInt turns into 0 or Int.MAX_VALUE.
     */
    internal fun setProgress(mediaTime: Long, mediaDuration: Long) {
        if (player is VideoPlayerView) {
            if (thumbnailProgressBar != null) {
                thumbnailProgressBar?.setProgressFromOutside(player.convertMediaTimeToSrcTime(mediaTime), false)
            } else if (seekProgressBar != null) {
                seekProgressBar?.progress = ((mediaTime - player.convertSrcTimeToMediaTime((player.getVideoParams()?.trimStart ?: 0))).toFloat() / getDuration(true) * (seekProgressBar?.max
                    ?: 0)).toInt()
            }
        } else if (player is ProjectPlayerView) {
            // Project timelines have no trim, so the fraction is simply mediaTime over the total
            // duration.
            if (seekProgressBar != null) {
                seekProgressBar?.progress = (mediaTime.toFloat() / getDuration(true) * (seekProgressBar?.max ?: 0)).toInt()
            }
        }
    }

    /**
     * The thumbnail bar is torn down and re-initialised with the new params; the second argument
     * falls back to true when no work is bound.
     */
    private fun onLoadComplete(params: IVideoParams) {
        if (thumbnailProgressBar != null) {
            thumbnailProgressBar?.destroy()
            thumbnailProgressBar?.init(params, work?.containLocalWork()?: true, 0L)
        } else if (seekProgressBar != null) {
            seekProgressBar?.progress = 0
        }
    }

    /**
     * This listener also fires for programmatic updates from setProgress; only fromUser changes
     * seek, so player-driven updates do not loop back into the player. Example: progress 25 with a
     * trimmed duration of 8000 gives mediaTime 2000, and the seek goes to trimStart + 2000.
     */
    private fun initProgressBar(progressBar: SeekBar) {
        progressBar.max = 100
        progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                var mediaTime = 0L
                if (player is VideoPlayerView) {
                    val trimStart = player.convertSrcTimeToMediaTime(player.getVideoParams()?.getTrimStart() ?: 0)
                    // Offset from the trim start; listeners receive this relative time
                    mediaTime = (progress * getDuration(true) / 100f).toLong()
                    if (fromUser) {
                        player.seekTo(trimStart + mediaTime)
                    }
                } else if (player is ProjectPlayerView) {
                    // Example: progress 25 of a 12000 ms project gives 3000, used both as the seek
                    // target and the reported time.
                    mediaTime = (progress * player.getVideoTotalDuration() / 100f).toLong()
                    if (fromUser) {
                        player.seekTo(mediaTime)
                    }
                }
                onProgressChangeListeners.forEach {
                    it.onProgressChanged(mediaTime, fromUser)
                }
            }

            // Playback pauses when a drag starts and onStopTrackingTouch does not resume it, so
            // the player stays paused after seeking.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                if (player is VideoPlayerView) {
                    player.pause()
                } else if (player is ProjectPlayerView) {
                    player.pause()
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    /**
     * Only a VideoPlayerView gets listeners, a converter and edit data; with a ProjectPlayerView
     * the bar is left unwired.
     */
    private fun initProgressBar(progressBar: PlayerProgressBar) {
        if (player is VideoPlayerView) {
            progressBar.addProgressBarListener(object : PlayerProgress.IProgressListener {
                override fun onProgressChanged(mediaTime: Long, byUser: Boolean) {
                    if (byUser) {
                        player.seekTo(mediaTime)
                    }
                    onProgressChangeListeners.forEach {
                        it.onProgressChanged(mediaTime, byUser)
                    }
                }

                override fun onStartTrackingTouch() {
                    player.pause()
                }
            })
            // Both conversions consult the class's isEditing field, not the isEditingMode
            // argument. In edit mode at 200 fps, bar time 8000 maps to source 8000 * 1/8 = 1000,
            // and source 1000 maps back to 1000 / (1/8) = 8000.
            progressBar.setTimerConverter(object : ITimerConverter {
                override fun getSrcTimeByProgressBarTime(isEditingMode: Boolean, progressBarTime: Long): Long {
                    return if (isEditing) {
                        (progressBarTime * speedFactor).toLong()
                    } else {
                        player.convertMediaTimeToSrcTime(progressBarTime)
                    }
                }

                override fun getMediaTimeByProgressBarTime(isEditingMode: Boolean, progressBarTime: Long): Long {
                    // Goes through source time first, so edit-mode scaling also applies before the
                    // player's conversion to media time.
                    return player.convertSrcTimeToMediaTime(getSrcTimeByProgressBarTime(isEditingMode, progressBarTime))
                }

                override fun getProgressBarTimeBySrcTime(isEditingMode: Boolean, srcTime: Long): Long {
                    return if (isEditing) {
                        (srcTime / speedFactor).toLong()
                    } else {
                        player.convertSrcTimeToMediaTime(srcTime)
                    }
                }
            })
            // Supplies what the bar needs to draw: source duration, trim bounds, speed sections,
            // and a render param built from the player's camera transform when it has one. The
            // current speed section is always null.
            progressBar.setEditDataProvider(object : PlayerProgress.IEditDataProvider {
                override fun getDurationSrc(): Long {
                    return player.getVideoParams()?.getDurationInMs() ?: 0
                }

                override fun getProgressRenderParam(time: Long): ProgressRenderParam? {
                    return player.getCameraTransform()?.let { ProgressRenderParam(it) }
                }

                override fun getTrimStartSrc(): Long {
                    return this@VideoPlayControl.getTrimStartSrc()
                }

                override fun getTrimEndSrc(): Long {
                    return this@VideoPlayControl.getTrimEndSrc()
                }

                override fun getSpeedSectionList(): List<SpeedSection> {
                    return player.getVideoParams()?.getSpeedSectionList() ?: emptyList()
                }

                override fun getCurrentSpeedSection(): SpeedSection? {
                    return null
                }

            })
        }
    }

    /**
     * A project player has no trim, so its start is 0.
     */
    private fun getTrimStartSrc(): Long {
        return if (player is VideoPlayerView) {
            (player.getVideoParams()?.getTrimStart() ?: 0)
        } else 0
    }

    /**
     * For a project player, the end is its whole duration, so the span covers the full timeline.
     */
    private fun getTrimEndSrc(): Long {
        return if (player is VideoPlayerView) {
            (player.getVideoParams()?.getTrimEnd() ?: 0)
        } else (player as ProjectPlayerView).getVideoTotalDuration()
    }

    /**
     * setLifecycle ties the player to the owner's lifecycle. Successful loads reset the bar before
     * notifying listeners with code 0. Failures reach the same load-complete listeners with the
     * player's error code and skip the bar reset.
     */
    private fun initPlayer(owner: LifecycleOwner, player: VideoPlayerView) {
        player.setLifecycle(owner.lifecycle)
        player.setBasePlayerViewListener(object : IBasePlayerViewListener {

            override fun onLoadingFinish() {
                player.getVideoParams()?.let { onLoadComplete(it) }
                onLoadCompleteListeners.forEach {
                    it.onLoadComplete(player, 0)
                }
            }

            override fun onLoadingStatusChanged() {
                onLoadingChangeListeners.forEach {
                    it.onLoadingChanged(player)
                }
            }

            override fun onFail(errorCode: Int, domain: String?, desc: String?) {
                onLoadCompleteListeners.forEach {
                    it.onLoadComplete(player, errorCode)
                }
            }
        })
        player.setVideoPlayerViewListener(object : IVideoPlayerViewListener {
            override fun onProgressChanged(mediaTime: Long, mediaDuration: Long) {
                setProgress(mediaTime, mediaDuration)
            }

            override fun onPlayStateChanged() {
                // Posted so keepScreenOn is set on the view's UI thread, using isPlaying as read
                // when the runnable runs.
                player.post(object : Runnable {
                    override fun run() {
                        player.keepScreenOn = player.isPlaying
                    }
                })
                onPlayStateChangeListeners.forEach {
                    it.onPlayStateChanged(player)
                }
            }

            override fun onCompletion() {
                onCompletionListeners.forEach {
                    it.onCompletion(player)
                }
            }
        })
        // The return value tells the gesture handling whether the tap was consumed, which only
        // happens while the player is unlocked.
        player.setGestureListener(object: IGestureListener {
            override fun onTap(e: MotionEvent?): Boolean {
                if (!lockPlayer) {
                    togglePlay()
                }
                return !lockPlayer
            }

            // Stops at the first listener that returns true; since the set is a HashSet, which
            // listener is asked first is not defined.
            override fun onLongPress(e: MotionEvent) {
                for (listener in onPlayerLongPressListeners) {
                    if (listener.onLongPress(e, player)) {
                        break
                    }
                }
            }
        })
    }

    /**
     * Same wiring as the video variant, except a finished load does not reset any progress bar.
     */
    private fun initPlayer(owner: LifecycleOwner, player: ProjectPlayerView) {
        player.setLifecycle(owner.lifecycle)
        player.setBasePlayerViewListener(object : IBasePlayerViewListener {
            override fun onLoadingFinish() {
                onLoadCompleteListeners.forEach {
                    it.onLoadComplete(player, 0)
                }
            }

            override fun onLoadingStatusChanged() {
                onLoadingChangeListeners.forEach {
                    it.onLoadingChanged(player)
                }
            }

            override fun onFail(errorCode: Int, domain: String?, desc: String?) {
                onLoadCompleteListeners.forEach {
                    it.onLoadComplete(player, errorCode)
                }
            }
        })
        player.setProjectPlayerViewListener(object : IProjectPlayerViewListener {
            override fun onProgressChanged(mediaTime: Long, mediaDuration: Long) {
                setProgress(mediaTime, mediaDuration)
            }

            override fun onPlayStateChanged() {
                player.post(object : Runnable {
                    override fun run() {
                        player.keepScreenOn = player.isPlaying
                    }
                })
                onPlayStateChangeListeners.forEach {
                    it.onPlayStateChanged(player)
                }
            }

            override fun onCompletion() {
                onCompletionListeners.forEach {
                    it.onCompletion(player)
                }
            }
        })
        player.setGestureListener(object: IGestureListener {
            override fun onTap(e: MotionEvent?): Boolean {
                if (!lockPlayer) {
                    togglePlay()
                }
                return !lockPlayer
            }

            override fun onLongPress(e: MotionEvent) {
                for (listener in onPlayerLongPressListeners) {
                    if (listener.onLongPress(e, player)) {
                        break
                    }
                }
            }
        })
    }

    /**
     * Every callback passes the wrapped player view as Any, leaving callers to check its type.
     */
    interface OnPlayStateChangeListener {
        fun onPlayStateChanged(player: Any)
    }

    interface OnLoadingChangeListener {
        fun onLoadingChanged(player: Any)
    }

    /**
     * Returning true consumes the long press, and no further listeners are asked.
     */
    interface OnPlayerLongPressListener {
        fun onLongPress(e: MotionEvent, player: Any): Boolean
    }

    interface OnCompletionListener {
        fun onCompletion(player: Any)
    }

    interface OnProgressChangeListener {
        fun onProgressChanged(progress: Long, fromUser: Boolean)
    }

    /**
     * The code is 0 when loading finished and the player's error code when loading failed.
     */
    interface OnLoadCompleteListener {
        fun onLoadComplete(player: Any, code: Int)
    }
}
