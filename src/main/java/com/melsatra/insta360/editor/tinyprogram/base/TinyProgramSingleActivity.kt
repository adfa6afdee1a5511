/*
 * Runs a detection task on one work, shows its progress, then plays the detected video (or the
 * untouched one if detection fails) and lets the user export it or open it as a project in the
 * editor. onCreateByFrameworks sets up views and the player controller and then calls the
 * subclass's createTask. The task reports back through the TinyProgramDetectListener callbacks,
 * which switch to the UI thread. A successful result is stored in result and enables the export
 * and preview buttons. Both actions read that result and the fixed 16:9 screenRatio, and preview
 * keeps its pending project in currentProjectData until the repository reports a change.
 */
package com.melsatra.insta360.editor.tinyprogram.base

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.melsatra.graphicpath.render.source.ExtraInfoAsset
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.activity.ProjectEditorActivity
import com.melsatra.insta360.editor.model.ProjectDataCreator
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.BgmData
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.utils.VideoPlayControl
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.asset.AssetUtils
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.params.CutScene
import com.melsatra.insta360.frameworks.ui.player.project.SimpleProjectParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.util.FilterUtils
import kotlinx.android.synthetic.main.activity_tiny_program_single.*

abstract class TinyProgramSingleActivity : FrameworksActivity(), TinyProgramDetectListener {

    // Fixed 16:9 ratio given to every set of video params, project params and saved player data
    // built here, so playback, export and preview all use one frame shape.
    private val screenRatio = intArrayOf(16, 9)

    // Assigned in onCreateByFrameworks before createTask runs, so the listener callbacks can use
    // it.
    protected lateinit var videoPlayControl: VideoPlayControl

    abstract val work: IWork

    // Set only by onSuccess with a non-null result; while it is null, export and preview do
    // nothing.
    private var result: TinyProgramDetectResult? = null

    // Called as the last step of onCreateByFrameworks, after the views and the player controller
    // exist, because the detect callbacks write to both.
    abstract fun createTask()

    // One shared playback config passed to every bind call in play: gestures are off, and the clip
    // autoplays once prepared and loops.
    protected val playVideoParams: SimplePlayVideoParams = SimplePlayVideoParams().apply {
        isGestureHorizontalEnabled = false
        isGestureVerticalEnabled = false
        isGestureZoomEnabled = false
        isApplyPivotPoint = false
        isAutoPlayAfterPrepared = true
        isLooping = true
        isApplyWatermark = false
        isApplyGridMask = false
        isNeedLoadGpsInfo = true
        isDisplayGridMaskOnPause = false
    }

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        // The synthetic view references used below only resolve after the layout is set.
        setContentView(R.layout.activity_tiny_program_single)

        // 初始化页面标签
        v_loadingTip1.text =
            FrameworksStringUtils.getInstance().getString(R.string.time_shift_analysing_tip1)
        v_loadingTip2.text =
            FrameworksStringUtils.getInstance().getString(R.string.time_shift_analysing_tip2)
        // Stays disabled until play binds a video.
        v_progressBar.isEnabled = false

        // 初始化按钮
        v_back.setOnClickListener {
            finish()
        }
        v_preview.setOnClickListener {
            previewProject()
        }
        v_export.setOnClickListener {
            exportProject()
        }
        // Export and preview stay grey and disabled until onSuccess brings a result.
        setOperationsEnable(false)

        // 初始化视频播放控制器
        videoPlayControl = VideoPlayControl(this, v_player, v_progressBar)
        videoPlayControl.addOnPlayStateChangeListener(v_playerContainer)
        videoPlayControl.addOnLoadingChangeListener(v_playerContainer)
        videoPlayControl.addOnLoadCompleteListener(object :
            VideoPlayControl.OnLoadCompleteListener {
            override fun onLoadComplete(player: Any, errorCode: Int) {
                v_currentTime.text = PlayerProgressBar.formatTime(0)
                v_totalTime.text = PlayerProgressBar.formatTime(
                    videoPlayControl.getDuration(true)
                )
            }
        })
        videoPlayControl.addOnProgressChangeListener(object :
            VideoPlayControl.OnProgressChangeListener {
            override fun onProgressChanged(progress: Long, isControlLock: Boolean) {
                // While the control is locked, the time label is left as it is.
                if (!isControlLock) {
                    v_currentTime.text = PlayerProgressBar.formatTime(progress)
                }
            }
        })

