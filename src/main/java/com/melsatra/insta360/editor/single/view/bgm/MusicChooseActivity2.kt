/*
 * Lets the user pick and trim background music for an editable work, previewing it on either a
 * single video player or a multi-segment project player, chosen by showBigBoom. chooseMusic must
 * run first: it puts the work, current track, callback and mode into companion fields and then
 * starts the screen, which reads them in onCreateByFrameworks. Edits in the BGM view arrive at
 * onBGMChanged, which writes the track into the active player's params and rebinds playback.
 * Confirming turns the edit view's data into a BgmStruct for the stored callback, and the shared
 * fields are cleared on a real finish.
 */
package com.melsatra.insta360.editor.single.view.bgm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.BgmStruct
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.data.NormalData
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.utils.VideoPlayControl
import com.melsatra.insta360.editor.widget.SimplePlayerViewContainer
import com.melsatra.insta360.editor.widget.bgm.BGMEditView
import com.melsatra.insta360.editor.widget.bgm.BGMPickerView
import com.melsatra.insta360.editor.widget.bgm.OnBGMChangeListener
import com.melsatra.insta360.editor.widget.bgm.data.BGMData
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl
import com.melsatra.insta360.frameworks.ui.player.project.ProjectPlayerView
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@NoOrientationControl
class MusicChooseActivity2 : FrameworksActivity(), OnBGMChangeListener {

    companion object {

        /**
         * These companion fields carry the inputs from chooseMusic to the new instance and are
         * shared by every instance of the screen.
         */
        private var work: EditableWork? = null
        private var bgmCallback: ((BgmStruct) -> Unit)? = null

        fun chooseMusic(
            context: Context,
            work: EditableWork,
            showBigBoom: Boolean,
            bgmData: BgmStruct,
            bgmCallback: (BgmStruct) -> Unit
        ) {
            this.work = work
            this.bgmData = bgmData
            this.bgmCallback = bgmCallback
            this.showBigBoom = showBigBoom
            // The Intent carries no extras; every input travels through the companion fields.
            context.startActivity(Intent(context, MusicChooseActivity2::class.java))
        }

        private var bgmData: BgmStruct? = null
        private var showBigBoom = false
    }

    private lateinit var videoPlayControl: VideoPlayControl

    // The callback this screen was opened with, so that a later chooseMusic call is left intact.
    private val ownCallback = bgmCallback

    override fun onDestroyByFrameworks() {
        super.onDestroyByFrameworks()
        // Clears only on a real finish, not a destroy for a configuration change, and only if the
        // companion callback is still the one captured at construction, so state set by a later
        // chooseMusic call survives.
        if (isFinishing && bgmCallback === ownCallback) {
            work = null
            bgmData = null
            bgmCallback = null
        }
    }

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        setContentView(R.layout.activity_music_choose2)
        // Throws if chooseMusic has not stored a track.
        val bgm = bgmData!!

        // Only one player is shown and wrapped by videoPlayControl; the rest of the screen goes
        // through whichever was chosen here.
        if (!showBigBoom) {
            findViewById<VideoPlayerView>(R.id.v_player).visibility = View.VISIBLE
            videoPlayControl = VideoPlayControl(
                this,
                findViewById<VideoPlayerView>(R.id.v_player),
                findViewById<SeekBar>(R.id.v_progressBar),
            )
        } else {
            findViewById<ProjectPlayerView>(R.id.v_projectPlayer).visibility = View.VISIBLE
            videoPlayControl = VideoPlayControl(
                this,
                findViewById<ProjectPlayerView>(R.id.v_projectPlayer),
                findViewById<SeekBar>(R.id.v_progressBar),
            )
        }
        videoPlayControl.addOnPlayStateChangeListener(findViewById<SimplePlayerViewContainer>(R.id.v_playerContainer))
        // Keeps the BGM edit view's playhead in step with the preview, passing play state and
        // position from whichever player type fired.
        videoPlayControl.addOnPlayStateChangeListener(object : VideoPlayControl.OnPlayStateChangeListener {
            override fun onPlayStateChanged(player: Any) {
                when (player) {
                    is VideoPlayerView -> findViewById<BGMEditView>(R.id.v_bgmEdit).setVideoPlay(player.isPlaying, player.videoCurrentPosition)
                    is ProjectPlayerView -> findViewById<BGMEditView>(R.id.v_bgmEdit).setVideoPlay(player.isPlaying, player.videoCurrentPosition)
                }
            }
        })
        videoPlayControl.addOnLoadingChangeListener(findViewById<SimplePlayerViewContainer>(R.id.v_playerContainer))
        videoPlayControl.addOnLoadCompleteListener(object : VideoPlayControl.OnLoadCompleteListener {
            override fun onLoadComplete(player: Any, startPosition: Int) {
                findViewById<TextView>(R.id.v_currentTime).text = PlayerProgressBar.formatTime(0)
                // Each load resets the current-time label to zero and takes the total from
                // getDuration(true).
                findViewById<TextView>(R.id.v_totalTime).text = PlayerProgressBar.formatTime(videoPlayControl.getDuration(true))
            }
        })
        videoPlayControl.addOnProgressChangeListener(object : VideoPlayControl.OnProgressChangeListener {
            override fun onProgressChanged(progress: Long, fromUser: Boolean) {
                // User drags are ignored here, so the label follows only playback-driven progress.
                if (!fromUser) {
                    findViewById<TextView>(R.id.v_currentTime).text = PlayerProgressBar.formatTime(progress)
                }
            }
        })

