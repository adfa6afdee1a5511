/*
 * Builds and shows a star-lapse preview for one work, then lets the user save it to DCIM or open
 * it as an editor project. The caller hands the work over through launch, which parks it in a
 * static slot that onCreateByFrameworks takes and clears. The first time the window gains focus,
 * exportForPreview either reuses a cached MP4 or starts an export with starry-sky rendering, then
 * plays the result with a default background track. The export and project buttons copy that
 * cached MP4 into DCIM through shareCopyWork. The project path then inserts a ProjectData row and
 * waits on ProjectRepository.liveData before opening ProjectEditorActivity.
 */
package com.melsatra.insta360.editor.tinyprogram.time_shift_star_lapse

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer

import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.IEditorDependency
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.activity.ProjectEditorActivity
import com.melsatra.insta360.editor.model.ProjectDataCreator
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.BgmData
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.single.utils.EditorAppConstants
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.single.view.bgm.Music
import com.melsatra.insta360.editor.single.view.bgm.MusicConfig
import com.melsatra.insta360.editor.widget.CircularProgressBar
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.export.task.single.params.video.IExportVideoParams
import com.melsatra.insta360.frameworks.export.task.single.params.video.SimpleExportVideoParams
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal
import com.melsatra.insta360.frameworks.model.work.WorkManager
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog
import com.melsatra.insta360.frameworks.util.FileUtils
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils

import java.io.File

/**
 * The screen keeps state across callbacks: mExportForPreviewPath is set by exportForPreview,
 * mBgmData is filled by playPreview, and mCopyTargetPath is set by the export button or
 * previewProject. The project flow reads all three.
 */
class StarLapseProgramActivity : FrameworksActivity() {
    companion object {
        private const val TAG_EXIT_DIALOG = "tag_exit_dialog"

        /**
         * The work passed to launch is held here rather than in the Intent, so it only survives
         * until the next onCreateByFrameworks reads it and sets it back to null.
         */
        private var sWorkTmp: IWork? = null

        private const val FRAMERATE = 15
        /**
         * Works out to 15 * 2 * 1024 * 1024 = 31,457,280 bits per second for the preview export.
         */
        private const val BITRATE = FRAMERATE * 2 * 1024 * 1024

        private const val SWITCH_ON = "on"

        /**
         * The static slot must be filled before startActivity, because the new activity reads it
         * during creation. A second launch before that read replaces the first work.
         */
        fun launch(context: Context, work: IWork) {
            val intent = Intent(context, StarLapseProgramActivity::class.java)
            sWorkTmp = work
            context.startActivity(intent)
        }
    }

    private val mPlayerLayout: CardView by lazy {
        findViewById(R.id.star_player_layout)
    }
    private val mPlayerView: VideoPlayerView by lazy {
        findViewById(R.id.star_player)
    }
    private val mBackBtn: ImageView by lazy {
        findViewById(R.id.star_back)
    }
    private val mExportBtn: ImageView by lazy {
        findViewById(R.id.star_export)
    }
    private val mCurrentTimeTV: TextView by lazy {
        findViewById(R.id.star_cur_time)
    }
    private val mTotalTimeTV: TextView by lazy {
        findViewById(R.id.star_total_time)
    }
    private val mPlayerSeekBar: SeekBar by lazy {
        findViewById(R.id.star_player_seek_bar)
    }
    private val mLoadingTip: FrameLayout by lazy {
        findViewById(R.id.star_loading_tip)
    }
    private val mLoadingProgress: CircularProgressBar by lazy {
        findViewById(R.id.star_loading_progress)
    }
    private val mProjectBtn: ImageView by lazy {
        findViewById(R.id.star_project)
    }

    lateinit var mWork: IWork
    lateinit var mExportForPreviewPath: String

    private var mHasInit = false

    var mCopyTargetPath = ""

    var currentProjectData: ProjectData? = null

    /**
     * Fires on any change to the project list, but acts only while currentProjectData is set. It
     * opens the editor for that project once, then detaches itself and clears the field so later
     * list changes do nothing.
     */
    private val observer = object : Observer<List<ProjectData>> {
        override fun onChanged(t: List<ProjectData>) {
            currentProjectData?.let {
                ProjectEditorActivity.startActivity(this@StarLapseProgramActivity, it.id)
                ProjectRepository.liveData.removeObserver(this)
                mPlayerView.destroyResources(false)
                currentProjectData = null
            }
        }
    }