        createTask()
    }

    override fun onProgress(work: IWork?, progress: Float) {
        // Progress may still arrive after the activity is gone; returning here keeps destroyed
        // views from being touched.
        if (isDestroyed) {
            return
        }
        runOnUiThread {
            // progress is a fraction, so 0.4567 shows "45.7%" and fills 0.4567 of the bar's max,
            // truncated to an int.
            v_loadingProgress.text = String.format("%.1f%%", progress * 100)
            v_detectProgress.progress = (v_detectProgress.max * progress).toInt()
        }
    }

    override fun onSuccess(work: IWork?, result: TinyProgramDetectResult?) {
        if (isDestroyed) {
            return
        }
        runOnUiThread {
            v_loadingInfo.visibility = View.GONE
            // The loading overlay is hidden even with no result, but then nothing plays and the
            // buttons stay disabled.
            if (result == null) {
                return@runOnUiThread
            }

            // 记录检测结果
            this.result = result

            // 播放检测后的视频playerView
            setOperationsEnable(true)
            play(
                this.work,
                result.toVideoParams(this.work, screenRatio),
                true
            )
        }
    }

    // Falls back to the original video without autoplay; result stays null, so export and preview
    // remain disabled.
    override fun onFailed(work: IWork?) {
        if (isDestroyed) {
            return
        }
        runOnUiThread {
            v_loadingInfo.visibility = View.GONE

            // 直接播放检测前的视频playerView; a 360 work's player needs a view constraint, the ratio's default one
            play(
                this.work,
                ParamsCreator.createVideoParams(work).apply {
                    // Inside apply, a bare screenRatio is the params' own property, so the
                    // activity field needs the qualified this.
                    screenRatio = this@TinyProgramSingleActivity.screenRatio
                    constraint = ViewModeUtils.getConstraintResult(this@TinyProgramSingleActivity.work, screenRatio)?.defaultItem
                },
                false
            )

            // 展示toast
            showToast(
                InstaToast()
                    .setType(InstaToast.Type.Warn)
                    .setInfoText(R.string.tiny_program_detect_no_tagert)
                    .setDuration(999 * 1000)
            )
        }
    }

    // The batch-complete callback is not used here.
    override fun onComplete(failedWorkCount: Int) {
    }

    // Disabled buttons get a gray tint, which is cleared again when they are enabled.
    private fun setOperationsEnable(enabled: Boolean) {
        v_export.isEnabled = enabled
        v_preview.isEnabled = enabled
        if (enabled) {
            v_export.clearColorFilter()
            v_preview.clearColorFilter()
        } else {
            v_export.setColorFilter(Color.GRAY)
            v_preview.setColorFilter(Color.GRAY)
        }
    }

    // Every video shown here has its style filter reset and the 16:9 ratio forced before it is
    // bound to the player.
    private fun play(work: IWork, videoParams: IVideoParams, autoPlay: Boolean) {
        // 视频去滤镜
        removeFilter(videoParams)

        // 播放video
        v_progressBar.isEnabled = true
        videoParams.screenRatio = screenRatio
        videoPlayControl.bind(work, videoParams, playVideoParams, autoPlay)
    }

    private fun exportProject() {
        // 停止并释放播放器
        v_player.destroyResources(false)

        // The project holds one work, one video params entry and one cut scene with no transition.
        result?.let {
            // 创建Project参数
            val projectParams = SimpleProjectParams()
            projectParams.videoParamsList = arrayListOf()
            projectParams.cutSceneList = arrayListOf()
            projectParams.screenRatio = screenRatio

            // 配置工程所包含的workList
            val workList = listOf(work)

            // 配置工程的videoParamsList
            projectParams.videoParamsList.add(
                removeFilter(
                    it.toVideoParams(work, screenRatio)
                )
            )

            // 配置工程的cutSceneList
            projectParams.cutSceneList.add(CutScene(CutScene.Type.NONE))

            // 配置工程的bgm
            result?.bgm?.let {
                // The bgm fields are set only when the result carries music; otherwise they are
                // left at their defaults.
                projectParams.bgmUrl = it.bgmUrl
                projectParams.bgmOffset = it.bgmOffset
                projectParams.bgmWeight = it.bgmWeight
                projectParams.bgmDuration = it.bgmDuration
            }

            // 导出
            Editor.getInstance().dependency.shareProjectWork(
                this,
                workList,
                projectParams,
                null
            )
        }
    }

    // Sets the original style filter and its matching intensity on the given instance and returns
    // that same instance, so calls can be nested inline.
    private fun removeFilter(videoParams: IVideoParams): IVideoParams {
        videoParams.styleFilter = StyleFilterOriginal.getInstance()
        videoParams.styleFilterIntensity =
            FilterUtils.getStyleFilterIntensityFromValue(StyleFilterOriginal.getInstance().filterName)
        return videoParams
    }

    // Called on each change of the repository list. It acts only while a preview project is
    // pending: it releases the player, opens the editor with the project's id, unregisters itself
    // and re-enables preview.
    private val observer = object : Observer<List<ProjectData>> {
        override fun onChanged(t: List<ProjectData>) {
            if (currentProjectData != null) {
                // 停止并释放播放器
                v_player.destroyResources(false)

                // 跳转到"工程编辑页面"
                ProjectEditorActivity.startActivity(
                    this@TinyProgramSingleActivity,
                    currentProjectData!!.id
                )

                // 移除观察者
                ProjectRepository.liveData.removeObserver(this)

                // 配置操作按钮
                v_preview.isEnabled = true

                // currentProjectData 置空
                currentProjectData = null
            }
            // Cleared on every call, so an emission that arrives with nothing pending leaves no
            // state behind.
            currentProjectData = null
        }
    }

    // Set by previewProject just before the insert and read by the observer to know which project
    // to open.
    var currentProjectData: ProjectData? = null

    private fun previewProject() {
        // The observer is registered before currentProjectData is set, so if LiveData replays its
        // current list on registration, the observer finds nothing pending and ignores it. Only
        // the change caused by the insert below then opens the editor.
        result?.let {
            // 配置操作按钮
            v_preview.isEnabled = false

            // 添加观察者，并等待跳转"工程编辑页面"
            ProjectRepository.liveData.observe(this, observer)

            // 创建工程所包含的workList
            val workList = listOf(work)

            // 创建工程的extraAssetList
            val extraAssetList = arrayListOf<ExtraInfoAsset?>()
            // copyExtraMetaData may return null; in that case a null entry is added, so the asset
            // list still has one item per work.
            val workCoverAsset = work.copyExtraMetaData()
            // The cover is reset to no beautify, the original LUT and the original style at
            // intensity 1f, matching what the player showed.
            workCoverAsset?.let { cover ->
                AssetUtils.setBeautifyFilter(cover, FilterUtils.getBeautyFilterValueFromLevel(0))
                AssetUtils.setLutFilter(cover, LutFilterOriginal.getInstance().filterName)
                AssetUtils.setFilter(
                    cover,
                    FilterUtils.getStyleFilterValueFromFilterAndIntensity(
                        StyleFilterOriginal.getInstance(),
                        1f
                    )
                )
                // Subclasses can override this check. With the default of true, the cover stores
                // video gyro mode 0.
                if (shouldStabStill()) {
                    AssetUtils.setVideoGyroMode(cover, 0)
                }
                extraAssetList.add(cover)
            } ?: extraAssetList.add(null)

            // The player state saved from the result, with the protect-offset flag carried over
            // from the work's resumed record.
            val workPlayerSaveDataList = listOf(
                it.toPlayerSaveData(work, screenRatio).also { data ->
                    data.setProtectOffsetOn(RecordUtils.resumeRecord(work).isProtectOffsetOn)
                }
            )

            // 创建ProjectData并插入数据库
            currentProjectData = ProjectDataCreator.createProjectDataFromWork(
                workList,
                workPlayerSaveDataList,
                extraAssetList,
                null,
                screenRatio,
                it.bgm ?: BgmData()
            )
            // Inserting into the repository changes its live data, which is what triggers the
            // observer to open the editor.
            currentProjectData?.let { projectData ->
                ProjectRepository.insertToDb(projectData)
            }
        }
    }

    // Default used by previewProject to decide whether to set the gyro mode on the cover.
    open fun shouldStabStill(): Boolean {
        return true
    }

}
