/*
 * Shows a subclass-supplied list of works in a four-column grid, plays the tapped item in a fixed
 * 16:9 player, and turns the selected items into either a shared export or a saved project opened
 * in the editor. onCreateByFrameworks wires the views, adapter and player, then hands off to the
 * subclass through createTask. Item clicks go through play(), and the selection state decides
 * whether export and preview are enabled. previewProject and the repository observer share
 * currentProjectData: the first sets it and stores it, and the second consumes it when the
 * repository data changes.
 */
package com.melsatra.insta360.editor.tinyprogram.base

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.melsatra.graphicpath.render.source.ExtraInfoAsset
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.activity.ProjectEditorActivity
import com.melsatra.insta360.editor.model.ProjectDataCreator
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.BgmData
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.editor.utils.VideoPlayControl
import com.melsatra.insta360.editor.utils.recyclerview.AdvanceAdapter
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
import kotlinx.android.synthetic.main.activity_tiny_program_multi.*

abstract class TinyProgramMultiActivity : FrameworksActivity() {

    // Set in onCreateByFrameworks only after the work list is found non-empty, so an early finish
    // leaves it uninitialized.
    protected lateinit var adapter: TinyProgramMultiAdapter
    lateinit var videoPlayControl: VideoPlayControl
        protected set
    // This one array is shared by play, export and preview, so every path renders with the same
    // 16:9 ratio.
    private val screenRatio = intArrayOf(16, 9)
    // Holds -1 until the first item plays. The click handler compares against it so that tapping
    // the item already playing does not rebind the player.
    private var playingIndex = -1
    // Gestures, watermark and grid mask are off and playback loops. Auto-play after prepare is off
    // because play() passes its own autoPlay flag on each bind.
    protected val playVideoParams = SimplePlayVideoParams().apply {
        setGestureHorizontalEnabled(false)
        setGestureVerticalEnabled(false)
        setGestureZoomEnabled(false)
        setApplyPivotPoint(false)
        setAutoPlayAfterPrepared(false)
        setLooping(true)
        setApplyWatermark(false)
        setApplyGridMask(false)
        setNeedLoadGpsInfo(true)
        setDisplayGridMaskOnPause(false)
    }
    // Non-null only from the end of previewProject until the observer handles the next repository
    // change.
    var currentProjectData: ProjectData? = null

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        setContentView(R.layout.activity_tiny_program_multi)
        // With no works the activity closes before any listener, adapter or player is created, and
        // createTask is never reached.
        if (getWorkList().isEmpty()) {
            finish()
            return
        }
        // Kept disabled until play() binds a work, so the bar cannot be dragged with nothing
        // loaded.
        v_progressBar.isEnabled = false
        v_back.setOnClickListener { finish() }
        v_preview.setOnClickListener { previewProject() }
        v_export.setOnClickListener { exportProject() }
        setOperationsEnable(false)
        adapter = TinyProgramMultiAdapter()
        adapter.setOnItemClickListener(object : AdvanceAdapter.OnItemClickListener {
            override fun onItemClick(v: View?, pos: Int) {
                val data = adapter.get(pos)
                // Plays only a new position whose item has a result, or any new position when
                // called without a view. A user tap (v non-null) also starts playback. Example:
                // tapping position 2 while 0 plays and item 2 has a result sets playingIndex to 2
                // and auto-plays it.
                if (pos != playingIndex && (data.result != null || v == null)) {
                    adapter.playingIndex = pos
                    play(data.work, data.getVideoParams(screenRatio), v != null)
                    playingIndex = pos
                }
                // Checked separately from playback, so the warning also appears when the tap did
                // not switch the player.
                if (data.detectFailed) {
                    showToast(InstaToast().setType(InstaToast.Type.Warn).setInfoText(R.string.tiny_program_detect_no_tagert).setDuration(1000))
                }
            }
        })
        (v_recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        v_recyclerView.layoutManager = GridLayoutManager(this, 4)
        v_recyclerView.adapter = adapter
        videoPlayControl = VideoPlayControl(this, v_player, v_progressBar)
        videoPlayControl.addOnPlayStateChangeListener(v_playerContainer)
        videoPlayControl.addOnLoadingChangeListener(v_playerContainer)
        videoPlayControl.addOnLoadCompleteListener(object : VideoPlayControl.OnLoadCompleteListener {
            override fun onLoadComplete(player: Any, code: Int) {
                // Each newly loaded work resets the time labels, and the total comes from
                // getDuration(true).
                v_currentTime.text = PlayerProgressBar.formatTime(0)
                v_totalTime.text = PlayerProgressBar.formatTime(videoPlayControl.getDuration(true))
            }
        })
        videoPlayControl.addOnProgressChangeListener(object : VideoPlayControl.OnProgressChangeListener {
            override fun onProgressChanged(progress: Long, fromUser: Boolean) {
                // Progress from user dragging is skipped here, so only playback updates the
                // current-time label.
                if (!fromUser) {
                    v_currentTime.text = PlayerProgressBar.formatTime(progress)
                }
            }
        })
        // The works are bound only after the click and player listeners exist.
        adapter.bind(getWorkList())
        adapter.setOnSelectionChangeListener(object : AdvanceAdapter.OnSelectionChangeListener {
            override fun onSelectionChanged() {
                // Export and preview are enabled exactly when at least one item is selected.
                setOperationsEnable(adapter.getSelections().isNotEmpty())
            }
        })
        // Called last, once the adapter holds the works and the player is ready.
        createTask()
    }

    abstract fun createTask()

    // When true, previewProject sets gyro mode 0 on each copied asset.
    open fun shouldStabStill() = true

