/*
 * Shows one photo work full screen in an image player and lets the user toggle overlays, apply
 * filters, switch HDR or super-night versions, and page through the frames of burst or
 * interval-shot works. onBind sets up the buttons, filter model, player observer and thumbnail
 * strip; play() then either runs an optimize task behind a loading dialog or goes straight to
 * bindViewAndPlay, which builds player params through rePlay the first time. One state switcher
 * with four states decides which overlay views are visible. Taps, the edit button, back presses
 * and cancel/confirm move between states. Settings switches write flags through
 * WorkStatusController and then rebuild the player.
 */
package com.melsatra.insta360.editor.single.player.explode

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insbase.arlog.Log
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.IEditorApi
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.BatchSaveItem
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.dagtask.scheduler.DagTaskScheduler
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.editor.single.optimize.WorkOptimizeTask
import com.melsatra.insta360.editor.single.optimize.getOptimizedFilePath
import com.melsatra.insta360.editor.single.optimize.isOptimizedFileExist
import com.melsatra.insta360.editor.single.player.base.BaseWorkListActivity
import com.melsatra.insta360.editor.single.player.base.DELETE
import com.melsatra.insta360.editor.single.player.base.DOWNLOAD
import com.melsatra.insta360.editor.single.player.base.FILTER
import com.melsatra.insta360.editor.single.player.base.RECOVER
import com.melsatra.insta360.editor.single.player.base.STAR
import com.melsatra.insta360.editor.single.player.base.VIEW_MODE
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseItemView
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseListAdapter
import com.melsatra.insta360.editor.single.player.helper.CenterEdgeDecoration
import com.melsatra.insta360.editor.single.player.helper.OnPageChangeListener
import com.melsatra.insta360.editor.single.player.helper.PagerSnapHelper
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils
import com.melsatra.insta360.editor.single.player.observers.ImagePlayerObserver
import com.melsatra.insta360.editor.single.player.setting.SettingItem
import com.melsatra.insta360.editor.single.player.setting.SwitchItem
import com.melsatra.insta360.editor.single.player.widget.DynamicIconBtnListLayout
import com.melsatra.insta360.editor.single.player.widget.OperationListLayout
import com.melsatra.insta360.editor.single.player.widget.bindDownloadIcon
import com.melsatra.insta360.editor.single.player.widget.bindRatioData
import com.melsatra.insta360.editor.single.player.widget.bindStarIcon
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.smart.choose.ai.isVR360
import com.melsatra.insta360.editor.utils.GoPlayerHelper
import com.melsatra.insta360.editor.utils.screenShootImage
import com.melsatra.insta360.editor.widget.AbsStateSwitcher
import com.melsatra.insta360.editor.widget.FilterBeautyView
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.download.IWorkFullDownloader
import com.melsatra.insta360.frameworks.event.WorkUpdateEvent
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent
import com.melsatra.insta360.frameworks.export.task.single.ISingleExportListener
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams
import com.melsatra.insta360.frameworks.ui.player.image.ImagePlayerView
import com.melsatra.insta360.frameworks.ui.player.image.SimplePlayImageParams
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.LoadingDialog
import com.melsatra.insta360.frameworks.ui.widget.SelectableWidget
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * Implements the DagTask lifecycle listener so progress can reach the loading dialog; only the
 * super-night task registers this view as a lifecycle listener.
 */
open class AkikoExplodePhotoEditorView(context: Context, orientation: BaseItemView.ORIENTATION, loc: IEditorApi.WorkLocation) : BaseAkikoEditorView(context, orientation, loc), DagTask.ITaskLifeCycleListener {

    /**
     * The four view states driven by stateSwitcher; every state change, and back press handling,
     * works in terms of these values.
     */
    companion object {
        const val STATE_IMMSERSE = 1
        const val STATE_NORMAL = 2
        const val STATE_FILTER = 3
        const val STATE_EDIT = 4
    }

    open val titleTv: TextView by lazy {
        findViewById<TextView>(R.id.editing_title)
    }

    open val editBtn: View by lazy {
        findViewById<View>(R.id.edit_btn)
    }

    open val topNormalView: View by lazy {
        findViewById<View>(R.id.top_normal_view)
    }

    open val topEditView: View by lazy {
        findViewById<View>(R.id.edit_top_view)
    }

    val bottomEditView: OperationListLayout by lazy {
        findViewById<OperationListLayout>(R.id.bottom_edit_view)
    }

