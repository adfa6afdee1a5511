/*
 * Shows one work full screen for preview and, when opened for trim download, for choosing a trim
 * range. The work is rebuilt from a serialized key in the intent and wrapped in an EditableWork.
 * It is then played in a VideoPlayerView or an ImagePlayerView added to a container. For video, a
 * DefaultTrimEditor bound to the work rebuilds the progress bar and narrows the player's range as
 * trim handles move. Player callbacks, posted to the main executor, feed positions back through
 * the work's time helper into the bar. Finish saves edits and returns RESULT_OK, close simply
 * finishes, and onDestroy releases whichever player was built.
 */
package com.melsatra.insta360.editor.single.player.trimDownload.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.data.DefaultResourceEditor
import com.melsatra.insta360.editor.function.utils.DurationUtils
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils
import com.melsatra.insta360.editor.single.player.observers.ImagePlayerObserver
import com.melsatra.insta360.editor.single.player.observers.ProgressbarObserver
import com.melsatra.insta360.editor.single.player.observers.VideoPlayerObserver
import com.melsatra.insta360.editor.single.player.widget.trim.DefaultTrimController
import com.melsatra.insta360.editor.single.player.widget.trim.DefaultTrimEditor
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.smart.choose.ai.isVR360
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.work.WorkManager
import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.abseditor.AbsTrimUI
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.image.ImagePlayerView
import com.melsatra.insta360.frameworks.ui.player.image.SimplePlayImageParams
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

/**
 * As the IVideoPlayerViewListener, the activity receives playback callbacks from the video player.
 * Each callback posts its work to the main executor before touching views.
 */
class PreviewTrimPlayerActivity : FrameworksActivity(), IVideoPlayerViewListener {

    lateinit var progressBar: PlayerProgressBar
    private lateinit var trimEditor: DefaultTrimEditor
    lateinit var trimController: DefaultTrimController
    lateinit var eWork: EditableWork
    private lateinit var tvTitle: TextView
    /**
     * Only one of videoPlayerView and imagePlayerView is assigned, depending on eWork.isVideo().
     * Reading the other one throws UninitializedPropertyAccessException, so every use sits behind
     * the same video check.
     */
    lateinit var videoPlayerView: VideoPlayerView
    lateinit var imagePlayerView: ImagePlayerView
    private lateinit var trimPlayerContainer: FrameLayout

    private val videoPlayerObserver = VideoPlayerObserver()
    private val imagePlayerObserver = ImagePlayerObserver()

    /**
     * Assigned only on the video path. destroyPlayer reads it only when the work is a video.
     */
    private lateinit var progressBarObserver: ProgressbarObserver

    /**
     * Set by either trim start and cleared by onStopTrim. updatePlayRange uses it to widen the
     * range once per trim session, and a tap uses it to end a pending trim before resuming.
     */
    private var isTrimming = false
    private var isForTrimDownload = false

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        setContentView(R.layout.trim_player_activity)
        // A missing extra counts as trim download, which shows the trim title and handles.
        isForTrimDownload = intent.getBooleanExtra(KEY_IS_FOR_TRIM_DOWNLOAD, true)

        tvTitle = findViewById(R.id.activity_player_trim_tv_title)
        trimPlayerContainer = findViewById(R.id.trim_player_container)
        if (isForTrimDownload) {
            tvTitle.text = FrameworksStringUtils.getInstance().getString(R.string.editor_trim_title)
        } else {
            tvTitle.text = ""
        }

        // Close sets no result, so the caller receives Android's default RESULT_CANCELED.
        findViewById<ImageView>(R.id.activity_player_trim_iv_close).setOnClickListener { finish() }
        // save sets RESULT_OK before finish, so the result is in place when the activity closes.
        findViewById<ImageView>(R.id.activity_player_trim_iv_finish).setOnClickListener {
            save()
            finish()
        }

