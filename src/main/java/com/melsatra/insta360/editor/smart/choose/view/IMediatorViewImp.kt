/*
 * Coordinates the smart-choose screen by building a gallery part, a fill-in content list, a trim
 * editor, a preview panel and an AI part, then wiring them together with callbacks so that an
 * action in one updates the others. A gallery tap goes through dealGalleryItemSelected. It either
 * reopens the trim editor on the slot's existing content, or it generates new node data off the UI
 * thread, flies a thumbnail copy into the selected slot and writes the result into the list.
 * Selection changes in the list come back through dealFillInItemSelected, which refreshes gallery
 * state and the trim editor. Confirm inserts the assembled project through the presenter, and the
 * LiveData observer opens the project editor once that insert produces a non-empty project list.
 * All toasts share one lazily created dialog, and onDestroy releases that dialog together with
 * pending Rx work.
 */
package com.melsatra.insta360.editor.smart.choose.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Looper
import android.text.TextUtils
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.melsatra.arvbmg.aieditor.SegmentInfo
import com.melsatra.insta360.editor.IEditorDependency
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.activity.ProjectEditorActivity
import com.melsatra.insta360.editor.gallery.GalleryCameraStatusMonitor
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.editor.smart.choose.ai.IAIViewImpl
import com.melsatra.insta360.editor.smart.choose.data.AIContentData
import com.melsatra.insta360.editor.smart.choose.data.GalleryEditInfo
import com.melsatra.insta360.editor.smart.choose.data.MediaTemplate
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.smart.choose.data.compareGalleryItem
import com.melsatra.insta360.editor.smart.choose.data.genProjectNodeData
import com.melsatra.insta360.editor.smart.choose.data.getTimeRange
import com.melsatra.insta360.editor.smart.choose.gallery.IGalleryViewImpl
import com.melsatra.insta360.editor.smart.choose.part.SegmentHighLight
import com.melsatra.insta360.editor.utils.ToastDialog
import com.melsatra.insta360.editor.utils.getScreenWidth
import com.melsatra.insta360.editor.utils.kotlind.function.ui.getCurRectLocation
import com.melsatra.insta360.editor.utils.kotlind.function.ui.getLocationOnScreen
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisible
import com.melsatra.insta360.editor.utils.kotlind.utils.isNotReady
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.repository.IWorkRepository
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Implements IMediatorView; the fill-in list, trim editor and preview view are each constructed
 * with this instance as their mediator.
 */