    val functionLayout: DynamicIconBtnListLayout by lazy {
        findViewById<DynamicIconBtnListLayout>(R.id.operation_layout)
    }

    private val filterView by lazy {
        findViewById<FilterBeautyView>(R.id.filter_beauty_view)
    }

    /**
     * Created in initView rather than inflated, so any code that reaches it before initView has
     * run fails with UninitializedPropertyAccessException.
     */
    lateinit var playerView: ImagePlayerView
    /**
     * Snaps the thumbnail strip to one item at a time and reports the settled item through
     * onPageSelected, which is the only path that changes the displayed frame.
     */
    private val snapHelper = PagerSnapHelper()

    override val settingAnchor: View
        get() = functionLayout

    private val photoThumbnailsView by lazy {
        findViewById<RecyclerView>(R.id.photo_thumbnails)
    }

    private val photoThumbnailsViewContainer by lazy {
        findViewById<View>(R.id.photo_thumbnails_container)
    }

    private val selectPageView by lazy {
        findViewById<TextView>(R.id.selected_page)
    }

    /**
     * Shared by the thumbnail RecyclerView and onBind; its work is only assigned for burst or
     * interval-shot works, so other works leave the strip without data.
     */
    private val thumbnailAdapter = PhotoListThumbnailAdapter()

    /**
     * In order, the four callbacks stop playback, invoke removeListener, show the activity loading
     * indicator while releasing player resources with false, and hide it again before calling
     * play(). They touch playerView only when they run, which relies on initView having created it
     * by then.
     */
    init {
        singleHelper.setListener({
            stop()
        }, {
            removeListener?.invoke()
        }, {
            (context as? FrameworksActivity)?.showLoading(true, null)
            playerView.destroyResources(false)
        }, {
            (context as? FrameworksActivity)?.hideLoading()
            play()
        })
    }