    var mMusicConfig: MusicConfig? = null
    var mDefaultMusic: Music? = null
    var mBgmData: BgmData? = null

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        setContentView(R.layout.activity_star_lapse_program)
        findViewById<TextView>(R.id.star_loading_tip_tv1).text =
            FrameworksStringUtils.getInstance().getString(R.string.time_shift_analysing_tip1)
        findViewById<TextView>(R.id.star_loading_tip_tv2).text =
            FrameworksStringUtils.getInstance().getString(R.string.time_shift_analysing_tip2)

        // If the static slot is empty, for example after the process is recreated, the screen
        // closes, and the return leaves onCreateByFrameworks before any views or music are set up.
        mWork = sWorkTmp ?: run {
            finish()
            return
        }
        // Clearing the slot right away keeps this work from leaking into a later launch.
        sWorkTmp = null

        //init music
        mBgmData = BgmData()
        mMusicConfig = MusicConfig.createFromAssets(FrameworksApplication.getInstance())
        // Takes the second entry of the asset music list as the preview's background track. The
        // force-unwraps assume createFromAssets returns a config with at least two musics.
        mDefaultMusic = mMusicConfig!!.musics[1] as Music
        mDefaultMusic!!.init(FrameworksApplication.getInstance())

        initView()
    }

    override fun onStart() {
        super.onStart()
        setScreenAlwaysWaked(true)
    }

    override fun onStop() {
        setScreenAlwaysWaked(false)
        // Player resources are released whenever the screen leaves view. They are not rebuilt in
        // onStart, because playback is only set up in playPreview after the export.
        mPlayerView.destroyResources(false)
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // mHasInit makes the preview export start only on the first focus gain, so later focus
        // changes from dialogs or returning to the screen don't start another export.
        if (!mHasInit && hasFocus) {
            mHasInit = true
            mLoadingTip.visibility = View.VISIBLE
            exportForPreview(object : IEditorDependency.IExportListener {
                override fun onComplete(itemListIndex: Int, exportIndex: Int) {
                    mLoadingTip.visibility = View.GONE
                }

                override fun onCancel() {
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    mLoadingTip.visibility = View.GONE
                    if (errorCode == EditorAppConstants.ErrorCode.NOT_ENOUGH_MEMORY) {
                        showToast(FrameworksStringUtils.getInstance().getString(R.string.editor_export_not_enough_memory))
                    } else {
                        showToast(errorMsg)
                    }
                }

                override fun onRealProgress(itemListIndex: Int, exportIndex: Int, progress: Float) {

                }

                override fun onFakeProgress(
                    itemListIndex: Int,
                    exportIndex: Int,
                    fakeProgress: Float
                ) {
                    // Appends the fake progress to the analysing text with one decimal, so 42.37
                    // shows as the tip followed by "42.4%", while the circular bar gets the
                    // truncated 42.
                    findViewById<TextView>(R.id.star_loading_tip_tv1).text =
                        FrameworksStringUtils.getInstance()
                            .getString(R.string.time_shift_analysing_tip1) + String.format(
                            "%.1f%%",
                            fakeProgress
                        )
                    mLoadingProgress.progress = fakeProgress.toInt()

                }
            })
        }
    }

    override fun onBackPressed() {
        with(ConfirmDialog()) {
            setTitle(R.string.time_shift_exit_title)
                .setBtnPrimaryText(R.string.confirm)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogButtonClickListener(object :
                    IConfirmDialog.ConfirmDialogButtonClickListener {
                    // On confirm the activity finishes first, then any export still running is
                    // stopped through the editor dependency.
                    override fun onBtnPrimaryClicked() {
                        finish()
                        if (Editor.getInstance().dependency.isExporting) {
                            Editor.getInstance().dependency.stopExportWork()
                        }
                    }

                    override fun onBtnSecondaryClicked() {
                    }
                })
            show(supportFragmentManager, TAG_EXIT_DIALOG)
        }
    }

    private fun exportForPreview(exportListener: IEditorDependency.IExportListener?) {
        val imageParams = buildImageParamsForPreviewExport()
        // The cache file name joins the work name without its extension and the image params'
        // identicalKey. Reopening the same work with the same params therefore reuses the earlier
        // file.
        mExportForPreviewPath = EditorPathUtils.getStarLapseExportCacheFolder() +
                FileUtils.removeFileExtension(mWork.name) + "_" +
                "${imageParams.identicalKey}" +
                ".mp4"
        // This must run after mExportForPreviewPath is assigned, because the builder copies that
        // field into the params' path.
        val exportVideoParams = buildExportVideoParamsForPreviewExport()
        // A cache hit skips the export entirely and reports completion with indices 0, 0, so
        // callers see the same onComplete either way.
        if (File(exportVideoParams.path).exists()) {
            playPreview(exportVideoParams)
            exportListener?.onComplete(0, 0)
        } else {
            // The wrapping listener starts playback before forwarding onComplete, so the outer
            // listener sees completion only after the player has its params. Every other callback
            // is passed through unchanged.
            Editor.getInstance().dependency.startExportWork(
                this, imageParams, exportVideoParams,
                object : IEditorDependency.IExportListener {

                    override fun onComplete(itemListIndex: Int, exportIndex: Int) {
                        playPreview(exportVideoParams)
                        exportListener?.onComplete(itemListIndex, exportIndex)
                    }

                    override fun onCancel() {
                        exportListener?.onCancel()
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        exportListener?.onError(errorCode, errorMsg)
                    }

                    override fun onRealProgress(
                        itemListIndex: Int,
                        exportIndex: Int,
                        progress: Float
                    ) {
                        exportListener?.onRealProgress(itemListIndex, exportIndex, progress)

                    }

                    override fun onFakeProgress(
                        itemListIndex: Int,
                        exportIndex: Int,
                        fakeProgress: Float
                    ) {
                        exportListener?.onFakeProgress(itemListIndex, exportIndex, fakeProgress)
                    }
                }, null)
        }
    }

    private fun buildImageParamsForPreviewExport(): IImageParams {
        val params = ParamsCreator.createImageParams(mWork)
            .apply {
                // Beauty and style filters are reset so the preview is exported without any look
                // the work may carry.
                beautyFilterLevel = 0
                styleFilter = StyleFilterOriginal.getInstance()
                styleFilterIntensity = 0f
            }
        // Only fisheye works take the first screen ratio from ViewModeUtils and the matching
        // "Super" constraint. The constraint is set only when getConstraint returns non-null.
        if (mWork.fileType == FileType.FISH_EYE) {
            (ViewModeUtils.getScreenRatioListWithWork(mWork)[0] as IntArray).also {
                params.screenRatio = it
                ViewModeUtils.getConstraint(mWork, it, "Super")?.apply {
                    params.constraint = this
                }
            }
        }
        return params
    }

    fun splitName(name: String): String {
        return FileUtils.removeFileExtension(name)
    }

    private fun buildExportVideoParamsForPreviewExport(): IExportVideoParams {
        val params = SimpleExportVideoParams().apply {
            path = mExportForPreviewPath
            bitrate = BITRATE
            fps = FRAMERATE
            setStarrySkyEnabled(true)
            starrySkyK = 0.98f
        }
        // Output size depends on file type. VR360 gets 3840 wide with height width / 2, which is
        // 1920.
        if (mWork.fileType == FileType.VR360) {
            params.renderModelType = 10
            params.width = 3840
            params.height = params.width / 2
        } else if (mWork.fileType == FileType.FISH_EYE) {
            params.renderModelType = 1
            // Aspect checks use integer cross-multiplication, so a 4000x3000 source matches 4:3
            // and exports at 2880x2160.
            if (mWork.width * 3 == mWork.height * 4) {
                params.width = 2880
                params.height = params.width * 3 / 4
            } else if (mWork.width * 2 == mWork.height * 3) {
                params.width = 3240
                params.height = params.width * 2 / 3
            } else if (mWork.width.toFloat() / mWork.height > 1.495 && mWork.width.toFloat() / mWork.height <= 1.5) {
                params.width = 3240
                params.height = params.width * 2 / 3
            } else if (mWork.width * 9 == mWork.height * 16) {
                params.width = 3840
                params.height = params.width * 9 / 16
            }
        } else if (mWork.fileType == FileType.UNPANORAMA) {
            params.renderModelType = 10
            if (mWork.width * 3 == mWork.height * 4) {
                params.width = 2880
                params.height = params.width * 3 / 4
            } else if (mWork.width * 2 == mWork.height * 3) {
                params.width = 3240
                params.height = params.width * 2 / 3
            } else if (mWork.width.toFloat() / mWork.height > 1.495 && mWork.width.toFloat() / mWork.height <= 1.5) {
                params.width = 3240
                params.height = params.width * 2 / 3
            } else if (mWork.width * 9 == mWork.height * 16) {
                params.width = 3840
                params.height = params.width * 9 / 16
            }
        }
        return params
    }

    private fun initView() {
        mPlayerView.setLifecycle(lifecycle)
        mPlayerView.setBasePlayerViewListener(object : IBasePlayerViewListener {
            override fun onLoadingStatusChanged() {
                if (mPlayerView.isLoading) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }

            override fun onLoadingFinish() {
                runOnUiThread {
                    // Player callbacks may arrive off the main thread, so text updates are posted
                    // with runOnUiThread.
                    mTotalTimeTV.text = formatTime(mPlayerView.videoTotalDuration)
                    mCurrentTimeTV.text = formatTime(mPlayerView.currentFrameTime)
                }
            }

            override fun onFail(errorCode: Int, domain: String?, desc: String?) {
            }
        })
        mPlayerView.setVideoPlayerViewListener(object : IVideoPlayerViewListener {
            override fun onProgressChanged(current: Long, total: Long) {
                runOnUiThread {
                    // Maps play time onto the 0..10000 seek range. For example, 30,000 of 60,000
                    // ms gives 0.5 * 10000 = 5000.
                    mPlayerSeekBar.progress =
                        (current.toFloat() / total * mPlayerSeekBar.max).toInt()
                    mCurrentTimeTV.text = formatTime(current)
                }
            }
        })
        mPlayerView.setGestureListener(object : IGestureListener {
            override fun onTap(e: MotionEvent?): Boolean {
                if (mPlayerView.isPlaying) {
                    mPlayerView.pause()
                } else {
                    mPlayerView.resume()
                }
                return true
            }
        })
        mPlayerSeekBar.apply {
            // A range of 10000 gives the seek bar finer steps than the default 100 when mapping to
            // video time.
            max = 10000
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                private var mIsPlayingWhenTouch = false

                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only user drags seek the player. Progress set by onProgressChanged above
                    // comes with fromUser false, so it doesn't feed back into a seek.
                    if (fromUser) {
                        val duration = mPlayerView.videoTotalDuration
                        // The reverse mapping of the bar to time: progress 2500 on a 60,000 ms
                        // video gives 2500 * 60000 / 10000 = 15,000 ms.
                        val target = progress * duration / mPlayerSeekBar.max
                        mPlayerView.seekTo(target)
                        mCurrentTimeTV.text = formatTime(target)
                    }
                }

                // Playback is paused during a drag, and whether it was playing is remembered, so
                // onStopTrackingTouch resumes only if the drag interrupted playback.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    if (mPlayerView.isPlaying) {
                        mIsPlayingWhenTouch = true
                        mPlayerView.pause()
                    } else {
                        mIsPlayingWhenTouch = false
                    }
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    if (mIsPlayingWhenTouch) {
                        mPlayerView.resume()
                    }
                }
            })
        }
        mBackBtn.setOnClickListener {
            onBackPressed()
        }
        mProjectBtn.setOnClickListener {
            previewProject(mExportForPreviewPath)
            mPlayerView.destroyResources(false)
        }
        mExportBtn.setOnClickListener {
            // Reads mExportForPreviewPath, which exportForPreview assigns on the first focus gain.
            WorkManager.getInstance().createByUrl("", mExportForPreviewPath)
                .apply { loadExtraData() }
            // Each press builds a fresh DCIM name from the work name without its extension plus
            // the current milliseconds, e.g. clip_1700000000000.mp4. Repeated saves therefore
            // don't overwrite each other.
            mCopyTargetPath = FrameworksPathUtils.getDCIMFolder() +
                    splitName(mWork.name) + "_" +
                    System.currentTimeMillis() + ".mp4"
            showLoading()
            // The cached preview is copied, not moved, so the cache file stays in place for later
            // cache hits and for the project button.
            Editor.getInstance().dependency.shareCopyWork(
                File(mExportForPreviewPath),
                mCopyTargetPath,
                object : IEditorDependency.ICopyListener {
                    override fun onError(errorCode: Int, errorMsg: String?) {
                        hideLoading()
                        if (errorCode == EditorAppConstants.ErrorCode.NOT_ENOUGH_MEMORY) {
                            showToast(FrameworksStringUtils.getInstance().getString(R.string.editor_export_not_enough_memory))
                        } else {
                            showToast(errorMsg)
                        }
                    }

                    override fun onCancel() {
                    }

                    override fun onComplete() {
                        hideLoading()
                        showToast(FrameworksStringUtils.getInstance().getString(R.string.editor_starlapse_export_complete))
                    }

                    override fun onCopyProgress(progress: Float) {
                    }
                })
        }
    }

    /**
     * Runs only after the preview MP4 exists, either from a cache hit or from a finished export.
     * It sizes the player card, records the background track and starts playback.
     */
    private fun playPreview(exportVideoParams: IExportVideoParams) {
        val fileWork =
            WorkManager.getInstance().createByUrl("", exportVideoParams.path).apply { loadExtraData() }
        // The display ratio comes from the exported file: 16:9 for VR360, the first ViewModeUtils
        // ratio for fisheye, or the file's own width and height for non-panoramic output.
        val screenRatio = IntArray(2)
        if (fileWork.fileType == FileType.VR360) {
            screenRatio[0] = 16
            screenRatio[1] = 9
        } else if (fileWork.fileType == FileType.FISH_EYE) {
            screenRatio[0] =
                (ViewModeUtils.getScreenRatioListWithWork(fileWork)[0] as IntArray)[0]
            screenRatio[1] =
                (ViewModeUtils.getScreenRatioListWithWork(fileWork)[0] as IntArray)[1]

        } else if (fileWork.fileType == FileType.UNPANORAMA) {
            screenRatio[0] = fileWork.width
            screenRatio[1] = fileWork.height
        }
        mPlayerLayout.layoutParams.width = FrameworksSystemUtils.getScreenSize()[0]
        // The card spans the screen width and keeps the ratio. For example, a 1080-pixel-wide
        // screen at 16:9 gets 1080 * 9 / 16 = 607 pixels in height.
        mPlayerLayout.layoutParams.height =
            FrameworksSystemUtils.getScreenSize()[0] * screenRatio[1] / screenRatio[0]
        // The track is recorded in mBgmData as well as the player params, because previewProject
        // later hands mBgmData to the new project. It lasts as long as the preview and starts at
        // offset 0.
        mBgmData!!.apply {
            bgmUrl = mDefaultMusic!!.getTempFile(FrameworksApplication.getInstance())
            bgmWeight = 1f
            bgmDuration = fileWork.durationInMs
            bgmOffset = 0
        }
        val videoParams = ParamsCreator.createVideoParams(fileWork).apply {
            bgmDuration = fileWork.durationInMs
            bgmOffset = 0
            bgmUrl = mBgmData!!.bgmUrl
            bgmWeight = 1f
            this.screenRatio = screenRatio
            // The "Super" constraint is applied only when ViewModeUtils returns one for this
            // ratio.
            ViewModeUtils.getConstraint(fileWork, this.screenRatio, "Super")?.let {
                constraint = it
            }
        }
        mPlayerView.setParams(videoParams, SimplePlayVideoParams())
        mPlayerView.play()
    }

    private fun previewProject(path: String) {
        val file = File(path)
        // Reuses a DCIM target already chosen by the export button, so both actions write to the
        // same file name. Otherwise it builds a new timestamped name the same way.
        if (mCopyTargetPath.isEmpty()) {
            mCopyTargetPath = FrameworksPathUtils.getDCIMFolder() +
                    splitName(mWork.name) + "_" +
                    System.currentTimeMillis() + ".mp4"
        }
        showLoading()
        Editor.getInstance().dependency.shareCopyWork(
            file,
            mCopyTargetPath,
            object : IEditorDependency.ICopyListener {
                override fun onError(errorCode: Int, errorMsg: String?) {
                    hideLoading()
                    if (errorCode == EditorAppConstants.ErrorCode.NOT_ENOUGH_MEMORY) {
                        showToast(FrameworksStringUtils.getInstance().getString(R.string.editor_export_not_enough_memory))
                    } else {
                        showToast(errorMsg)
                    }
                }

                override fun onCancel() {
                }

                override fun onComplete() {
                    hideLoading()
                    runOnUiThread {
                        // The observer is registered before currentProjectData is assigned and the
                        // row inserted. A value delivered while registering finds the field null
                        // and is ignored, and the change caused by the insert opens the editor.
                        ProjectRepository.liveData.observe(this@StarLapseProgramActivity, observer)
                        // The new project holds just the copied DCIM file, with a fixed 16:9 ratio
                        // and the background track set by playPreview.
                        currentProjectData = ProjectDataCreator.createProjectDataFromPaths(
                            arrayListOf(mCopyTargetPath),
                            intArrayOf(16, 9),
                            mBgmData!!
                        )
                        ProjectRepository.insertToDb(currentProjectData!!)
                    }
                }

                override fun onCopyProgress(progress: Float) {
                }
            })
    }

    fun formatTime(timeMs: Long): String {
        // Integer division drops the milliseconds, and minutes are not wrapped into hours. For
        // example, 125,000 ms gives 2 minutes and 5 seconds, shown as "02:05", and 3,725,000 ms
        // shows as "62:05".
        val minute = timeMs / 1000 / 60
        val second = timeMs / 1000 % 60
        return String.format("%02d:%02d", minute, second)
    }
}
