/*
 * Forwards edit events from an EditableWork to a VideoPlayerView. subscribeWork stores the work
 * and player, then registers this object with the work as global, config, filter, trim, BGM, speed
 * and free-capture listener; unSubscribe removes the same registrations. Callbacks either call
 * player setters directly or write into playerView.videoParams. Saves of trim, BGM and speed then
 * call replay so the player restarts with the new values, while in-progress changes such as trim
 * dragging only update state. subscribeWork must run before any callback, because that is where
 * playerView is assigned.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.widget

import com.melsatra.insta360.editor.abseditor.BatchSaveItem
import com.melsatra.insta360.editor.abseditor.BgmSaveItem
import com.melsatra.insta360.editor.abseditor.BgmStruct
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.EditorObserver
import com.melsatra.insta360.editor.abseditor.FreeCaptureSaveItem
import com.melsatra.insta360.editor.abseditor.IBgmModel
import com.melsatra.insta360.editor.abseditor.IBgmObserver
import com.melsatra.insta360.editor.abseditor.IFilterModel
import com.melsatra.insta360.editor.abseditor.IFilterObserver
import com.melsatra.insta360.editor.abseditor.IFreeCaptureObserver
import com.melsatra.insta360.editor.abseditor.IFreeCaptureableModel
import com.melsatra.insta360.editor.abseditor.ISpeedObserver
import com.melsatra.insta360.editor.abseditor.ISpeedableModel
import com.melsatra.insta360.editor.abseditor.ITrimObserver
import com.melsatra.insta360.editor.abseditor.ITrimableModel
import com.melsatra.insta360.editor.abseditor.Section
import com.melsatra.insta360.editor.abseditor.SpeedSaveItem
import com.melsatra.insta360.editor.abseditor.TrimSaveItem
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.antishake.AntiShakeMode
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView

class GoVideoPlayerObserver : IFilterObserver, ITrimObserver, EditorObserver, IBgmObserver,
    ISpeedObserver, EditableWork.IConfigObserver, IFreeCaptureObserver{

    /**
     * The work whose listeners are registered; null means nothing is subscribed, so unSubscribe
     * has nothing to remove.
     */
    private var currentWork: EditableWork? = null
     /**
      * Assigned only in subscribeWork; any callback that reaches the player before that throws
      * UninitializedPropertyAccessException.
      */
     lateinit var playerView: VideoPlayerView

    companion object {
        val sLogger: Logger = Logger.getLogger("GoVideoPlayerObserver")
    }

    override fun onDeleteFreeCapture(
        record: java.util.ArrayList<Record>,
        curList: java.util.ArrayList<Record>
    ): Unit {
        sLogger.fi("[onDeleteFreeCapture] record = $record , curList = $curList")
        // The full current list replaces the player's records; resetting the angle afterwards
        // makes the view start from the updated capture path.
        playerView.setRecordList(curList)
        playerView.resetViewAngle()
    }

    override fun onAddFreeCapture(record: Record, curList: java.util.ArrayList<Record>): Unit {
        sLogger.fi("[onAddFreeCapture] record = $record , curList = $curList")
        playerView.setRecordList(curList)
        playerView.resetViewAngle()
    }

    /**
     * Only logs; this also runs for each FreeCaptureSaveItem in onBatchSave, so a batch holding
     * only that item changes no player state.
     */
    override fun onSaveFreeCapture(list: java.util.ArrayList<Record>): Unit {
        sLogger.fi("[onDeleteFreeCapture] curList = $list" )

    }

    override fun onViewModeChange(mode: ViewMode?) {
        // A null mode is passed through unchanged to the player.
        playerView.viewMode = mode
    }

    override fun onShakeModeChange(mode: AntiShakeMode) {
        playerView.antiShakeMode = mode
        playerView.resetViewAngle()
    }

    /**
     * Hands the player its own current parameter objects so that edits made in place on
     * videoParams take effect, then restarts playback.
     */
    private fun replay() {
        playerView.setParams(playerView.videoParams, playerView.playVideoParams)
        playerView.play()
    }

    override fun onMotionBlurChange(isMotionBlur: Boolean) {
        sLogger.fi("[onMotionBlurChange] isMotionBlur = $isMotionBlur" )
    }

    override fun onSaveSpeed(
        section: java.util.ArrayList<SpeedSection>,
        isMotionBlur: Boolean
    ): Unit {
        sLogger.fi("[onSaveSpeed] section = $section")
        // The list is emptied and refilled in place rather than replaced, so any holder of the
        // same list object sees the new sections.
        playerView.videoParams.speedSectionList.clear()
        playerView.videoParams.speedSectionList.addAll(section)
        playerView.videoParams.setMotionBlur(isMotionBlur)
        replay()
    }

    fun subscribeWork(work: EditableWork, playerView: VideoPlayerView) {
        sLogger.fi("[subscribeWork] work : $work")
        if (currentWork != null) {
            sLogger.fe("[subscribeWork] cause listeners leak, remember unSubscribe pre EditableWork")
        }
        // Called with fromUser = false, which only changes the log line; it detaches any previous
        // work before the new one is stored.
        unSubscribe(false)
        currentWork = work
        this.playerView = playerView
        // Each cast requires the work to implement the matching model interface; the registration
        // order mirrors the removal order in unSubscribe.
        currentWork?.apply {
            registerGlobalListener(this@GoVideoPlayerObserver)
            registerConfigObserver(this@GoVideoPlayerObserver)
            subscribeFilter(this as IFilterModel)
            subscribeTrimer(this as ITrimableModel)
            subscribeBgm(this as IBgmModel)
            subscribeSpeed(this as ISpeedableModel)
            subscribeFreeCapture(this as IFreeCaptureableModel)
        }
    }

    fun unSubscribe(fromUser: Boolean = true) {
        sLogger.fi("[unSubscribe] currentWork : $currentWork, fromUser=$fromUser")
        // Does nothing when no work is subscribed, so calling it twice is harmless.
        currentWork?.apply {
            unRegisterGlobalListener(this@GoVideoPlayerObserver)
            unRegisterConfigObserver(this@GoVideoPlayerObserver)
            unSubscribeFilter(this as IFilterModel)
            unSubscribeTrimer(this as ITrimableModel)
            unSubscribeBgm(this as IBgmModel)
            unSubscribeSpeed(this as ISpeedableModel)
            unSubscribeFreeCapture(this as IFreeCaptureableModel)
        }
        currentWork = null
    }


    override fun onSaveFilter(filter: StyleFilter, tag: String?) {
        // Only logs; the player's filter is changed through onFilterChange.
        sLogger.fi("onSaveFilter filter = ${filter.filterName}")
    }

    override fun onSaveBgm(bgm: BgmStruct) {
        sLogger.fi("[onSaveBgm] bgm = $bgm")
        playerView.videoParams.bgmUrl =  bgm.url
        playerView.videoParams.bgmWeight = bgm.weight
        playerView.videoParams.bgmOffset = bgm.offset
        playerView.videoParams.bgmDuration = bgm.duration
        replay()
    }

    override fun onBatchSave(item: BatchSaveItem) {
        sLogger.fi("onBatchSave item: $item")
        // Computed before the items are applied, so replay runs at most once per batch. For
        // example, a Trim plus a BGM item gives one replay, while a batch with only a
        // FreeCaptureSaveItem gives none.
        val shouldNotifyChanged: Boolean = item.arr.any { it is TrimSaveItem || it is BgmSaveItem || it is SpeedSaveItem }
        // Items are applied in array order, so when two items of the same kind appear, the later
        // one overwrites the earlier one's fields.
        item.arr.map {
            when (it) {
                is TrimSaveItem -> {
                    playerView.videoParams.trimStart = it.section.start
                    playerView.videoParams.trimEnd = it.section.end
                    // Makes this branch yield Unit like the others; the mapped results are
                    // discarded.
                    Unit
                }
                is BgmSaveItem -> {
                    playerView.videoParams.bgmUrl = it.bgm.url
                    playerView.videoParams.bgmWeight = it.bgm.weight
                    playerView.videoParams.bgmOffset = it.bgm.offset
                    playerView.videoParams.bgmDuration = it.bgm.duration
                }
                is SpeedSaveItem -> {
                    playerView.videoParams.speedSectionList.clear()
                    playerView.videoParams.speedSectionList.addAll(it.speedSectionList)
                    playerView.videoParams.setMotionBlur(it.motionBlur)
                }
                is FreeCaptureSaveItem ->{
                    onSaveFreeCapture(it.recordList)
                }
            }
        }

        if (shouldNotifyChanged) {
            replay()
        }
    }

    override fun onSaveTrim(section: Section) {
        sLogger.fi("onSaveTrim section = $section")
        playerView.videoParams.run {
            trimStart = section.start
            trimEnd = section.end
        }
        replay()
    }

    /**
     * Fires while the trim is still being edited; it updates the bounds without replay, so
     * playback is not restarted on each change.
     */
    override fun onTrimChanging(section: Section) {
        playerView.videoParams.run {
            trimStart = section.start
            trimEnd = section.end
        }
    }

    override fun onFilterChange(filter: StyleFilter) {
        playerView.setStyleFilter(filter)
    }

    override fun onFilterStrengthChange(strength: Float) {
        playerView.setStyleFilterIntensity(strength)
    }

    override fun onBeautyLevelChange(level: Int) {
        playerView.setBeautyFilterLevel(level)
    }
}
