/*
 * Shows a full-screen gallery dialog whose ViewPager holds up to three tabs (all, phone, camera).
 * Each tab is a GallerySingleFragment built from the shared GalleryInitProperty. The constructor
 * lambda configures that property and binds it to GalleryCoreRepository. onViewCreated picks the
 * tabs from dependency.isAkiko and camera readiness, loads the repository and builds the pages
 * through updateUI. Camera-state and storage callbacks rewrite the CAMERA empty-state config, then
 * schedule a rebuild through tryRefreshAlbum, which waits for the next IWorkRepository refresh. In
 * choose mode, picks from pages and trim previews go into selectedWorks/removedWorks and are
 * published by triggerSelectedWorksChanged; onDestroyView unregisters everything and releases the
 * repository.
 */
package com.melsatra.insta360.editor.gallery

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.collection.ArraySet
import androidx.viewpager.widget.ViewPager
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.IEditorDependency
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.FrameworksDialogFragment
import com.melsatra.insta360.editor.gallery.part.GalleryInitProperty
import com.melsatra.insta360.editor.gallery.part.SmartGalleryPartFragment
import com.melsatra.insta360.editor.gallery.part.item.GalleryCoreRepository
import com.melsatra.insta360.editor.model.ProjectDataCreator
import com.melsatra.insta360.editor.model.data.copy
import com.melsatra.insta360.editor.project.preview.TrimPreviewFragment
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.utils.ViewPagerAdapter
import com.melsatra.insta360.editor.utils.getResColor
import com.melsatra.insta360.editor.utils.kotlind.function.BackView
import com.melsatra.insta360.editor.utils.kotlind.function.fullScreen
import com.melsatra.insta360.editor.utils.kotlind.function.ui.click
import com.melsatra.insta360.editor.utils.kotlind.function.ui.getResDrawable
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setCurItemSafe
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisibleOrInVisible
import com.melsatra.insta360.editor.utils.kotlind.function.ui.tintEnable
import com.melsatra.insta360.editor.utils.kotlind.utils.arrayXMapOf
import com.melsatra.insta360.editor.utils.kotlind.utils.getS
import com.melsatra.insta360.editor.utils.kotlind.utils.isNotReady
import com.melsatra.insta360.editor.utils.kotlind.utils.parseColor
import com.melsatra.insta360.editor.widget.NoScrollViewPager
import com.melsatra.insta360.frameworks.camera.CameraManager
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.repository.IWorkRepository
import com.melsatra.insta360.frameworks.repository.IWorkRepository.IWorkRefreshListener
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Location
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Type
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.google.android.material.tabs.TabLayout

/**
 * initProperty runs once, in init, against property; by default it turns choose mode off. The
 * onViewCreated lambda runs right after super.onViewCreated, before the back view, pager and tabs
 * are set up.
 */