        // The order matters: initPlayer reads eWork, which loadData creates.
        loadData()
        initPlayer()
    }

    override fun onDestroyByFrameworks() {
        super.onDestroyByFrameworks()
        destroyPlayer()
    }

    private fun loadData() {
        val work = WorkManager.getInstance().createByKey(intent.getStringExtra(KEY_WORK_SERIALIZED_KEY))
        eWork = EditableWork(work, DefaultResourceEditor())
    }

    private fun initPlayer() {
        progressBar = findViewById(R.id.trim_progress_bar)
        trimController = findViewById(R.id.trim_handle)

        if (eWork.isVideo()) {
            videoPlayerView = VideoPlayerView(this)
            trimPlayerContainer.addView(videoPlayerView)
            progressBar.visibility = View.VISIBLE
            if (isForTrimDownload) {
                trimController.visibility = View.VISIBLE
            } else {
                trimController.visibility = View.GONE
            }
            // Before any trimming, the back button is hidden and the bar's minimum trim space is
            // set to 1000.
            trimController.setShowBackBtn(false)
            progressBar.setMinTrimSpace(1000)

            // The progress bar doubles as the section selector the trim editor reports handle
            // positions to.
            val progressBarSectionSelector: AbsTrimUI.TrimSectionSelector = progressBar
            trimEditor = object : DefaultTrimEditor(trimController, progressBarSectionSelector) {
                // Widens playback to the whole clip first, then rebuilds the bar from the current
                // video params. trimStart is applied both before and after init with the work's
                // current section bounds.
                override fun onStartTrimLeft() {
                    super.onStartTrimLeft()
                    updatePlayRange()
                    progressBar.destroy()
                    progressBar.trimStart(eWork.curTrimSection.start, eWork.curTrimSection.end)
                    progressBar.init(videoPlayerView.videoParams, true, 0)
                    progressBar.trimStart(eWork.curTrimSection.start, eWork.curTrimSection.end)

                    isTrimming = true
                }

                // Mirrors onStartTrimLeft for the right handle, using trimEnd on the rebuilt bar.
                override fun onStartTrimRight() {
                    super.onStartTrimRight()
                    updatePlayRange()
                    progressBar.destroy()
                    progressBar.trimEnd(eWork.curTrimSection.start, eWork.curTrimSection.end)
                    progressBar.init(videoPlayerView.videoParams, true, 0)
                    progressBar.trimEnd(eWork.curTrimSection.start, eWork.curTrimSection.end)

                    isTrimming = true
                }

                // Rebuilds the bar without trim state and limits playback to the chosen section.
                // The section is kept in source time and converted to media time for the player;
                // with looping on, playback then cycles inside the section.
                override fun onStopTrim() {
                    super.onStopTrim()
                    progressBar.destroy()
                    progressBar.stopTrim()
                    progressBar.init(videoPlayerView.videoParams, true, 0)

                    val start = videoPlayerView.convertSrcTimeToMediaTime(eWork.curTrimSection.start)
                    val end = videoPlayerView.convertSrcTimeToMediaTime(eWork.curTrimSection.end)
                    videoPlayerView.setCustomizedPlayRange(start, end)

                    isTrimming = false
                }
            }

            // Keeps the bar in step with the player. It is bound to the work below, once the time
            // converter is wired.
            progressBarObserver = ProgressbarObserver(videoPlayerView, progressBar)

            trimEditor.bindTrimableModel(eWork)

            // Source-to-media time conversions go through the player. The bar shares the same
            // helper, so both use one clock.
            eWork.timeHelper().setTimeConverter(videoPlayerView)
            progressBar.setTimerConverter(eWork.timeHelper())
            videoPlayerObserver.subscribeWork(eWork, videoPlayerView)
            progressBarObserver.bindWork(eWork)

            videoPlayerView.setLifecycle(lifecycle)
            videoPlayerView.setBasePlayerViewListener(object : IBasePlayerViewListener {
                override fun onLoadingStatusChanged() {
                    if (videoPlayerView.isLoading) {
                        // Cancelling the loading indicator finishes the activity.
                        showLoading(true) { finish() }
                    } else {
                        hideLoading()
                    }
                }

                // Once loading ends, the bar is rebuilt from the loaded params, free capture is
                // hidden and the trim length is shown. For a section from 2000 to 7000, the 5000
                // span is converted to media time and then formatted. If videoParams is null,
                // nothing happens.
                override fun onLoadingFinish() {
                    ThreadManager.getMainExecutor().execute {
                        videoPlayerView.videoParams?.let {
                            progressBar.destroy()
                            progressBar.init(it, true, 0)
                            progressBar.hideFreeCapture()
                            trimController.onTrimming(DurationUtils.getShowTimeText(videoPlayerView.convertSrcTimeToMediaTime(eWork.curTrimSection.end - eWork.curTrimSection.start)))
                        }
                    }
                }

                // Any playback failure is shown as an error toast carrying the domain, description
                // and code.
                override fun onFail(errorCode: Int, domain: String, desc: String) {
                    showToast(InstaToast()
                        .setType(InstaToast.Type.Error)
                        .setInfoText("Play Failed, domain: $domain, desc: $desc")
                        .setErrorCode(errorCode))
                }
            })

            videoPlayerView.setVideoPlayerViewListener(this)
            videoPlayerView.setGestureListener(object : IGestureListener {
                // If playing, pauses. Otherwise it ends any open trim, which narrows the range
                // through onStopTrim, and then resumes only if playback has not already started.
                // Returning true consumes the tap.
                override fun onTap(e: MotionEvent?): Boolean {
                    if (videoPlayerView.isPlaying) {
                        videoPlayerView.pause()
                    } else {
                        if (isTrimming) {
                            trimEditor.stopTrim()
                        }
                        if (!videoPlayerView.isPlaying) {
                            videoPlayerView.resume()
                        }
                    }
                    return true
                }
            })

            // Video params are built from the work and the record RecordUtils returns, seeded with
            // player save data that carries no edits.
            val videoParams = EditorParamUtils.buildVideoParams(eWork.work, RecordUtils.resumeRecord(eWork.work, EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(eWork.work)))
            val builder = SimplePlayVideoParams()
            // Playback waits for the explicit play() below and loops. Zoom and drag gestures are
            // enabled only for 360 works that are not bullet time, but general gestures stay on
            // for every video.
            builder.setAutoPlayAfterPrepared(false)
            builder.setLooping(true)
            builder.setGestureZoomEnabled(eWork.work.isVR360() && !eWork.work.isBulletTime)
            builder.setGestureHorizontalEnabled(eWork.work.isVR360() && !eWork.work.isBulletTime)
            builder.setGestureVerticalEnabled(eWork.work.isVR360() && !eWork.work.isBulletTime)
            builder.setGestureEnabled(true)
            videoPlayerView.setParams(videoParams, builder)
            videoPlayerView.play()
        } else {
            // Images get no progress bar and no trim handles. Their load-finish callback does
            // nothing, and all gestures follow isVR360.
            imagePlayerView = ImagePlayerView(this)
            trimPlayerContainer.addView(imagePlayerView)
            progressBar.visibility = View.GONE
            trimController.visibility = View.GONE

            imagePlayerObserver.bindWork(eWork, imagePlayerView)
            imagePlayerView.setLifecycle(lifecycle)
            imagePlayerView.setBasePlayerViewListener(object : IBasePlayerViewListener {
                override fun onLoadingStatusChanged() {
                    if (imagePlayerView.isLoading) {
                        showLoading(true) { finish() }
                    } else {
                        hideLoading()
                    }
                }

                override fun onLoadingFinish() {

                }

                override fun onFail(errorCode: Int, domain: String, desc: String) {
                    showToast(InstaToast()
                        .setType(InstaToast.Type.Error)
                        .setInfoText("Play Failed, domain: $domain, desc: $desc")
                        .setErrorCode(errorCode))
                }
            })

            val imageParams = EditorParamUtils.buildImageParams(eWork.work, RecordUtils.resumeRecord(eWork.work, EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(eWork.work)))
            val builder = SimplePlayImageParams()
            builder.setGestureZoomEnabled(eWork.work.isVR360())
            builder.setGestureHorizontalEnabled(eWork.work.isVR360())
            builder.setGestureVerticalEnabled(eWork.work.isVR360())
            builder.setGestureEnabled(eWork.work.isVR360())
            imagePlayerView.setParams(imageParams, builder)
            imagePlayerView.play()
        }
    }

    // Before trimming starts, let the player cover the whole clip
    private fun updatePlayRange() {
        // Returns early if a trim is already running, so switching handles mid-trim keeps the
        // widened range. Otherwise it pauses and opens playback from 0 to the full duration
        // converted to media time.
        if (isTrimming) return
        videoPlayerView.pause()
        val clipEnd = videoPlayerView.convertSrcTimeToMediaTime(eWork.durationInMs)
        videoPlayerView.setCustomizedPlayRange(0, clipEnd)
    }

    /**
     * Follows the same video/image split as initPlayer, so only the fields built for this work are
     * released. The leak check runs last, after observers have unsubscribed.
     */
    private fun destroyPlayer() {
        if (eWork.isVideo()) {
            videoPlayerObserver.unSubscribe()
            progressBarObserver.unBind()
            progressBar.destroy()
            videoPlayerView.destroyResources(true)
        } else {
            imagePlayerView.destroyResources(true)
        }
        eWork.checkListenerLeak()
    }

    /**
     * Only video works have trim edits to commit. RESULT_OK is set for images too.
     */
    private fun save() {
        if (eWork.isVideo()) {
            eWork.edit().batchSave()
        }
        setResult(Activity.RESULT_OK)
    }

    override fun onPlayStateChanged() {
        ThreadManager.getMainExecutor().execute {
            // The screen is kept on only while the video is playing.
            videoPlayerView.keepScreenOn = videoPlayerView.isPlaying
        }
    }

    override fun onSeekComplete() {
        ThreadManager.getMainExecutor().execute {
            // After a seek, the bar refreshes its thumbnail if it needs to.
            progressBar.updateProgressThumbnailIfNeed()
        }
    }

    override fun onCalculateAntiShakeDataProgress(progress: Float) {
        ThreadManager.getMainExecutor().execute {
            // Progress arrives as a fraction and is shown as a whole percent: 0.427 becomes 42.
            updateLoadingText(FrameworksStringUtils.getInstance().getString(R.string.loading_progress, progress.times(100).toInt()))
        }
    }

    override fun onProgressChanged(position: Long, length: Long) {
        ThreadManager.getMainExecutor().execute {
            val bar = progressBar
            // The clock takes the player's media position. The bar is then given that position
            // converted to source time, the same timeline the trim section uses.
            eWork.timeHelper().updateClock(position)
            bar.setProgressFromOutside(eWork.timeHelper().convertMediaTimeToSrcTime(position), false)
        }
    }

    /**
     * Nothing to do, since playback loops.
     */
    override fun onCompletion() {
    }

    companion object {

        /**
         * Intent extra keys shared by launch and onCreateByFrameworks.
         */
        const val KEY_WORK_SERIALIZED_KEY = "key_work_serialized_key"
        const val KEY_IS_FOR_TRIM_DOWNLOAD = "key_is_for_trim_download"

        /**
         * Only the work's serialized key travels in the intent, and the work is recreated from it
         * on open. The result is delivered to this activity.
         */
        fun launch(context: FrameworksActivity, work: IWork, isTrimDownload: Boolean, requestCode: Int) {
            val intent = Intent(context, PreviewTrimPlayerActivity::class.java)
            intent.putExtra(KEY_WORK_SERIALIZED_KEY, work.serializedKey)
            intent.putExtra(KEY_IS_FOR_TRIM_DOWNLOAD, isTrimDownload)
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * Same as the activity overload, but the fragment starts the screen, so the result is
         * delivered to the fragment.
         */
        fun launch(fragment: Fragment, work: IWork, isTrimDownload: Boolean, requestCode: Int) {
            val intent = Intent(fragment.context, PreviewTrimPlayerActivity::class.java)
            intent.putExtra(KEY_WORK_SERIALIZED_KEY, work.serializedKey)
            intent.putExtra(KEY_IS_FOR_TRIM_DOWNLOAD, isTrimDownload)
            fragment.startActivityForResult(intent, requestCode)
        }

    }

}