    /**
     * Inflates the layout into this view, then builds the image player in code and inserts it into
     * player_container.
     */
    override fun initView() {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        LayoutInflater.from(context).inflate(R.layout.explode_photo_player_view, this, true)

        playerView = ImagePlayerView(context)
        // The hard cast requires the player's context to be a FrameworksActivity and throws
        // ClassCastException otherwise.
        playerView.lifecycle = (playerView.context as FrameworksActivity).lifecycle
        playerView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        playerView.basePlayerViewListener = object : IBasePlayerViewListener {
            override fun onFail(errorCode: Int, errorMsg: String?, errAction: String?) {
                sLogger.fi("[onFail] errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", player=" + playerView)
            }
        }
        // A tap toggles between normal and immersive overlays; zoom gestures are only logged.
        playerView.gestureListener = object : IGestureListener {
            override fun onTap(e: MotionEvent?): Boolean {
                toggleState()
                return true
            }

            override fun onZoom() {
                sLogger.d("[onZoom]")
            }

        }
        findViewById<ViewGroup>(R.id.player_container).addView(playerView)

        // Horizontal, non-reversed strip; the decoration is given 0.
        photoThumbnailsView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        photoThumbnailsView.addItemDecoration(CenterEdgeDecoration(0))
        // After the strip settles on a page, the frame is reloaded only if the index changed, the
        // adapter highlight moves to that page, and the page label is rewritten. work!! throws if
        // no work is bound yet.
        snapHelper.onPageChangeListener = object : OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                setPlayIndex(position)
                thumbnailAdapter.selectPosition = position
                thumbnailAdapter.notifyDataSetChanged()
                updatePhotoIndex(position, work!!)
            }
        }
        snapHelper.attachToRecyclerView(photoThumbnailsView)
        photoThumbnailsView.adapter = thumbnailAdapter
        // A click does not select directly; it scrolls the item into place and selection then
        // arrives through onPageSelected once the snap settles.
        thumbnailAdapter.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                snapHelper.smoothScrollToPosition(position)
            }
        }
    }

    /**
     * Only the first entry (index 0) is checked; a null work counts as neither kind.
     */
    private fun isBurstOrIntervalShooting(work: IWork?): Boolean {
        if (work == null) return false
        return work.isBurst(0) || work.isIntervalShooting(0)
    }

    /**
     * Label arguments are the 1-based position and the URL count; e.g. position 2 with 5 URLs
     * passes 3 and 5. For works that are neither burst nor interval-shot the text is left
     * unchanged.
     */
    private fun updatePhotoIndex(position: Int, work: IWork) {
        val count = work.urls.size
        if (work.isBurst(0)) {
            selectPageView.text = String.format(FrameworksStringUtils.getInstance().getString(R.string.editor_burst_index_string), position + 1, count)
        } else if (work.isIntervalShooting(0)) {
            selectPageView.text = String.format(FrameworksStringUtils.getInstance().getString(R.string.editor_interval_index_string), position + 1, count)
        }
    }

    /**
     * Only flips between normal and immersive; while in filter or edit state a tap changes
     * nothing.
     */
    fun toggleState() {
        if (stateSwitcher.curState == STATE_NORMAL) {
            stateSwitcher.switchToState(STATE_IMMSERSE)
        } else if (stateSwitcher.curState == STATE_IMMSERSE) {
            stateSwitcher.switchToState(STATE_NORMAL)
        }
    }

    /**
     * filterView is told not to save immediately; filter changes are then committed in
     * onConfirmClicked through batchSave or dropped in onCancelClicked through batchAbandon.
     */
    override fun onViewCreated() {
        super.onViewCreated()
        editBtn.setOnClickListener {
            stateSwitcher.switchToState(STATE_EDIT)
        }

        val filterItem = OperationListLayout.Item(R.drawable.ic_go_player_filter) {
            stateSwitcher.switchToState(STATE_FILTER)
        }

        bottomEditView.setItems(arrayListOf(filterItem), OperationListLayout.LAYOUT_AVERAGE, 0)
        filterView.setSaveImmediate(false)
        filterView.filterBeautyListener = object : FilterBeautyView.IFilterBeautySelectListener {

            // Backing out of the filter panel returns to the edit state, not to normal, so the
            // user can still confirm or cancel the batch.
            override fun onBackClicked(isSelectStrength: Boolean) {
                super.onBackClicked(isSelectStrength)
                if (stateSwitcher.curState == STATE_FILTER) {
                    stateSwitcher.switchToState(STATE_EDIT)
                }
            }
        }
    }

    override fun onSettingClicked() {
        showSetting()
    }

    /**
     * Built with STATE_IMMSERSE followed by the four states; onStateChange applies the visibility
     * set for each target state.
     */
    private val stateSwitcher = object : AbsStateSwitcher(STATE_IMMSERSE, STATE_IMMSERSE, STATE_NORMAL, STATE_FILTER, STATE_EDIT) {

        @Suppress("VISIBLE_MEMBER_VARIABLE_WITHOUT_PRIVATE_OR_INTERNAL_MODIFIER_WARNING")
        fun isInNormalState() = curState == STATE_NORMAL || curState == STATE_IMMSERSE

        // Each branch sets the visibility of every overlay it manages, so the result does not
        // depend on the previous state. In normal state the thumbnail container and page label are
        // only shown for burst or interval-shot works.
        override fun onStateChange(pre: Int, to: Int) {
            when (to) {
                STATE_IMMSERSE -> {
                    topNormalView.visibility = View.INVISIBLE
                    findViewById<View>(R.id.mask_view).visibility = View.INVISIBLE
                    functionLayout.visibility = View.INVISIBLE
                    filterView.visibility = View.INVISIBLE
                    bottomEditView.visibility = View.INVISIBLE
                    topEditView.visibility = View.GONE
                    photoThumbnailsViewContainer.visibility = View.INVISIBLE
                    selectPageView.visibility = View.GONE
                }
                STATE_NORMAL -> {
                    topNormalView.visibility = View.VISIBLE
                    findViewById<View>(R.id.mask_view).visibility = View.VISIBLE
                    functionLayout.visibility = View.VISIBLE
                    if (isBurstOrIntervalShooting(work)) {
                        photoThumbnailsViewContainer.visibility = View.VISIBLE
                        selectPageView.visibility = View.VISIBLE
                    }
                    filterView.visibility = View.INVISIBLE
                    bottomEditView.visibility = View.INVISIBLE
                    topEditView.visibility = View.GONE
                }
                STATE_FILTER -> {
                    topNormalView.visibility = View.INVISIBLE
                    findViewById<View>(R.id.mask_view).visibility = View.INVISIBLE
                    functionLayout.visibility = View.INVISIBLE
                    filterView.visibility = View.VISIBLE
                    bottomEditView.visibility = View.INVISIBLE
                    topEditView.visibility = View.VISIBLE
                    photoThumbnailsViewContainer.visibility = View.INVISIBLE
                }
                STATE_EDIT -> {
                    topNormalView.visibility = View.INVISIBLE
                    findViewById<View>(R.id.mask_view).visibility = View.INVISIBLE
                    functionLayout.visibility = View.INVISIBLE
                    filterView.visibility = View.INVISIBLE
                    bottomEditView.visibility = View.VISIBLE
                    topEditView.visibility = View.VISIBLE
                    photoThumbnailsViewContainer.visibility = View.INVISIBLE
                    selectPageView.visibility = View.GONE
                }
            }
            // Reads curState after the branch above, so the navigation view is visible only in
            // normal state; requestLayout then re-lays out the changed overlays.
            navigationView?.visibility = if (curState == STATE_NORMAL) View.VISIBLE else View.GONE
            requestLayout()
        }

        // Every transition is allowed, including to the current state.
        override fun canTransFormTo(pre: Int, to: Int): Boolean {
            return true
        }

    }

    /**
     * Only the FILTER button is built here, opening the filter state; all other button types come
     * from the superclass.
     */
    override fun getConfigView(btnType: Int): View? {
        if (btnType == FILTER) {
            return ImageView(context).apply {
                setImageResource(R.drawable.ic_go_player_filter)
                setOnClickListener {
                    stateSwitcher.switchToState(STATE_FILTER)
                }
            }
        }
        return super.getConfigView(btnType)
    }

    /**
     * Order matters: the superclass binds the work first so editableWork is ready for the title,
     * filter model and player observer, and the view starts immersive before the buttons are
     * built.
     */
    override fun onBind(work: IWork) {
        super.onBind(work)
        titleTv.text = GoPlayerHelper.getPlayerTitle(context, editableWork)
        filterView.bindFilterModel(editableWork)
        val bind = ImagePlayerObserver()
        bind.bindWork(editableWork, playerView)
        stateSwitcher.switchToState(STATE_IMMSERSE)

        // button types shown in the function layout
        val list = if (isCurrentLocal) {
            // Local works in the recycle bin get only delete and recover; other local works get
            // star, view mode and delete; non-local works get download in front of those three.
            if (isCurrentRecycle) {
                arrayListOf(DELETE, RECOVER)
            } else {
                arrayListOf(STAR, VIEW_MODE, DELETE)
            }
        } else {
            arrayListOf(DOWNLOAD, STAR, VIEW_MODE, DELETE)
        }

        // Icon size is 24 dp converted to pixels before the items are created.
        functionLayout.size = FrameworksSystemUtils.dp2px(24f)
        functionLayout.setItems(list, object : DynamicIconBtnListLayout.Callback {
            override fun getView(type: Int, parent: ViewGroup): View? {
                return getConfigView(type)
            }
        })

        // Selecting an aspect item writes its ratio into the work's edit; the bundle is cast to
        // Ratio, so any other bundle type throws.
        aspectWidget?.setOnSelectChangedListener(object : SelectableWidget.IOnSelectChangedListener {

            override fun onSelect(item: SelectableWidget.Item) {
                val ratio = item.bundle as Ratio
                editableWork.edit().setRatio(ratio)
            }
        })

        // For burst or interval-shot works the strip gets the work, is scrolled to the stored
        // index, and the page label is filled; e.g. index 0 of 8 frames shows 1 and 8.
        if (isBurstOrIntervalShooting(work)) {
            thumbnailAdapter.work = work
            thumbnailAdapter.notifyDataSetChanged()
            snapHelper.scrollToPosition(work.index)
            Log.d("PhotoListThumbnailAdapter", "notifyDataSetChanged")
            updatePhotoIndex(work.index, work)
        } else {
            Log.d("PhotoListThumbnailAdapter", "allowSelectPhoto no")
        }
    }

    /**
     * Does nothing when the snap helper reports the page already shown. Otherwise the new index is
     * stored, extra data reloaded, the work saved, and the player rebuilt; e.g. moving from index
     * 2 to 4 saves index 4 and replays that frame.
     */
    private fun setPlayIndex(position: Int) {
        if (position != work!!.index) {
            work?.index = position
            work?.loadExtraData()
            work?.save()
            rePlay()
        }
    }

    /**
     * Rebuilds player params from the current edit state and starts playback. Horizontal and
     * vertical gestures are on only for 360 works; zoom is on for 360 or fisheye works, so a
     * fisheye flat photo can zoom but not pan.
     */
    fun rePlay() {
        playerView.setParams(createImageParams(editableWork), SimplePlayImageParams().apply {
            isGestureEnabled = true
            isGestureHorizontalEnabled = editableWork.isVR360()
            isGestureVerticalEnabled = editableWork.isVR360()
            isGestureZoomEnabled = editableWork.isVR360() || editableWork.fileType == FileType.FISH_EYE
        })
        playerView.play()
    }

    /**
     * Rebinding the aspect view may hide or show the view mode button when the supported
     * constraints change.
     */
    override fun onSupportConstraintListChange() {
        bindAspectView()
    }

    /**
     * VIEW_MODE is hidden only when bindRatioData returns false; a null aspectWidget compares
     * unequal to false, so the button stays visible.
     */
    private fun bindAspectView() {
        if (aspectWidget?.bindRatioData(editableWork)==false) {
            functionLayout.setItemVisible(VIEW_MODE, false)
        } else {
            functionLayout.setItemVisible(VIEW_MODE, true)
        }
    }


    /**
     * Holds the most recent task dialog; each showTaskLoading replaces it, and hideTaskLoading
     * dismisses only that one.
     */
    var loadingDialog: LoadingDialog? = null

    /**
     * haveRealProgress is negated for the first dialog argument. The progress callback appends the
     * value to desc, so 45 gives the description followed by "..45%".
     */
    private fun showTaskLoading(haveRealProgress: Boolean, title: String, desc: String, runOnCancel: () -> Unit) {
        loadingDialog = LoadingDialog(!haveRealProgress, true, title, desc, runOnCancel, { progress: Int ->
            loadingDialog!!.descView.text = desc + ".." + progress + "%"
        })
        loadingDialog!!.show((context as FrameworksActivity).supportFragmentManager, "LOADING_DIALOG")
    }

    fun hideTaskLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * Warns for raw photos unless they are super-night. HDR is checked before super-night, so a
     * work with both flags and a missing HDR file runs only the HDR task; bindViewAndPlay runs
     * either directly or as the task callback.
     */
    override fun play() {
        super.play()
        if (editableWork.isRaw && !editableWork.isSuperNight) {
            singleHelper.toast(FrameworksStringUtils.getInstance().getString(R.string.editor_raw_photo_toast))
        }
        if (editableWork.isHDRPhoto && !isOptimizedFileExist(editableWork, false, true, false)) {
            executeHdrTask {
                bindViewAndPlay()
            }
        } else if (editableWork.isSuperNight && !isOptimizedFileExist(editableWork, false, false, true)) {
            executeSuperNightTask {
                bindViewAndPlay()
            }
        } else {
            bindViewAndPlay()
        }
    }

    /**
     * Player params are built only if none exist yet, so a frame already set by rePlay is not
     * rebuilt. The screen ratio, aspect view and star/download icons are refreshed, and the view
     * returns to immersive.
     */
    fun bindViewAndPlay() {
        if (playerView.imageParams == null) { rePlay() }
        playerView.setScreenRatio(editableWork.ratio?.toArray())
        bindAspectView()
        addFavBtn?.let { bindStarIcon(it, editableWork) }
        downloadBtn?.let { bindDownloadIcon(it, editableWork) }
        stateSwitcher.switchToState(STATE_IMMSERSE)
    }

    /**
     * Dismisses any task dialog, releases player resources with true, stops hdrDownloader if one
     * is set, and resets the overlays to immersive.
     */
    override fun stop() {
        super.stop()
        hideTaskLoading()
        playerView.destroyResources(true)
        hdrDownloader?.stop()
        stateSwitcher.switchToState(STATE_IMMSERSE)
    }

    /**
     * Starts from player save data with no edits, applies the stored record on top through
     * resumeRecord, and builds image params from the result.
     */
    private fun createImageParams(work: IWork): IImageParams {
        return EditorParamUtils.buildImageParams(work, RecordUtils.resumeRecord(work, EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(work)))
    }

    /**
     * Leaving edit or filter throws away pending batch edits; from other states cancel only
     * switches to normal.
     */
    override fun onCancelClicked() {
        if (stateSwitcher.curState == STATE_FILTER || stateSwitcher.curState == STATE_EDIT) {
            editableWork.edit().batchAbandon()
            stateSwitcher.switchToState(STATE_NORMAL)
        } else {
            stateSwitcher.switchToState(STATE_NORMAL)
        }
    }

    /**
     * batchSave runs whatever the state; the thumbnail adapter is redrawn only when confirming
     * from the filter state.
     */
    override fun onConfirmClicked() {
        editableWork.edit().batchSave()
        if (stateSwitcher.curState == STATE_FILTER) {
            stateSwitcher.switchToState(STATE_NORMAL)
            thumbnailAdapter.notifyDataSetChanged()
        } else {
            stateSwitcher.switchToState(STATE_NORMAL)
        }
    }

    override fun onDataChange(item: BatchSaveItem) {

    }

    override fun onBatchSave(item: BatchSaveItem) {

    }

    /**
     * The flag is set and the params read before stop() runs; the flag lets onActivityResume
     * restart playback after the share screen returns.
     */
    override fun onShareClicked() {
        manualJumpOut = true
        val imageParams = playerView.imageParams
        stop()
        Editor.getInstance().dependency.shareSingle(context as? FrameworksActivity, imageParams, null, null)
    }

    private var manualJumpOut = false
    /**
     * Restarts only after a share jump and clears the flag, so ordinary resumes do not replay.
     */
    override fun onActivityResume() {
        if (manualJumpOut) {
            manualJumpOut = false
            play()
        }
    }

    /**
     * When the superclass does not handle a back press, an open settings popup is closed first,
     * then edit or filter state returns to normal, and only otherwise event.r is invoked. Every
     * back press reaching this branch is reported as handled.
     */
    override fun onGlobalUIEvent(event: BaseListAdapter.UiEvent): Boolean {
        var ret = super.onGlobalUIEvent(event)
        if (!ret) {
            if (event.event == BaseWorkListActivity.UI_BACK_PRESS) {
                if (playerSettingPopupWindow?.isShowing == true) {
                    dismissPlayerSettingPopupWindow()
                }
                else if (!stateSwitcher.isInNormalState()) {
                    stateSwitcher.switchToState(STATE_NORMAL)
                } else {
                    event.r?.invoke()
                }
                ret = true
            }
        }
        return ret
    }

    /**
     * Detaching from the window stops playback and releases the player.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        sLogger.fi("[onDetachedFromWindow]")
        stop()
    }

    override fun onActivityStop() {

    }

    override fun onConstraintChange(constraint: Constraint?) {

    }

    override fun prepareChangeOrientation(to: Int): Boolean {
        return false
    }

    /**
     * HDR takes precedence over super-night for the first item. Horizontal correction, protect
     * offset (360 only) and image fusion follow when allowed, then file info and reset, with
     * screenshot last for 360 works; e.g. a 360 HDR photo without fusion gets HDR, protect offset,
     * file info, reset, screenshot.
     */
    override fun configSettings(): MutableList<SettingItem> {
        val list = if (editableWork.isHDRPhoto) {
            arrayListOf<SettingItem>(hdrItem)
        } else if (editableWork.isSuperNight) {
            arrayListOf<SettingItem>(superNightItem)
        } else {
            ArrayList<SettingItem>()
        }
        if (featureConfig.showHorizontalCorrectionItem(editableWork)) {
            list.add(getPhotoHorizontalCorrection())
        }
        if (editableWork.isVR360()) {
            list.add(getProtectOffsetItem())
        }
        if (featureConfig.supportImageFusion(editableWork)) {
            list.add(getImageFusionSwitch())
        }
        list.add(showFileInfo)
        list.add(getResetItem { onResetClick() })

        if (editableWork.isVR360()) {
            list.add(screenShotItem)
        }

        return list
    }

    /**
     * Single-button dialog with empty click listeners; it only informs the user.
     */
    fun showTaskSuccessDialog() {
        val confirmDialog = ConfirmDialog()
                .setCancelBtnVisible(false)
                .setSecondaryBtnVisible(false)
                .setIcon(R.drawable.icon_confirm_pink)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.editor_synthetic_completion))
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.confirm))
                .setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                    override fun onBtnPrimaryClicked() {
                    }

                    override fun onBtnSecondaryClicked() {
                    }
                })
                .setConfirmDialogCancelButtonClickListener { }
        confirmDialog.show((context as FragmentActivity).supportFragmentManager, "DIALOG__synthetic_completion")
    }

    fun showTaskFailureDialog(errorCode: Int?) {
        // null shows the generic failure text and -13017 the no-space text. Any other code shows
        // the generic failure text with the code in brackets; for example, -5 gives "<failure>(-5)".
        val title = when (errorCode) {
            null -> FrameworksStringUtils.getInstance().getString(R.string.editor_synthetic_failure)
            -13017 -> FrameworksStringUtils.getInstance().getString(R.string.editor_synthetic_failure_no_space)
            else -> FrameworksStringUtils.getInstance().getString(R.string.editor_synthetic_failure) + "(" + errorCode + ")"
        }
        val confirmDialog = ConfirmDialog()
                .setCancelBtnVisible(false)
                .setSecondaryBtnVisible(false)
                .setIcon(R.drawable.ic_player_new_progress_bar_delete)
                .setTitle(title)
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.confirm))
                .setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                    override fun onBtnPrimaryClicked() {
                    }

                    override fun onBtnSecondaryClicked() {
                    }
                })
                .setConfirmDialogCancelButtonClickListener { }
        confirmDialog.show((context as FragmentActivity).supportFragmentManager, "DIALOG__synthetic_failure")
    }

    /**
     * Stopped in stop() when set.
     */
    var hdrDownloader: IWorkFullDownloader? = null

    /**
     * HDR optimization runs immediately through the "ExplodePlayerAdapter" scheduler. Its dialog
     * is opened without real progress, and cancelling it runs the cancel action with the same
     * callback. This view is not added as a lifecycle listener, so the dialog gets no progress
     * from onTaskProgress.
     */
    private fun executeHdrTask(cb: (() -> Unit)? = null) {
        val dagTask = WorkOptimizeTask.Builder(editableWork)
                .setHDROn(true)
                .setListener(ExplodeHdrTaskListener(this, cb))
                .build()
        dagTask.runImmediately = true
        showTaskLoading(false, "HDR", FrameworksStringUtils.getInstance().getString(R.string.editor_generating_hdr)) {
            ExplodeHdrCancelAction(dagTask, cb).invoke()
        }
        DagTaskScheduler.with("ExplodePlayerAdapter").submit(dagTask)
    }

    /**
     * A new SwitchItem is built on each read, seeded from the stored HDR flag. Turning on saves
     * the flag and replays only if every optimized file exists, otherwise it starts the HDR task.
     * Turning off clears the flag and replays. Both paths post a WorkUpdateEvent carrying the
     * current work.
     */
    private val hdrItem: SwitchItem
        get() {
            val status = WorkStatusController.getInstance().queryWorkStatus(editableWork)
            return SwitchItem(11, R.drawable.ic_player_setting_hdr, FrameworksStringUtils.getInstance().getString(R.string.player_setting_hdr), null, { isOn: Boolean ->
                if (isOn) {
                    val status = WorkStatusController.getInstance().queryWorkStatus(editableWork)
                    val path = getOptimizedFilePath(editableWork, status.isSeamlessOn, true, status.isSuperNightOn, arrayListOf())
                    if (path.all { File(it).exists() }) {
                        status.isHdrOn = true
                        WorkStatusController.getInstance().saveWorkStatus(editableWork, status)
                        rePlay()
                    } else {
                        executeHdrTask()
                    }
                } else {
                    val status = WorkStatusController.getInstance().queryWorkStatus(editableWork)
                    status.isHdrOn = false
                    WorkStatusController.getInstance().saveWorkStatus(editableWork, status)
                    rePlay()
                }
                val updateEvent = WorkUpdateEvent(-110)
                updateEvent.work = work
                updateEvent.setIsWorkInnerChanged(false)
                EventBus.getDefault().post(updateEvent)
            }, status.isHdrOn)
        }


    /**
     * Unlike the HDR task, this view is registered for lifecycle callbacks, so task progress
     * reaches the dialog. The dialog uses real progress only when the work has a non-empty rawUrls
     * list.
     */
    private fun executeSuperNightTask(cb: (() -> Unit)? = null) {
        val dagTask = WorkOptimizeTask.Builder(editableWork)
                .setSuperNightOn(true)
                .setListener(ExplodeSuperNightTaskListener(this, cb))
                .build()
        dagTask.addLifeCycleListener(this)
        dagTask.runImmediately = true
        val rawUrls = editableWork.rawUrls

        showTaskLoading(rawUrls != null && rawUrls.isNotEmpty(), FrameworksStringUtils.getInstance().getString(R.string.editor_super_night), FrameworksStringUtils.getInstance().getString(R.string.editor_generating_super_night)) {
            ExplodeSuperNightCancelAction(dagTask, cb).invoke()
        }
        DagTaskScheduler.with("ExplodePlayerAdapter").submit(dagTask)
    }

    /**
     * Forwards task progress to the current dialog, if any.
     */
    override fun onTaskProgress(progress: Float) {
        super<DagTask.ITaskLifeCycleListener>.onTaskProgress(progress)
        loadingDialog?.setProgress(progress)
    }


    /**
     * Like the HDR item but for the super-night flag. Turning it on closes the settings popup
     * first, and no WorkUpdateEvent is posted.
     */
    private val superNightItem: SwitchItem
        get() {
            val status = WorkStatusController.getInstance().queryWorkStatus(editableWork)
            return SwitchItem(12, R.drawable.ic_player_setting_super_night, FrameworksStringUtils.getInstance().getString(R.string.player_setting_super_night), null, { isOn: Boolean ->
                if (isOn) {
                    dismissPlayerSettingPopupWindow()
                    val status = WorkStatusController.getInstance().queryWorkStatus(editableWork)
                    val path = getOptimizedFilePath(editableWork, status.isSeamlessOn, status.isHdrOn, true, arrayListOf())
                    if (path.all { File(it).exists() }) {
                        status.isSuperNightOn = true
                        WorkStatusController.getInstance().saveWorkStatus(editableWork, status)
                        rePlay()
                    } else {
                        executeSuperNightTask()
                    }
                } else {
                    val status = WorkStatusController.getInstance().queryWorkStatus(editableWork)
                    status.isSuperNightOn = false
                    WorkStatusController.getInstance().saveWorkStatus(editableWork, status)
                    rePlay()
                }
            }, status.isSuperNightOn)
        }


    /**
     * Clears every edit effect and saves at once, so a reset cannot be undone with cancel.
     */
    fun onResetClick() {
        val editor = editableWork.edit()
        editor.clearAllEditEffects()
        editor.batchSave()
    }

    private fun onWorkValidChangeEvent(event: WorkValidChangeEvent) {
        sLogger.fi("[onWorkValidChangeEvent] eventId=" + event.eventId + " errorCode = " + event.errorCode + ", work=" + event.work + ",curWork=" + work + ", containCameraWork=" + work!!.containCameraWork() + ' ')
        if (!isCurrentLocal && event.eventId == -111 && event.errorCode == 0) {
            if (work == event.work) {
                if (!work!!.containCameraWork()) {
                    sLogger.fi("[onWorkValidChangeEvent] 相机文件不可用, finish")
                    (context as? FrameworksActivity)?.showToast("camera unconnected,close!")
                    (context as? FrameworksActivity)?.finish()
                }
            }
        }
    }

    /**
     * The primary button captures the entire image (mode 1), the secondary the current view (mode
     * 2); cancel does nothing.
     */
    override fun onScreenShootClick() {
        super.onScreenShootClick()
        val confirmDialog = ConfirmDialog()
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.screen_shoot))
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.editor_screen_shoot_entire))
                .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.editor_screen_shoot_current))
                .setCancelBtnEnable(true)
                .setCancelBtnVisible(true)
                .setBtnCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                .setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                    override fun onBtnPrimaryClicked() {
                        screenShoot(1)
                    }

                    override fun onBtnSecondaryClicked() {
                        screenShoot(2)
                    }

                }).setConfirmDialogCancelButtonClickListener { }
        confirmDialog.show((context as FragmentActivity).supportFragmentManager, "DIALOG_SCREEN_SHOOT_PREPARE")

    }

    /**
     * Only mode 1 requests the entire image; any other value, 2 included, passes false. Success
     * and error each show a toast; progress, cancel and size updates are ignored.
     */
    fun screenShoot(mode: Int) {
        screenShootImage(context, editableWork, mode == 1, playerView, object : ISingleExportListener {
            override fun onProgress(exportEventId: Int, progress: Float) {

            }

            override fun onComplete(exportEventId: Int) {
                singleHelper.toast(FrameworksStringUtils.getInstance().getString(R.string.editor_screen_toast_success))
            }

            override fun onCancel(exportEventId: Int) {
            }

            override fun onError(exportEventId: Int, errorCode: Int, errorMsg: String?) {
                singleHelper.toast(FrameworksStringUtils.getInstance().getString(R.string.editor_screen_toast_failure))
            }

            override fun onFileSizeChanged(exportEventId: Int, path: String?, fileSize: Long) {

            }

        })
    }

}