class IMediatorViewImp(private val fragment: Fragment, view: View, template: MediaTemplate, templateJson: String) :
    IMediatorView {

    private val prefixLog = PrefixLog(true, PrefixLog.PrefixEnum.PROJECT, "IMediatorViewImp")
    private val confirmIv: ImageView = view.findViewById(R.id.smart_choose_confirm_iv)
    private val tipContainer: View = view.findViewById(R.id.gallery_tip_container)
    private val tipTv: TextView = view.findViewById(R.id.gallery_tip_tv)
    /**
     * Its item-click and camera callbacks are attached in init, not here.
     */
    private val iGalleryPartView: IGalleryViewImpl = IGalleryViewImpl(this.fragment)
    /**
     * Lazily created; holds the node-data generation subscriptions so onDestroy can clear them.
     */
    private val compositeDisposable by lazy {
        CompositeDisposable()
    }
    /**
     * onPreviewClick lets the gallery react first and then opens the preview panel through
     * dealPreview; onDataChanged passes the list's data on so the gallery's sort indexes follow
     * it.
     */
    private val iFillInContentsPartView: IFillInContentsPartView = IFillInContentsPartViewImp(
        view,
        fragment.lifecycle, this,
        onPreviewClick = {
            prefixLog.d("preview")
            iGalleryPartView.responseGlobalPreview()
            dealPreview()
        }, onDataChanged = {
            iGalleryPartView.updateSortIndex(it)
        })

    private val iTrimEditorPartView: ITrimEditorPartView = ITrimEditorPartViewImp(view, this, this.fragment.childFragmentManager)
    /**
     * The preview panel's callback value is forwarded to the fill-in list's setShieldSelection.
     */
    private val iTrimEditorPreviewView: ITrimEditorPreviewView = ITrimEditorPreviewViewImp(view, this, this.fragment.childFragmentManager){
        iFillInContentsPartView.setShieldSelection(it)
    }
    /**
     * Last (original gallery data, slot position) pair handled by refreshGalleryItemStatus; a
     * repeat of the same pair is skipped there.
     */
    private var curFillInData:Pair<SmartGalleryItemData?,Int>? = null

    private val mediatorPresenterImp: IMediatorPresenter = MediatorPresenterImp()

    /**
     * Set only by dealConfirm and cleared by the observer once a non-empty project list arrives,
     * so other LiveData emissions never start navigation.
     */
    private var isInsert = false

    /**
     * Shared toast dialog: built on the first toast and set back to null by its dismiss listener,
     * so the next toast builds a new one.
     */
    private var toastDialog: ToastDialog? = null

    /**
     * A single reused lock-warning toast, so repeated taps on a locked slot refresh it instead of
     * adding copies; isShowLockToast records whether it is currently shown.
     */
    private var lockToast = InstaToast()
    private var isShowLockToast: Boolean = false

    /**
     * Loading started by dealConfirm is hidden on every emission, whether or not that emission
     * leads to navigation.
     */
    private val observer : Observer<List<ProjectData>> = object :Observer<List<ProjectData>>{
        override fun onChanged(projectDataList: List<ProjectData>) {
            prefixLog.d("onChanged mIsInsert:" + isInsert + " projectDataList " + projectDataList)
            if (isInsert) {
                if (!projectDataList.isNullOrEmpty()) {
                    isInsert = false
                    // Only the first project's id is passed on, and this screen's activity is then
                    // finished.
                    ProjectEditorActivity.startActivity(fragment.activity, projectDataList[0].id)
                    fragment.activity?.finish()
                }
            }
            if (fragment.activity is FrameworksActivity) {
                val activity: FrameworksActivity = fragment.activity as FrameworksActivity
                activity.hideLoading()
            }
        }

    }

    private val aiViewImpl: IAIViewImpl

    init {

        // AI fill callback: the proposed node proxies are written into the list, and only after
        // that fill completes is the AI view told it finished, its filter shown and loading
        // hidden.
        aiViewImpl = IAIViewImpl(fragment, template, templateJson) { aiView, projectNodeDataProxies ->
            iFillInContentsPartView.autoFillContent(projectNodeDataProxies) {
                aiView.onFillContentFinished()
                aiView.setFilterVisible(true)
                if (fragment.activity is FrameworksActivity) {
                    val frameworksActivity: FrameworksActivity = (fragment.activity as FrameworksActivity)
                    frameworksActivity.hideLoading()
                }

            }
        }

        iGalleryPartView.setOnItemClickCallback { v, itemData, from ->
            dealGalleryItemSelected(v, itemData, from)
        }

        // Confirm starts disabled and dimmed; dealFillInComplete enables it and tints it white
        // once the list reports completion.
        confirmIv.isEnabled = false
        confirmIv.imageTintList = confirmIv.resources.getColorStateList(R.color.color_4DFFFFFF)
        confirmIv.setOnClickListener {
            dealConfirm()
        }

        iFillInContentsPartView.updateMediaTemplate(template)
        setTipTv(iFillInContentsPartView.tipsText)
        // Observation is bound to the fragment's lifecycle, so the observer only receives updates
        // while the fragment is active and is removed when it is destroyed.
        mediatorPresenterImp.getProjectDataLiveData().observe(this.fragment as LifecycleOwner, observer)

        iGalleryPartView.setOnCameraChangedCallback(object : GalleryCameraStatusMonitor {
            override fun onCameraCaptureFinished() {
                super.onCameraCaptureFinished()
            }

            override fun onCameraStatusChanged(cameraStatus: IEditorDependency.CameraStatus) {
                super.onCameraStatusChanged(cameraStatus)
                // Only a disconnected camera refreshes the camera-linked modules; other statuses
                // just run the default handling.
                if (cameraStatus == IEditorDependency.CameraStatus.ABSENT) {
                    updateCameraLinkedModule()
                }
            }

            override fun onSDChanged(cardState: IEditorDependency.CameraCardState?) {
                super.onSDChanged(cardState)
                // Likewise, only the no-card state triggers a refresh.
                if (cardState == IEditorDependency.CameraCardState.STOR_CS_NOCARD) {
                    updateCameraLinkedModule()
                }
            }
        })

        // Album changes are passed to the AI part only.
        iGalleryPartView.onAlbumChanged = {
            aiViewImpl.onCameraStateChanged()
        }
    }

    /**
     * The list, the trim editor and the preview are refreshed together, so none of them keeps
     * content that depended on the camera or card.
     */
    private fun updateCameraLinkedModule() {
        iFillInContentsPartView.updateFillInData()
        iTrimEditorPartView.onCameraStateChanged()
        iTrimEditorPreviewView.onCameraStateChanged()
    }

    private fun setTipTv(tipsText: String?) {
        tipTv.text = tipsText
        // The tip container hides for null or empty text.
        tipContainer.setVisible(!TextUtils.isEmpty(tipsText))
    }

    override
    fun dealGalleryItemSelected(view:ImageView ,smartGalleryItemData: SmartGalleryItemData,from:kotlin.Pair<IWorkRepository.Location,IWorkRepository.Type>) {
        // A tap with no selected slot does nothing.
        val selectedContent = iFillInContentsPartView.selectedContent ?: return

        // Empty slot: build new content. Filled slot with the same gallery item: hide the preview
        // and open the trim editor on the existing content. Different item: replace it through
        // dealTrimEditor.
        if (selectedContent.projectNodeData == null) {
            dealTrimEditor(view,smartGalleryItemData,from)
        } else {
            if (selectedContent.compareGalleryItem(smartGalleryItemData)) {
                if (iTrimEditorPreviewView.isShowing()) {
                    iTrimEditorPreviewView.hide()
                }
                // Without project data the trim editor cannot be opened, so the tap is ignored.
                val projectDataProxy = iFillInContentsPartView.projectDataProxy ?: return

                iTrimEditorPartView.show(projectDataProxy, selectedContent, getFillInContentHeight())
            } else {
                dealTrimEditor(view,smartGalleryItemData,from)
            }
        }
    }


    override
    fun dealFillInItemSelectedBefore() {
        prefixLog.d("dealFillInItemSelectedBefore")
        iTrimEditorPartView.confirm(false)
    }

    override
    fun dealFillInItemSelected(projectNodeDataProxy: ProjectNodeDataProxy?, position: Int) {

        // The tip is re-read from the list, which now has its new selection.
        setTipTv(iFillInContentsPartView.tipsText)



        prefixLog.d("dealFillInItemSelected iWork:$projectNodeDataProxy pos: $position")

        // Gallery state is refreshed before the early returns below, so it also runs for an empty
        // slot.
        refreshGalleryItemStatus(projectNodeDataProxy, position)

        // An empty slot or missing project data closes the trim editor. Otherwise an open editor
        // is updated in place, or the preview is hidden and the editor is opened.
        if (null == projectNodeDataProxy?.projectNodeData) {
            iTrimEditorPartView.hide()
            return
        }

        val projectDataProxy = iFillInContentsPartView.projectDataProxy
        if (projectDataProxy == null) {
            iTrimEditorPartView.hide()
            return
        }

        if (iTrimEditorPartView.isShowing()) {
            iTrimEditorPartView.updateData(projectDataProxy, projectNodeDataProxy)
        } else {
            if (iTrimEditorPreviewView.isShowing()) {
                iTrimEditorPreviewView.hide()
            }
            iTrimEditorPartView.show(projectDataProxy, projectNodeDataProxy, getFillInContentHeight())
        }
    }

    override fun refreshGalleryItemStatus(projectNodeDataProxy: ProjectNodeDataProxy?, position: Int) {
        // android.util.Pair compares both members with equals, so choosing the same content at the
        // same position again returns early; a null proxy gives the pair (null, position).
        val curFillData = Pair.create(projectNodeDataProxy?.originalData, position)
        if (curFillData == curFillInData) {
            return
        }
        curFillInData = curFillData
        // An empty slot gives the AI header a duration of 0 and no slow-down flag.
        val duration = projectNodeDataProxy?.originalDuration ?: 0L
        val hasSlowSpeed = projectNodeDataProxy?.hasSlowDownSpeed() ?: false
        iGalleryPartView.onFillContentItemSelected(projectNodeDataProxy)

        iGalleryPartView.updateAiHeaderData(
            GalleryEditInfo(duration , hasSlowSpeed),
            aiViewImpl.getContentData(position),
            aiViewImpl.getQualityData(position)
        )
        iGalleryPartView.updateSelection(position, true)
        // Only a filled slot resets the gallery tab.
        if (projectNodeDataProxy?.projectNodeData != null) {
            iGalleryPartView.setTab(0,0)
        }
    }

    override
    fun dealFillInComplete(isComplete: Boolean) {
        // Enabled state and tint stay in step: white when complete, dim otherwise.
        confirmIv.isEnabled = isComplete
        confirmIv.imageTintList = confirmIv.resources.getColorStateList(
            if (isComplete) {
                R.color.white
            } else {
                R.color.color_4DFFFFFF
            }
        )
        prefixLog.d("dealFillInComplete")
    }


    /**
     * Closes the trim editor first, so the two panels are not left open together; if the preview
     * is already showing, nothing else happens. The list must have project data here, because it
     * is dereferenced with !!.
     */
    override fun dealPreview() {
        if (iTrimEditorPartView.isShowing()) {
            iTrimEditorPartView.hide()
        }
        if (iTrimEditorPreviewView.isShowing()) {
            return
        }
        iTrimEditorPreviewView.show(iFillInContentsPartView.projectDataProxy!!, getFillInContentHeight())
    }

    override fun dealTrimEditor(view:ImageView,smartGalleryItemData: SmartGalleryItemData,from:kotlin.Pair<IWorkRepository.Location,IWorkRepository.Type>) {

        val projectNodeDataProxy = iFillInContentsPartView.selectedContent

        // Locked slot: show or refresh the lock toast and stop. Its operation button unlocks the
        // node, updates the trim editor's lock state if it is showing, and removes the toast;
        // cancel only clears the flag.
        if (projectNodeDataProxy != null && projectNodeDataProxy.isLock) {

            lockToast.setInfoText(R.string.editor_set_lock_tips)
                .setOperationText(R.string.editor_unlock)
                .setType(InstaToast.Type.Close)
                .setOnOperationClicked(object : InstaToast.IOnOperationClickedListener {
                    override fun onOperationClicked() {
                        projectNodeDataProxy.projectNodeData?.let {
                            iFillInContentsPartView.unLockContent(it)
                            if (iTrimEditorPartView.isShowing()) {
                                iTrimEditorPartView.updateLock()
                            }
                        }
                        hideToast(lockToast)
                        isShowLockToast = false
                    }
                }).setOnCancelListener(object : InstaToast.IOnCancelListener{
                    override fun onCancel() {
                        isShowLockToast = false
                    }
                })
            // A toast already on screen is updated in place; otherwise it is added to the dialog.
            if(isShowLockToast){
                refreshToast(lockToast)
            }else {
                showToast(lockToast)
            }
            isShowLockToast = true
            return
        }

        // No selected slot means there is nothing to fill, so no loading is shown.
        if (projectNodeDataProxy == null) {
            return
        }
        if (fragment.activity is FrameworksActivity) {
            val activity: FrameworksActivity = fragment.activity as FrameworksActivity
            activity.showLoading()
        }

        // genProjectNodeData runs on the main thread when the item contains a local work and on
        // the io scheduler otherwise, and the result is always delivered on the main thread. On
        // failure, loading is hidden and a file-damage toast is shown. On success, loading is
        // hidden later, inside dealTrimEditorInner's update.
        val disposable = Single.fromCallable {
            projectNodeDataProxy.genProjectNodeData(
                smartGalleryItemData
            )
        }
            .subscribeOn(if (smartGalleryItemData.iWork.containLocalWork()) AndroidSchedulers.mainThread() else Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                dealTrimEditorInner(
                    view,
                    smartGalleryItemData,
                    from,
                    it,
                    projectNodeDataProxy
                )
            }, {
                prefixLog.w("genProjectNodeData failed: $it")
                if (fragment.activity is FrameworksActivity) {
                    val activity: FrameworksActivity = fragment.activity as FrameworksActivity
                    activity.hideLoading()
                }
                showToast(InstaToast().setInfoText(R.string.file_damage))
            })

        // Tracked so onDestroy can clear generation that is still pending.
        compositeDisposable.add(disposable)
    }

    /**
     * Builds the slot's segment list: AI content uses its own snippets sorted by start time, and
     * starred items turn their highlights into windows the length of the slot; any other source
     * leaves the list empty. It then animates the thumbnail into the slot and writes the content.
     */
    private fun dealTrimEditorInner(
        view: ImageView,
        smartGalleryItemData: SmartGalleryItemData,
        from: kotlin.Pair<IWorkRepository.Location, IWorkRepository.Type>,
        projectNodeData: ProjectNodeData?,
        projectNodeDataProxy: ProjectNodeDataProxy
    ) {

        val list = ArrayList<SegmentInfo>()
        val aiContent = smartGalleryItemData is AIContentData
        if (aiContent) {
            list.addAll((smartGalleryItemData as AIContentData).snippetsList)
            // Sorting is skipped for zero or one snippet.
            if (list.size > 1) {
                list.sortBy {
                    it.startTime
                }
            }
        } else if (from.second == IWorkRepository.Type.STAR) {
            val playerSaveData: PlayerSaveData? = smartGalleryItemData.defPlayerSaveData
            if (playerSaveData != null) {
                val highlightList = playerSaveData.highlightList
                if (!highlightList.isNullOrEmpty()) {
                    val timeRange = playerSaveData.getTimeRange(smartGalleryItemData.iWork)
                    // Every highlight window is as long as the slot's original duration.
                    val fillDur = projectNodeDataProxy.originalDuration.toFloat()
                    // only highlights inside the work's time range are used
                    prefixLog.d("highlight " + highlightList + " and work time " + timeRange + " fillDur is " + fillDur)
                    // Example with range 0..10000 and fillDur 4000: highlights 1000, 5000 and 9000
                    // give starts 0, 3000 and 6000. The segments get startTime 0, 3 and 6 and
                    // duration 4 after division by 1000, and trimStart becomes 0.
                    val trimStart: Long? = highlightList.asSequence()
                        .sorted()
                        .filter {
                            it >= timeRange.lower && it <= timeRange.upper
                        }.fold(null) { trimStart: Long?, startTime: Long ->
                            val segmentHighLight = SegmentHighLight()
                            // Centres the window on the highlight, clamped so it starts no earlier
                            // than range.lower and ends no later than range.upper.
                            val startTimeReal: Float =
                                if (startTime < timeRange.lower + fillDur / 2) {
                                    timeRange.lower.toFloat()
                                } else if (startTime > timeRange.upper - fillDur / 2) {
                                    timeRange.upper - fillDur
                                } else {
                                    startTime - fillDur / 2
                                }
                            // The fold keeps the first computed start, so later highlights only
                            // add segments.
                            val result: Long = trimStart ?: startTimeReal.toLong()
                            segmentHighLight.duration = fillDur / 1000
                            segmentHighLight.startTime = startTimeReal / 1000
                            prefixLog.d("highlight real time " + segmentHighLight.startTime)
                            list.add(segmentHighLight)
                            result
                        }
                    // When no highlight falls inside the range, the fold yields null and trimStart
                    // falls back to range.lower.
                    if (projectNodeData?.playSaveData != null) {
                        val longValue: Long = trimStart ?: timeRange.lower
                        projectNodeData.playSaveData!!.trimStart = longValue
                    }
                }
            }
        }
        // Shared finish step: hides loading, writes the content, and reselects the gallery at the
        // list's current selection.
        fun update(data :ProjectNodeData? , snippetsList: ArrayList<SegmentInfo>){
            if (fragment.activity is FrameworksActivity) {
                val activity: FrameworksActivity = fragment.activity as FrameworksActivity
                activity.hideLoading()
            }
            updateContent(data,snippetsList)
            iGalleryPartView.updateSelection(iFillInContentsPartView.currentSelection.first, true)

        }

        // A null target view skips the animation and updates at once; otherwise the update runs
        // only after the fly-in ends.
        iFillInContentsPartView.adjustCurrentSelectView {
            if(it==null){
                update(projectNodeData,list)
                return@adjustCurrentSelectView
            }
            fillInAnimation(view, it, Runnable {
                update(projectNodeData,list)
            })
        }


    }

    override fun updateContent(
        projectNodeData: ProjectNodeData?,
        segmentList: ArrayList<SegmentInfo>,
        needJump: Boolean
    ) {
        iFillInContentsPartView.updateContent(projectNodeData, segmentList, needJump)
    }

    /**
     * Clears the slot with an empty segment list, then refreshes gallery state for the current
     * selection.
     */
    override fun dealTrimEditorCancel() {
        updateContent(null, ArrayList())
        refreshGalleryItemStatus(iFillInContentsPartView.selectedContent, iFillInContentsPartView.currentSelection.first)
    }

    /**
     * Unlock and lock keep the fill-in list and the AI part in step; only locking shows a tip
     * toast.
     */
    override fun dealTrimUnLock(projectNodeDaa: ProjectNodeData, projectDataProxy: ProjectNodeDataProxy?) {
        iFillInContentsPartView.unLockContent(projectNodeDaa)
        aiViewImpl.lockVideos(projectNodeDaa, projectDataProxy, false)
    }

    override fun dealTrimLock(projectNodeDaa: ProjectNodeData, projectDataProxy: ProjectNodeDataProxy?) {
        showToast(InstaToast().setInfoText(R.string.editor_lock_tips))
        iFillInContentsPartView.lockContent(projectNodeDaa)
        aiViewImpl.lockVideos(projectNodeDaa, projectDataProxy, true)
    }

    override fun dealPreviewCancel() {
        prefixLog.w("dealPreviewCancel")
    }

    override fun dealConfirm() {
        prefixLog.d("mConfirmIv click")
        val projectData =  iFillInContentsPartView.projectData
        // Nothing is inserted without project data.
        if (null ==projectData ) {
            return
        }
        prefixLog.d("mConfirmIv click project:$projectData")
        if (fragment.activity is FrameworksActivity) {
            val activity: FrameworksActivity = fragment.activity as FrameworksActivity
            activity.showLoading()
        }
        // The flag is set before insertData, so the observer treats the next non-empty emission as
        // this insert's result.
        isInsert = true
        mediatorPresenterImp.insertData(projectData)
    }

    override fun scrollTo(index: Int) {
        iFillInContentsPartView.scrollTo(index)
    }

    override fun jumpToNoFillInItem() {
        iFillInContentsPartView.jumpToNoFillInItem()
    }

    override fun onBackPressed(): Boolean {

        // Back is never consumed here.
        return false


    }

    /**
     * Current on-screen height of the fill-in RecyclerView, given to the trim editor and the
     * preview when they open. requireView throws if the fragment has no view.
     */
    private fun getFillInContentHeight(): Int {
        val fillInRv = fragment.requireView().findViewById<RecyclerView>(R.id.fill_in_contents_rv)
        return fillInRv.getCurRectLocation().height()
    }



    /**
     * Stops the AI part, releases the toast dialog and disposes pending generation work.
     */
    override fun onDestroy() {
        aiViewImpl.onDestroy()
        toastDialog?.release()
        compositeDisposable.clear()
    }


    /**
     * Flies a thumbnail copy from the tapped gallery image to the slot view inside a transparent,
     * undimmed, non-cancelable dialog anchored at the bottom. The dialog is screen-wide and spans
     * from the start view's top to the end view's bottom; the copy begins at the start view's x
     * position and size.
     */
    internal fun fillInAnimation(viewStart: ImageView, viewEnd: View, endRunnable: Runnable) {

        val mContext = fragment.context ?: return
        val dialog = Dialog(mContext)
        val imageView = ImageView(mContext)
        val fillInStartRect = viewStart.getLocationOnScreen()
        val fillInEndRect = viewEnd.getCurRectLocation()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView: FrameLayout
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        contentView = FrameLayout(mContext)
        contentView.setBackgroundColor(Color.TRANSPARENT)
        val window = dialog.window
        if (window != null) {
            val attributes = window.attributes
            attributes?.gravity = Gravity.BOTTOM
            val params = window.attributes
            params?.dimAmount = 0.0f
            dialog.setContentView(contentView)
            window.setLayout(
                getScreenWidth(),
                fillInEndRect.bottom - fillInStartRect[1]
            )

            val layoutParams = FrameLayout.LayoutParams(viewStart.width, viewStart.height)
            layoutParams.marginStart = fillInStartRect[0]
            imageView.layoutParams = layoutParams
            contentView.addView(imageView)
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
        val requestOptions = RequestOptions()
            .centerCrop().placeholder(R.color.black)

        // The copy shows the start view's current drawable, with a black placeholder until it
        // loads.
        Glide.with(mContext)
            .applyDefaultRequestOptions(requestOptions)
            .load(viewStart.drawable)
            .into(imageView)

        dialog.show()
        // A 500 ms accelerating progress from 0 to 1 drives size and margins together.
        val animator = ValueAnimator.ofFloat(0F, 1F).apply {
            interpolator = AccelerateInterpolator()
            duration = 500
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float


                val transX = fillInEndRect.left - fillInStartRect[0]
                val transY = fillInEndRect.top - fillInStartRect[1]
                val layoutParams = imageView.layoutParams as FrameLayout.LayoutParams
                // Width and height shrink or grow linearly from the start view's size to the
                // target rect's size.
                layoutParams.width =
                    viewStart.width - ((viewStart.width - fillInEndRect.width()) * value).toInt()
                layoutParams.height =
                    viewStart.height - ((viewStart.height - fillInEndRect.height()) * value).toInt()
                layoutParams.topMargin = (transY * value).toInt()
                // At value 0 this equals the start x and at 1 the target left. Example: start x
                // 100 and target left 400 at value 0.5 give 400 - 300 × 0.5 = 250.
                layoutParams.marginStart =
                    (fillInEndRect.left - (transX * (1 - value))).toInt()
                imageView.layoutParams = layoutParams
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {

                    // The flying copy is removed before endRunnable writes the content into the
                    // slot.
                    dialog.dismiss()
                    endRunnable.run()

                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationRepeat(animation: Animator?) {

                }

            })
        }
        animator.start()
    }

    /**
     * Can be called from any thread; off the main thread the work is posted to the activity's UI
     * thread and dropped if there is no activity.
     */
    fun showToast(toast: InstaToast) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            showToastMarginTop(toast)
        } else {
            fragment.activity?.runOnUiThread {
                showToastMarginTop(toast)
            }

        }
    }

    /**
     * Returns when the fragment is not ready. The top margin is 56 dp, plus the status-bar height
     * unless the activity is full screen.
     */
    private fun showToastMarginTop(toast: InstaToast) {
        if(fragment.isNotReady()){
            return
        }
        fragment.activity?.also {
            val marginTop = if ((it as? FrameworksActivity)?.isFullScreen() == true) {
                FrameworksSystemUtils.dp2px(56 + 0f)
            } else {
                FrameworksSystemUtils.dp2px(56 + 0f) + FrameworksSystemUtils.getStatusBarHeight()
            }

            // The dialog is created and shown only once; later toasts are added to the same dialog
            // until it is dismissed.
            if (toastDialog == null) {
                toastDialog = ToastDialog(it, InstaToast.ToastTheme.dark)
                toastDialog!!.showToast(Gravity.TOP, marginTop)
                toastDialog!!.addDismissListener(DialogInterface.OnDismissListener { toastDialog = null })
            }
            toastDialog!!.add(toast)
        }
    }

    /**
     * Same threading rule as showToast; does nothing when no dialog exists.
     */
    private fun refreshToast(instaToast: InstaToast) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            refreshToastSafely(instaToast)
        } else {
            fragment.activity?.runOnUiThread {
                refreshToastSafely(instaToast)
            }

        }
    }

    private fun refreshToastSafely(instaToast: InstaToast) {
        toastDialog?.refresh(instaToast)
    }

    /**
     * Same threading rule; removes the toast only from a dialog that still exists.
     */
    private fun hideToast(toast: InstaToast) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            hideToastSafely(toast)
        } else {
            fragment.activity?.runOnUiThread {
                hideToastSafely(toast)
            }

        }
    }

    private fun hideToastSafely(toast: InstaToast) {
        toastDialog?.remove(toast)
    }



}