class GalleryFragment(
    initProperty: GalleryInitProperty.() -> Unit = {
        isChooseModel = false
    },
    private val onViewCreated: GalleryFragment.() -> Unit = {}
) : FrameworksDialogFragment() {

    private val logger = Logger.getLogger(javaClass)
    // One instance shared by every page and by GalleryCoreRepository; although lazy, init forces
    // its creation at construction.
    val property by lazy {
        GalleryInitProperty()
    }
    // Holds the pending refresh listener; tryWaitAlbumDataUpdate clears it before adding, so
    // normally only one entry exists, which onDestroyView unregisters.
    private val albumDataUpdateCallback by lazy {
        arrayListOf<IWorkRefreshListener>()
    }
    // A set, so adding the same monitor twice still notifies it once per event;
    // TrimPreviewFragment adds itself on init and removes itself on dismiss.
    private val cameraStatusMonitors by lazy {
        hashSetOf<GalleryCameraStatusMonitor>()
    }

    // The property is configured before binding, so the repository receives the configured values.
    init {
        initProperty(property)
        GalleryCoreRepository.bindProperty(property)
    }

    private val listener by lazy {
        object : IEditorDependency.IOnCameraStateChangeListener {
            override fun onCameraStateChangeListener(status: IEditorDependency.CameraStatus) {
                logger.d("IOnCameraStateChangeListener $status")
                // Only ABSENT and READY act; every other status is just logged.
                if (status == IEditorDependency.CameraStatus.ABSENT || status == IEditorDependency.CameraStatus.READY) {
                    if (status == IEditorDependency.CameraStatus.READY) {
                        // READY clears the camera placeholders and rebuilds all three tabs,
                        // configs [0,1,2] mapping to ALL, PHONE, CAMERA.
                        property.galleryEmptyStatusConfig[Location.CAMERA] = arrayXMapOf()
                        tryRefreshAlbum(arrayListOf(0, 1, 2))
                    } else {
                        val galleryNoCameraResID =
                            Editor.getInstance().dependency.getGalleryNoCameraResID()
                        // ABSENT puts the no-camera image and text on all four Types for the
                        // CAMERA location, and the rebuild keeps only PHONE and CAMERA ([1,2]).
                        property.galleryEmptyStatusConfig[Location.CAMERA] =
                            arrayXMapOf(
                                Type.STAR to Pair(galleryNoCameraResID, R.string.gallery_no_camera),
                                Type.REMAIN to Pair(galleryNoCameraResID, R.string.gallery_no_camera),
                                Type.VIDEO to Pair(galleryNoCameraResID, R.string.gallery_no_camera),
                                Type.PHOTO to Pair(galleryNoCameraResID, R.string.gallery_no_camera),
                            )

                        tryRefreshAlbum(arrayListOf(1, 2))
                    }
                    for (cameraStatusMonitor in cameraStatusMonitors) {
                        cameraStatusMonitor.onCameraStatusChanged(status)
                    }
                    // Only selectedWorks is pruned here, without resetting sortNodeIndex;
                    // reSortOutSelectedWorks also prunes removedWorks and resets the index.
                    if (!selectedWorks.isNullOrEmpty()) {
                        selectedWorks.removeAll { !it.iWork.isValid }
                    }
                }
            }
        }
    }


    private val storageListener by lazy {
        object : IEditorDependency.IOnCameraStorageStateChangeListener {
            override fun onCameraStorageStateChange(cameraCardState: IEditorDependency.CameraCardState?) {
                logger.d("onCameraStorageStateChange  $cameraCardState")
                // The no-card state installs no-SD placeholders for every Type; any other state,
                // including null, clears them. Either way monitors are told and all three tabs
                // rebuild after the next refresh.
                if (cameraCardState == IEditorDependency.CameraCardState.STOR_CS_NOCARD) {
                    property.galleryEmptyStatusConfig[Location.CAMERA] = arrayXMapOf(
                        Type.REMAIN to Pair(R.drawable.ic_no_sd, R.string.gallery_no_content),
                        Type.VIDEO to Pair(R.drawable.ic_no_sd, R.string.gallery_no_content),
                        Type.PHOTO to Pair(R.drawable.ic_no_sd, R.string.gallery_no_content),
                        Type.STAR to Pair(R.drawable.ic_no_sd, R.string.gallery_no_content)
                    )
                } else {
                    property.galleryEmptyStatusConfig[Location.CAMERA] = arrayXMapOf()
                }

                for (cameraStatusMonitor in cameraStatusMonitors) {
                    cameraStatusMonitor.onSDChanged(cameraCardState)
                }

                tryRefreshAlbum(arrayListOf(0, 1, 2))
            }

            override fun onCameraCaptureFinish() {
                logger.d("onCameraCaptureFinish")
                // Only schedules the rebuild; the reload itself happens later, when the repository
                // reports a refresh, so monitors hear about the capture before the UI changes.
                tryRefreshAlbum(arrayListOf(0, 1, 2))
                for (cameraStatusMonitor in cameraStatusMonitors) {
                    cameraStatusMonitor.onCameraCaptureFinished()
                }
            }
        }
    }
    // Unregisters any earlier pending listener first, so only the latest update closure is live.
    // The new listener is not removed after firing, so update runs on every later refresh until it
    // is replaced or onDestroyView runs. errorCode is ignored, and update is skipped while the
    // fragment isNotReady.
    private fun tryWaitAlbumDataUpdate(update: () -> Unit) {
        for (iWorkRefreshListener in albumDataUpdateCallback) {
            IWorkRepository.unregisterRefreshListener(iWorkRefreshListener)
        }
        albumDataUpdateCallback.clear()

        val refreshListener = object : IWorkRefreshListener {
            override fun onIWorkRefreshResult(errorCode: Int) {
                if (isNotReady()) {
                    return
                }
                update()
            }
        }
        albumDataUpdateCallback += refreshListener
        IWorkRepository.registerRefreshListener(refreshListener)
    }

    // configs are indices into locations and stringIds. Nothing is scheduled while not ready. On
    // the next refresh the repository reloads, the pages rebuild (back on the first tab) and
    // onAlbumChanged fires.
    internal fun tryRefreshAlbum(configs: ArrayList<Int>) {
        if (isNotReady()) {
            return
        }
        logger.d("接受到相机连接事件 gallery time : ${System.currentTimeMillis()}")
        tryWaitAlbumDataUpdate {
            logger.d("连接相机后数据获取完成 album data gallery time : ${System.currentTimeMillis()}")
            GalleryCoreRepository.load()
            updateUI(configs)
            onAlbumChanged?.invoke()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_editor_gallery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated.invoke(this)
        // The back view is wired only when shown as a dialog; embedded, it gets no handler.
        if (showsDialog) {
            requireView().findViewById<BackView>(R.id.project_gallery_back_view).click {
                dismissDialog()
            }
        }
        // The first lambda runs at load start: it drops works that became invalid and shows the
        // host's loading view. The second hides it. Both do nothing for the host unless it is a
        // FrameworksActivity.
        GalleryCoreRepository.addDataLoadObserver({
            logger.d("gallery load start time ${System.currentTimeMillis()}")
            reSortOutSelectedWorks()
            (activity as? FrameworksActivity)?.showLoading()
        }) {
            logger.d("gallery load end time ${System.currentTimeMillis()}")
            (activity as? FrameworksActivity)?.hideLoading()
        }
        // Swiping and smooth scrolling are disabled, so pages change only through the tabs or
        // setCurItem.
        requireView().findViewById<NoScrollViewPager>(R.id.project_gallery_view_pager)
            .isScroll = false
        requireView().findViewById<NoScrollViewPager>(R.id.project_gallery_view_pager)
            .isDisableSmooth = true
        requireView().findViewById<NoScrollViewPager>(R.id.project_gallery_view_pager)
            .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Republishes the selection to the new page's part fragment, then reports the
                    // page's location and the Type at its inner tab; an inner index past
                    // singleGalleryShowItem reports nothing.
                    triggerSelectedWorksChanged()
                    curSingleFragment?.also { fragment ->
                        property.singleGalleryShowItem.getOrNull(fragment.getCurrentItem())?.let {
                            onTabPageSelected?.invoke(fragment.workListLocation, it)
                        }
                    }
                }
            })
        // The tinted drawable is set once; confirmEnable afterwards only flips isEnabled.
        requireView().findViewById<ImageView>(R.id.project_gallery_confirm_iv).also { view ->
            view.setImageDrawable(
                getResDrawable(R.drawable.editor_tool_bar_confirm)
                    ?.tintEnable(getResColor(R.color.color_4DFFFFFF), Color.WHITE)
            )
        }
        requireView().findViewById<TabLayout>(R.id.project_gallery_tab)
            .setTabTextColors("#80FFFFFF".parseColor(), Color.WHITE)
        // Starts empty; updateUI fills it with pages and titles.
        requireView().findViewById<NoScrollViewPager>(R.id.project_gallery_view_pager)
            .adapter = ViewPagerAdapter(childFragmentManager, ArrayList())
        // Without isAkiko only the phone tab ([1]) exists. With it, phone and camera ([1,2]), and
        // ALL is prepended when the camera is ready, giving [0,1,2]. Camera listeners are
        // registered only when the camera tab exists.
        val list = if (Editor.getInstance().dependency.isAkiko) arrayListOf(1, 2) else arrayListOf(1)
        if (list.contains(2)) {
            Editor.getInstance().dependency.registerCameraStateChangeListener(listener)
            Editor.getInstance().dependency.registerCameraStorageStateChangeListener(storageListener)
            if (CameraManager.getInstance().getPrimaryActiveCamera(false)?.isReady == true) {
                property.galleryEmptyStatusConfig[Location.CAMERA] = arrayXMapOf()
                // If the camera's REMAIN list is still empty, the next refresh notifies
                // onAlbumChanged and resumes the repository load, then posts to the main thread to
                // resume the current part fragment.
                if (IWorkRepository.getWorkList(Location.CAMERA, Type.REMAIN).isEmpty()) {
                    tryWaitAlbumDataUpdate {
                        onAlbumChanged?.invoke()
                        GalleryCoreRepository.resumeLoad {
                            Handler(Looper.getMainLooper()).post {
                                if (view == null) return@post
                                curPartFragment?.onResume()
                            }
                        }
                    }
                }
                list.add(0, 0)
            } else {
                // Camera not ready: placeholders for all Types, and the list stays [1,2] without
                // ALL.
                val galleryNoCameraResID =
                    Editor.getInstance().dependency.getGalleryNoCameraResID()
                property.galleryEmptyStatusConfig[Location.CAMERA] =
                    arrayXMapOf(
                        Type.STAR to Pair(galleryNoCameraResID, R.string.gallery_no_camera),
                        Type.REMAIN to Pair(galleryNoCameraResID, R.string.gallery_no_camera),
                        Type.VIDEO to Pair(galleryNoCameraResID, R.string.gallery_no_camera),
                        Type.PHOTO to Pair(galleryNoCameraResID, R.string.gallery_no_camera),
                    )
            }
        }
        // Sort indices are cleared before this first load; the pages are then built from the
        // freshly loaded data.
        GalleryCoreRepository.clearSortIndex()
        GalleryCoreRepository.load()
        updateUI(list)
    }

    // requireView throws if called before the view exists or after it is destroyed; the same holds
    // for onConfirmClick and confirmEnable.
    fun setConfirmVisible(visible: Boolean) {
        requireView().findViewById<ImageView>(R.id.project_gallery_confirm_iv).setVisibleOrInVisible(visible)
    }

    fun onConfirmClick(click: () -> Unit) {
        requireView().findViewById<ImageView>(R.id.project_gallery_confirm_iv).click {
            click.invoke()
        }
    }

    // No backing field; it reads and writes the confirm view's enabled flag directly.
    var confirmEnable: Boolean
        get() = requireView().findViewById<ImageView>(R.id.project_gallery_confirm_iv).isEnabled
        set(enable) {
            requireView().findViewById<ImageView>(R.id.project_gallery_confirm_iv).isEnabled = enable
        }

    private fun updateUI(config: ArrayList<Int>, index: Int = 0) {
        // Setting offscreenPageLimit to the page count keeps every page alive. Each call builds
        // new GallerySingleFragments and replaces the adapter data, with titles taken from
        // stringIds at the same indices.
        requireView().findViewById<NoScrollViewPager>(R.id.project_gallery_view_pager).offscreenPageLimit = config.size
        (requireView().findViewById<NoScrollViewPager>(R.id.project_gallery_view_pager)
            .adapter as? ViewPagerAdapter)?.also { adapter ->
            val list = config.map {
                // The third argument reports inner-tab changes as location plus level and
                // republishes the selection; the fourth wires the page's item and choose
                // callbacks.
                GallerySingleFragment(
                    locations[it],
                    property,
                    { fragment, _, level ->
                        onTabPageSelected?.invoke(fragment.workListLocation, level)
                        triggerSelectedWorksChanged()
                    },
                    {
                        onItemClick { view, data, from ->
                            if (property.isChooseModel) {
                                // In choose mode a null node returns early, which also skips
                                // onItemClickCallback. Otherwise playSaveData is copied before the
                                // preview opens, so video params are built from that snapshot, and
                                // confirming adds data to the selection.
                                val node = ProjectDataCreator.createProjectNodeDataFromSmartGalleryItemData(data, 0, intArrayOf(16, 9)) ?: return@onItemClick
                                val cache = node.playSaveData.copy()
                                // While shown, the preview hides its speed control and is
                                // registered as a camera monitor; it unregisters itself on
                                // dismiss.
                                TrimPreviewFragment(node, { EditorParamUtils.buildVideoParams(node.iWork as IWork, cache, node.createType) }, onInit = {
                                    requireView().findViewById<TextView>(R.id.trim_slip_speed).setVisibleOrInVisible(false)
                                    this@GalleryFragment.addCameraStatusMonitor(this)
                                    onDismissCallback = {
                                        this@GalleryFragment.removeCameraStatusMonitor(this)
                                    }
                                }, onConfirmClick = { _, _ ->
                                    addSelectedWork(data)
                                }).show(childFragmentManager, TrimPreviewFragment::class.java.name)
                            }
                            // Outside choose mode every click reaches the external callback
                            // directly.
                            onItemClickCallback?.invoke(view, data, from)
                        }
                        // Selection toggles from the page are ignored unless choose mode is on.
                        onPartChooseWorkSelectedChanged { layer, isSelected, cur ->
                            if (property.isChooseModel) {
                                if (isSelected) {
                                    addSelectedWork(cur)
                                } else {
                                    removeSelectedWork(cur)
                                }
                            }
                        }
                    }
                )
            }
            val titles = config.map { getS(this.stringIds[it]) }
            adapter.setData(list.toMutableList(), titles.toMutableList())
        }
        requireView().findViewById<TabLayout>(R.id.project_gallery_tab).setupWithViewPager(requireView().findViewById<NoScrollViewPager>(R.id.project_gallery_view_pager))
        // Loops over all three stringIds even when fewer tabs exist; getTabAt returns null for the
        // missing ones, so they are skipped. Only a TextView at child 1 of a tab gets the bottom
        // drawable.
        repeat(stringIds.size) {
            (requireView().findViewById<TabLayout>(R.id.project_gallery_tab).getTabAt(it)?.view as? ViewGroup)?.getChildAt(1)?.let { textView ->
                if (textView is TextView) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, 0, R.drawable.project_gallery_tab_bottom_selector_go
                    )
                }
            }
        }
        requireView().findViewById<NoScrollViewPager>(R.id.project_gallery_view_pager).setCurItemSafe(index)

    }

    // levelOneTab is a pager position, not a locations index: with tabs [1,2], position 0 is
    // PHONE. The inner tab is applied to whichever page is current after the switch. IntRange is
    // only a lint hint.
    fun setCurItem(
        @IntRange(from = 0, to = 2) levelOneTab: Int,
        @IntRange(from = 0, to = 3) levelTwoTab: Int
    ) {
        requireView().findViewById<NoScrollViewPager>(R.id.project_gallery_view_pager).setCurItemSafe(levelOneTab)
        curSingleFragment?.setCurrentItem(levelTwoTab)
    }

    // The second value is -1 when no current page is a GallerySingleFragment.
    fun getCurItem() : Pair<Int, Int> {
        return Pair(
            requireView().findViewById<NoScrollViewPager>(R.id.project_gallery_view_pager).currentItem,
            curSingleFragment?.getCurrentItem() ?: -1
        )
    }

    // Stored in the shared property, so every page reads the same flag.
    var enableChoose: Boolean
        get() = property.isEnableChoose
        set(enable) {
            property.isEnableChoose = enable
        }

    // Keeps selection order; addSelectedWork prevents duplicates.
    private val selectedWorks by lazy {
        arrayListOf<SmartGalleryItemData>()
    }

    // Works deselected since they were chosen; re-adding one removes it here. It is handed to the
    // part fragment as is, not copied.
    private val removedWorks by lazy {
        ArraySet<SmartGalleryItemData>()
    }

    // Receives a clone, so the listener cannot change the internal list.
    var onSelectedWorksChanged: (ArrayList<SmartGalleryItemData>) -> Unit = {}

    fun getCurSelectedWorks() : ArrayList<SmartGalleryItemData> {
        // A shallow copy: the list is new, but the item objects are shared.
        return selectedWorks.clone() as ArrayList<SmartGalleryItemData>
    }

    // Parallel to locations; both are indexed by the config ints used in updateUI and
    // tryRefreshAlbum.
    private val stringIds = arrayListOf(
        R.string.project_gallery_tab_all,
        R.string.project_gallery_tab_local,
        R.string.project_gallery_tab_camera
    )

    private val locations = arrayListOf(
        Location.ALL,
        Location.PHONE,
        Location.CAMERA
    )

    // Drops items whose iWork is no longer valid from both collections, resetting sortNodeIndex to
    // 0 on each dropped item.
    private fun reSortOutSelectedWorks() {
        selectedWorks.removeAll {
            (!it.iWork.isValid).also { bol ->
                if (bol) {
                    it.sortNodeIndex = 0
                }
            }
        }
        removedWorks.removeAll {
            (!it.iWork.isValid).also { bol ->
                if (bol) {
                    it.sortNodeIndex = 0
                }
            }
        }
    }

    // Always notifies, even when cur was not selected; cur still enters removedWorks.
    internal fun removeSelectedWork(cur: SmartGalleryItemData) {
        selectedWorks.remove(cur)
        removedWorks.add(cur)
        triggerSelectedWorksChanged()
    }

    internal fun addSelectedWork(cur: SmartGalleryItemData) {
        // A duplicate add returns without notifying.
        if (selectedWorks.contains(cur)) {
            return
        }
        selectedWorks.add(cur)
        removedWorks.remove(cur)
        triggerSelectedWorksChanged()
    }

    private fun triggerSelectedWorksChanged() {
        // Outside choose mode nobody is notified, not even onSelectedWorksChanged.
        if (!property.isChooseModel) {
            return
        }
        val selectedWorks = this.selectedWorks.clone() as ArrayList<SmartGalleryItemData>
        onSelectedWorksChanged.invoke(selectedWorks)
        curPartFragment?.onSelectedWorksChanged(selectedWorks, removedWorks)
    }

    // Null when the adapter is missing, no page is current, or the current page is not a
    // GallerySingleFragment; it calls requireView, so it throws without a view.
    val curPartFragment: SmartGalleryPartFragment? get() {
        return curSingleFragment?.getCurParFragment()
    }

    private val curSingleFragment: GallerySingleFragment? get() {
        return this.viewPagerAdapter()?.getCurFragment() as? GallerySingleFragment
    }

    private fun viewPagerAdapter() : ViewPagerAdapter? {
        return requireView().findViewById<NoScrollViewPager>(R.id.project_gallery_view_pager).adapter as? ViewPagerAdapter
    }

    private var onItemClickCallback: ((ImageView, SmartGalleryItemData, Pair<Location, Type>) -> Unit)? = null

    fun setOnItemClickCallback(itemClickCallback: (ImageView, SmartGalleryItemData, Pair<Location, Type>) -> Unit) {
        onItemClickCallback = itemClickCallback
    }

    // Fired after album rebuilds and after the first camera refresh in onViewCreated.
    var onAlbumChanged: (() -> Unit)? = null

    // Receives a location and the Type of the inner tab, on page switches and inner-tab changes.
    var onTabPageSelected: ((Location, Type) -> Unit)? = null

    fun addCameraStatusMonitor(monitor: GalleryCameraStatusMonitor) {
        cameraStatusMonitors += monitor
    }

    fun removeCameraStatusMonitor(monitor: GalleryCameraStatusMonitor) {
        cameraStatusMonitors.remove(monitor)
    }

    fun clearCameraStatusMonitor() {
        cameraStatusMonitors.clear()
    }

    override fun onStart() {
        super.onStart()
        // dialog is null when the fragment is embedded, so nothing is made full screen then.
        dialog?.fullScreen()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering also runs when the camera listeners were never registered (without
        // isAkiko), which creates the lazy listener objects just to unregister them.
        clearCameraStatusMonitor()
        for (iWorkRefreshListener in albumDataUpdateCallback) {
            IWorkRepository.unregisterRefreshListener(iWorkRefreshListener)
        }
        albumDataUpdateCallback.clear()
        GalleryCoreRepository.release()
        Editor.getInstance().dependency.unRegisterCameraStateChangeListener(listener)
        Editor.getInstance().dependency.unRegisterCameraStorageStateChangeListener(storageListener)

    }

}