        findViewById<ImageView>(R.id.v_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.v_confirm).setOnClickListener {
            // finish() only schedules closing, so onDestroyByFrameworks has not yet cleared
            // bgmCallback when it is invoked below.
            finish()
            val bgmData = findViewById<BGMEditView>(R.id.v_bgmEdit).bgmData

            // A null bgmData is returned to the caller as BgmStruct.INVALID.
            var data = if (bgmData != null) {
                BgmStruct(bgmData.url, bgmData.volume, bgmData.offset, bgmData.duration, bgmData.id)
            } else {
                BgmStruct.INVALID
            }
            bgmCallback?.invoke(data)
        }

        // An empty url counts as no music; the flag is passed to bind.
        val hasMusic = bgm.url != ""
        if (!showBigBoom) {
            // Builds params from the work's saved play state; the cast throws ClassCastException
            // if persistenceData is not NormalData.
            val videoParams = work!!.let { work ->
                val persistenceData = work.edit().persistenceData as NormalData
                EditorParamUtils.buildVideoParams(work, persistenceData.playSaveData)
            }
            videoPlayControl.bind(work!!, videoParams, playVideoParams, hasMusic)
        } else {
            // Builds one parameter set per bigBoom segment, gives each the work's constraint and
            // sets the work's ratio as the screen ratio; throws if bigBoomSegments is null.
            val projectParams = work!!.let { work ->
                EditorParamUtils.buildExplodeProjectParams(work, work.aiModule.bigBoomSegments!!)
                    .also {
                        it.videoParamsList.forEach { params ->
                            params.constraint = work.constraint
                        }
                        it.screenRatio = work.ratio?.toArray()
                    }
            }
            videoPlayControl.bind(work!!, projectParams, playVideoParams, hasMusic)
        }
        // A local track is stored with id 0 but a non-empty url
        val id = if (bgm.id == 0L && bgm.url != "") BGMPickerView.LOCAL_DATA_ID else bgm.id
        findViewById<BGMEditView>(R.id.v_bgmEdit).onBGMChangeListener = this
        // For example, a stored track with id 0 and url "a.mp3" is seeded as LOCAL_DATA_ID, while
        // id 0 with an empty url stays 0.
        findViewById<BGMEditView>(R.id.v_bgmEdit).setBGMData(BGMData(id, 0, "", bgm.duration, "", bgm.url, bgm.offset, bgm.weight))
    }

    /**
     * Changes the active player's params in place and rebinds. A null bgm sets url to empty,
     * duration to -1, weight and offset to 0, so bind is told there is no music. If the player has
     * no params yet, nothing happens.
     */
    override fun onBGMChanged(bgm: BGMData?) {
        if (!showBigBoom) {
            val videoParams = findViewById<VideoPlayerView>(R.id.v_player).videoParams
            if (videoParams != null) {
                videoParams.bgmUrl = bgm?.url ?: ""
                videoParams.bgmDuration = bgm?.duration ?: -1
                videoParams.bgmWeight = bgm?.volume ?: 0F
                videoParams.bgmOffset = bgm?.offset ?: 0
                videoPlayControl.bind(work!!, videoParams, playVideoParams, videoParams.bgmUrl != "")
            }
        } else {
            val projectParams = findViewById<ProjectPlayerView>(R.id.v_projectPlayer).projectParams
            if (projectParams != null) {
                projectParams.bgmUrl = bgm?.url ?: ""
                projectParams.bgmDuration = bgm?.duration ?: -1
                projectParams.bgmWeight = bgm?.volume ?: 0F
                projectParams.bgmOffset = bgm?.offset ?: 0
                videoPlayControl.bind(work!!, projectParams, playVideoParams, projectParams.bgmUrl != "")
            }
        }
    }

    /**
     * Built at construction, so it is ready for onCreateByFrameworks although declared below it;
     * with gestures, looping, auto-play and overlays off, the preview never starts on its own.
     */
    protected val playVideoParams = SimplePlayVideoParams().also {
        it.gestureHorizontalEnabled = false
        it.gestureVerticalEnabled = false
        it.gestureZoomEnabled = false
        it.applyPivotPoint = false
        it.autoPlayAfterPrepared = false
        it.looping = false
        it.applyWatermark = false
        it.applyGridMask = false
        it.needLoadGpsInfo = true
        it.displayGridMaskOnPause = false
    }

    /**
     * Closes the screen on any WorkValidChangeEvent, delivered on the main thread, without
     * inspecting the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWorkValidChangeEvent(event: WorkValidChangeEvent) {
        finish()
    }
}