    // Besides disabling the buttons, a gray color filter shows the disabled state, and clearing it
    // restores their normal look.
    private fun setOperationsEnable(enable: Boolean) {
        v_export.isEnabled = enable
        v_preview.isEnabled = enable
        if (enable) {
            v_export.clearColorFilter()
            v_preview.clearColorFilter()
        } else {
            v_export.setColorFilter(Color.GRAY)
            v_preview.setColorFilter(Color.GRAY)
        }
    }

    abstract fun getWorkList(): List<IWork>

    private fun play(work: IWork, videoParams: IVideoParams, autoPlay: Boolean) {
        // Exits early when the activity is already destroyed, e.g. for a late callback.
        if (isDestroyed) return
        removeFilter(videoParams)
        v_progressBar.isEnabled = true
        videoParams.setScreenRatio(screenRatio)
        videoPlayControl.bind(work, videoParams, playVideoParams, autoPlay)
    }

    // Releases the player, then builds index-aligned lists from the ordered selections: each work,
    // its filter-stripped video params and a NONE cut scene. The music comes from the first
    // selection whose getBgm is non-null. Nothing is shared if no work was collected.
    private fun exportProject() {
        v_player.destroyResources(false)
        val projectParams = SimpleProjectParams().apply {
            setVideoParamsList(arrayListOf())
            setCutSceneList(arrayListOf())
            setScreenRatio(this@TinyProgramMultiActivity.screenRatio)
        }
        val sharedWorkList = arrayListOf<IWork>()
        var bgm: BgmData? = null
        adapter.getOrderedSelections().forEach {
            sharedWorkList.add(adapter.get(it).work)
            projectParams.getVideoParamsList().add(removeFilter(adapter.get(it).getVideoParams(screenRatio)))
            projectParams.getCutSceneList().add(CutScene(CutScene.Type.NONE))
            if (bgm == null) {
                bgm = adapter.get(it).getBgm()
            }
        }
        // The project params keep their defaults for music when no selection supplies any.
        bgm?.let {
            projectParams.setBgmUrl(it.bgmUrl)
            projectParams.setBgmOffset(it.bgmOffset)
            projectParams.setBgmWeight(it.bgmWeight)
            projectParams.setBgmDuration(it.bgmDuration)
        }
        if (sharedWorkList.isNotEmpty()) {
            Editor.getInstance().dependency.shareProjectWork(this@TinyProgramMultiActivity, sharedWorkList, projectParams, null)
        }
    }

    // Opens the editor for the pending project once the repository data changes
    private val observer = object : Observer<List<ProjectData>> {
        // Opens the editor only when a project is pending, then unregisters itself and re-enables
        // preview. Any other delivery just clears currentProjectData.
        override fun onChanged(t: List<ProjectData>) {
            if (currentProjectData != null) {
                v_player.destroyResources(false)
                ProjectEditorActivity.startActivity(this@TinyProgramMultiActivity, currentProjectData!!.id);
                ProjectRepository.liveData.removeObserver(this)
                v_preview.isEnabled = true
            }
            currentProjectData = null
        }
    }

    private fun previewProject() {
        // Kept disabled so repeated taps cannot queue projects until the observer opens the
        // editor.
        v_preview.isEnabled = false
        // Registration happens before currentProjectData is assigned. A value delivered at
        // registration therefore finds nothing pending and is ignored, and the editor opens on the
        // change after insertToDb.
        ProjectRepository.liveData.observe(this, observer)
        val workList = arrayListOf<IWork>()
        val playerSaveDataList = arrayListOf<PlayerSaveData>()
        val assetList = arrayListOf<ExtraInfoAsset?>()
        var bgm: BgmData? = null
        adapter.getOrderedSelections().forEach {
            workList.add(adapter.get(it).work)
            // The protect-offset flag is carried over from the work's stored record. A null save
            // data here throws.
            val saveData = adapter.get(it).getPlayerSaveData(screenRatio)!!
            val record = RecordUtils.resumeRecord(adapter.get(it).work)
            saveData.isProtectOffsetOn = record.isProtectOffsetOn
            playerSaveDataList.add(saveData)
            if (bgm == null) {
                bgm = adapter.get(it).getBgm()
            }
            val asset = adapter.get(it).work.copyExtraMetaData()
            if (asset != null) {
                // The asset copy is reset to beauty level 0, the original LUT, and the original
                // style filter at intensity 1.
                AssetUtils.setBeautifyFilter(asset, FilterUtils.getBeautyFilterValueFromLevel(0))
                AssetUtils.setLutFilter(asset, LutFilterOriginal.getInstance().filterName)
                AssetUtils.setFilter(
                    asset,
                    FilterUtils.getStyleFilterValueFromFilterAndIntensity(
                        StyleFilterOriginal.getInstance(), 1f
                    )
                )
                if (shouldStabStill()) {
                    AssetUtils.setVideoGyroMode(asset, 0)
                }
                assetList.add(asset)
            } else {
                // A null placeholder keeps assetList aligned by index with workList and
                // playerSaveDataList.
                assetList.add(null)
            }
        }
        currentProjectData = ProjectDataCreator.createProjectDataFromWork(
            workList, playerSaveDataList, assetList, null, screenRatio, bgm ?: BgmData()
        )
        // Storing the project changes ProjectRepository.liveData, which triggers the observer.
        ProjectRepository.insertToDb(currentProjectData!!)
    }

    companion object {
        // Resets the style filter of the given params to the original one
        fun removeFilter(videoParams: IVideoParams): IVideoParams {
            videoParams.setStyleFilter(StyleFilterOriginal.getInstance())
            // The intensity is derived from the original filter's own name, so it matches the
            // filter set just above.
            videoParams.setStyleFilterIntensity(FilterUtils.getStyleFilterIntensityFromValue(StyleFilterOriginal.getInstance().filterName))
            return videoParams
        }
    }

}
