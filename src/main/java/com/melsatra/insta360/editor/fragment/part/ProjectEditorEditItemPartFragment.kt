/*
 * Shows a panel of edit actions for one selected project node, split into four tabs (edit, pov,
 * graph, media) whose grid entries come from a factory chosen by the node's media type. Data
 * arrives through updateData, which can run before the view exists: updateUi then picks the
 * factory, but updateTabLayout returns early until the tabs are inflated, so the initView pass
 * repeats the work with isInit true. Clicks on grid entries come back through mListener and are
 * forwarded to an OnEditItemClickListener, which the companion's show wires to the mediator view.
 * The companion finds the single instance by its tag to show, hide or refresh it.
 */
package com.melsatra.insta360.editor.fragment.part

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Slide

import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.factory.EditItemContentFactory
import com.melsatra.insta360.editor.fragment.factory.EditItemContentFactoryCreator
import com.melsatra.insta360.editor.fragment.view.IProjectEditorMediatorView
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.project.data.getMediaType
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

/**
 * The panel keeps one shared grid adapter and swaps its contents whenever the selected tab changes
 * or the data is refreshed.
 */
class ProjectEditorEditItemPartFragment : FrameworksFragment() {

    /**
     * Assigned in initTabLayout, so reading it before onViewCreated throws an
     * uninitialized-property error.
     */
    lateinit var mEditTabLayout: CommonTabLayout
    /**
     * Shared by all four tabs, and setData replaces whatever the previous tab showed;
     * updateWideIcon checks this property to tell whether the view has been built.
     */
    lateinit var mContentAdapter: EditEntryAdapter
    private lateinit var mContentRecyclerView: RecyclerView
    private var mOnEditItemClickListener: OnEditItemClickListener? = null
    private lateinit var mBackView: View

    private var mOnHideListener: OnHideListener? = null
    /**
     * Both project fields stay null until updateData, and every content builder returns without
     * changes while either one is null.
     */
    private var mProjectData: ProjectData? = null
    private var mProjectNodeData: ProjectNodeData? = null
    /**
     * Re-chosen on each updateUi pass that has a node, so a new node with a different media type
     * gets a different factory; without a node, the old factory is kept.
     */
    private var mCurrentEditItemContentFactory: EditItemContentFactory? = null

    /**
     * Passed into every factory call so the entries report clicks here; each callback forwards to
     * mOnEditItemClickListener and is dropped silently when no listener is set, with
     * onCopyItemClick mapped to onCopy and onWideItemClick to onWideChange.
     */
    private val mListener = object : EditItemContentFactory.OnContentItemClickListener {
        override fun onBackClick() {
            mOnEditItemClickListener?.onBackClick()
        }

        override fun onFrontClick() {
            mOnEditItemClickListener?.onFrontClick()
        }

        override fun onFreeCaptureClick() {
            mOnEditItemClickListener?.onFreeCaptureClick()
        }

        override fun onForwardFcClick() {
            mOnEditItemClickListener?.onForwardFcClick()
        }

        override fun onCameraFcClick() {
            mOnEditItemClickListener?.onCameraFcClick()
        }

        override fun onCopyItemClick() {
            mOnEditItemClickListener?.onCopy()
        }

        override fun onDeleteItemClick() {
            mOnEditItemClickListener?.onDeleteClick()
        }

        override fun onWideItemClick() {
            mOnEditItemClickListener?.onWideChange()
        }

        override fun onReplaceClick() {
            // This callback and onSlipClick run the interface's own default body before
            // forwarding.
            super.onReplaceClick()
            mOnEditItemClickListener?.onReplaceClick()
        }

        override fun onSlipClick() {
            super.onSlipClick()
            mOnEditItemClickListener?.onSlipClick()
        }
    }

    /**
     * The companion's show calls this before the fragment is attached; at that point only the
     * factory is chosen, and the tabs are drawn later by initView. Passing false keeps the tab the
     * user already selected.
     */
    fun updateData(projectData: ProjectData?, projectNodeData: ProjectNodeData?) {
        mProjectData = projectData
        mProjectNodeData = projectNodeData

        updateUi(false)
    }

    /**
     * Writes the constraint name into the node's playSaveData so the factory sees the new mode the
     * next time it builds entries. Only the edit tab is rebuilt at once; the other tabs read the
     * new value when they are selected. The adapter check skips the redraw before the view exists;
     * by then initView has already set the tab layout, because it runs first.
     */
    fun updateWideIcon(constraint: Constraint) {
        mProjectNodeData?.run { playSaveData?.viewModeName = constraint.name }
        if (this::mContentAdapter.isInitialized) {
            if (mEditTabLayout.currentTab == POSITION_TAB_EDIT) {
                setEditContents()
            }
        }
    }

    /**
     * Rebuilds the grid for whichever tab is currently selected; a currentTab outside 0..3 leaves
     * the grid unchanged.
     */
    fun updateItemPartIcons() {
        when (mEditTabLayout.currentTab) {
            POSITION_TAB_EDIT -> setEditContents()
            POSITION_TAB_POV -> setPovContents()
            POSITION_TAB_GRAPH -> setGraphContents()
            POSITION_TAB_MEDIA -> setMediaContents()
        }
    }

    fun setOnEditItemClickListener(onEditItemClickListener: OnEditItemClickListener) {
        mOnEditItemClickListener = onEditItemClickListener
    }

    private fun updateUi(isInit: Boolean) {
        mProjectNodeData?.let { projectNodeData ->
            val mediaType = projectNodeData.getMediaType()
            // The factory depends on both the node's media type and the isAkiko flag from the
            // Editor's dependency, so the same media type can give different entries.
            mCurrentEditItemContentFactory = EditItemContentFactoryCreator.getEditItemContentFactory(mediaType, Editor.getInstance().dependency.isAkiko)
            updateTabLayout(isInit)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.editor_project_edit_item_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView(view)
    }

    /**
     * Order matters: updateUi ends in a call to updateItemPartIcons, which feeds mContentAdapter
     * and reads mEditTabLayout, so both must exist before it runs.
     */
    private fun initView(rootView: View) {
        initBackView(rootView)
        initTabLayout(rootView)
        initRecyclerView(rootView)
        updateUi(true)
    }

    private fun initRecyclerView(rootView: View) {
        mContentRecyclerView = rootView.findViewById(R.id.content_rv) as RecyclerView
        // Entries are laid out three per row; for example, five entries fill one row of three and
        // a second row of two.
        mContentRecyclerView.layoutManager = GridLayoutManager(getContext(), 3)

        mContentAdapter = EditEntryAdapter()
        mContentRecyclerView.adapter = mContentAdapter
    }

    private fun initTabLayout(rootView: View) {
        // Both slots hold the same drawable, so every tab gets identical selected and unselected
        // icons.
        val ids = intArrayOf(R.drawable.editor_background_32dp_material, R.drawable.editor_background_32dp_material)
        mEditTabLayout = rootView.findViewById(R.id.edit_tab) as CommonTabLayout
        val list: ArrayList<CustomTabEntity> = ArrayList()
        // The order in which entries are added must match the POSITION_TAB_* constants, because
        // selection and visibility use these indices.
        list.add(EditTabEntity(ids[0], ids[0], FrameworksStringUtils.getInstance().getString(R.string.editor_edit_item_tab_title_edit_str)))
        list.add(EditTabEntity(ids[1], ids[1], FrameworksStringUtils.getInstance().getString(R.string.editor_edit_item_tab_title_pov_str)))
        list.add(EditTabEntity(ids[1], ids[1], FrameworksStringUtils.getInstance().getString(R.string.editor_edit_item_tab_title_graph_str)))
        list.add(EditTabEntity(ids[1], ids[1], FrameworksStringUtils.getInstance().getString(R.string.editor_edit_item_tab_title_media_str)))
        mEditTabLayout.setTabData(list)
        // Selecting a tab rebuilds its entries from the current data, and reselecting the same tab
        // does nothing.
        mEditTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                when (position) {
                    POSITION_TAB_EDIT -> setEditContents()
                    POSITION_TAB_POV -> setPovContents()
                    POSITION_TAB_GRAPH -> setGraphContents()
                    POSITION_TAB_MEDIA -> setMediaContents()
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })
    }

    private fun updateTabLayout(isInit: Boolean) {
        // The tab layout only exists once the view has been created
        if (!this::mEditTabLayout.isInitialized) return
        // With no child views, the tab strip has not been built yet, and updateTabVisibility reads
        // getChildAt(0) below.
        if (mEditTabLayout.childCount == 0) return
        val factory = mCurrentEditItemContentFactory
        val mContext = activity
        if (factory == null || mContext == null) return

        val projectData = mProjectData ?: return
        val projectNodeData = mProjectNodeData ?: return
        // All four lists are built only to decide which tabs to show; the visible list is then
        // built again by updateItemPartIcons.
        val editContents = factory.getEditContents(mContext, projectData, projectNodeData, mListener)
        val povContents = factory.getPovContents(mContext, projectData, projectNodeData, mListener)
        val graphContents = factory.getGraphContents(mContext, projectData, projectNodeData, mListener)
        val mediaContents = factory.getMediaContents(mContext, projectData, projectNodeData, mListener)

        updateTabVisibility(POSITION_TAB_EDIT, editContents)
        updateTabVisibility(POSITION_TAB_POV, povContents)
        updateTabVisibility(POSITION_TAB_GRAPH, graphContents)
        updateTabVisibility(POSITION_TAB_MEDIA, mediaContents)

        // Only the first pass forces the edit tab; later updates keep the current selection.
        if (isInit) {
            mEditTabLayout.currentTab = POSITION_TAB_EDIT
        }
        updateItemPartIcons();
    }

    private fun updateTabVisibility(position: Int, editEntries: List<EditEntry>) {
        // The tab layout's first child holds one view per tab, in setTabData order, so position
        // must lie within 0..3.
        val tabContainer = mEditTabLayout.getChildAt(0) as ViewGroup
        // An empty list hides its tab with GONE, so the tab takes no space in the strip; a
        // non-empty list shows it again after an earlier hide.
        if (editEntries.isEmpty()) {
            tabContainer.getChildAt(position).visibility = View.GONE
        } else {
            tabContainer.getChildAt(position).visibility = View.VISIBLE
        }
    }

    /**
     * The four set*Contents methods share this pattern, differing only in which factory list they
     * pass: they do nothing if the activity, factory or data is missing, and otherwise they
     * replace the adapter's entries.
     */
    private fun setEditContents() {
        val factory = mCurrentEditItemContentFactory
        val mContext = activity
        if (factory == null || mContext == null) return

        val projectData = mProjectData ?: return
        val projectNodeData = mProjectNodeData ?: return
        mContentAdapter.setData(factory.getEditContents(mContext, projectData, projectNodeData, mListener))
    }

    private fun setPovContents() {
        val factory = mCurrentEditItemContentFactory
        val mContext = activity
        if (factory == null || mContext == null) return

        val projectData = mProjectData ?: return
        val projectNodeData = mProjectNodeData ?: return

        mContentAdapter.setData(factory.getPovContents(mContext, projectData, projectNodeData, mListener))
    }

    private fun setGraphContents() {
        val factory = mCurrentEditItemContentFactory
        val mContext = activity
        if (factory == null || mContext == null) return

        val projectData = mProjectData ?: return
        val projectNodeData = mProjectNodeData ?: return

        mContentAdapter.setData(factory.getGraphContents(mContext, projectData, projectNodeData, mListener))
    }

    private fun setMediaContents() {
        val factory = mCurrentEditItemContentFactory
        val mContext = activity
        if (factory == null || mContext == null) return

        val projectData = mProjectData ?: return
        val projectNodeData = mProjectNodeData ?: return

        mContentAdapter.setData(factory.getMediaContents(mContext, projectData, projectNodeData, mListener))
    }

    private fun initBackView(rootView: View) {
        // The back button does not pop a back stack; it asks mOnHideListener to close the panel.
        mBackView = rootView.findViewById(R.id.back_iv)
        mBackView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mOnHideListener?.onHideAction()
            }
        })
    }

    fun setOnHideListener(onHideListener: OnHideListener) {
        mOnHideListener = onHideListener
    }

    /**
     * The listener receives the actions chosen in the grid; the companion's show maps each one
     * onto the mediator view.
     */
    interface OnEditItemClickListener {
        fun onBackClick()
        fun onFrontClick()
        fun onFreeCaptureClick()
        fun onForwardFcClick()
        fun onCameraFcClick()
        fun onCopy()
        fun onDeleteClick()
        fun onWideChange()
        fun onSlipClick()
        fun onReplaceClick()
    }

    /**
     * On exit the panel slides out toward the top edge over 200 ms at constant speed, while
     * getEnterTransition brings it in from the bottom edge.
     */
    override fun getExitTransition(): Any? {
        val slide = Slide()
        slide.duration = 200
        slide.interpolator = LinearInterpolator()
        slide.slideEdge = Gravity.TOP
        return slide
    }

    override fun getEnterTransition(): Any? {
        val slide = Slide()
        slide.duration = 200
        slide.interpolator = LinearInterpolator()
        slide.slideEdge = Gravity.BOTTOM
        return slide
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    companion object {
        /**
         * This tag is the only way the companion finds the live panel, so at most one tagged
         * instance is expected in the container.
         */
        private const val TAG_EDIT_ITEM_PART_FRAGMENT = "edit_item_part_fragment"
        private const val POSITION_TAB_EDIT = 0
        private const val POSITION_TAB_POV = 1
        private const val POSITION_TAB_GRAPH = 2
        private const val POSITION_TAB_MEDIA = 3

        /**
         * A fresh fragment is always built, and any tagged one is removed in the same transaction
         * before the new one is added to fragment_part_container. With a null fragmentManager, ft
         * is null and nothing is committed. commitAllowingStateLoss allows the commit after state
         * is saved, at the cost of possibly losing the change on restore.
         */
        fun show(fragmentManager: FragmentManager?, mediatorView: IProjectEditorMediatorView, projectData: ProjectData, projectNodeData: ProjectNodeData?) {
            val ft = fragmentManager?.beginTransaction()
            val fragment = fragmentManager?.findFragmentByTag(TAG_EDIT_ITEM_PART_FRAGMENT)
            val editItemPartFragment = ProjectEditorEditItemPartFragment().apply {
                setOnHideListener(object : OnHideListener {
                    override fun onHideAction() {
                        //部分编辑界面点击返回后就直接退出编辑模式
                        mediatorView.exitEditItemMode()
                        // The mediator leaves edit mode first, and only then is the panel removed.
                        ProjectEditorEditItemPartFragment.hide(fragmentManager)
                    }
                })
                // This runs before the fragment is attached, so it only stores the data; the tabs
                // are drawn when the view is created.
                updateData(projectData, projectNodeData)
                setOnEditItemClickListener(object : OnEditItemClickListener {
                    override fun onBackClick() {
                        mediatorView.dealOnBackClick()
                    }

                    override fun onFrontClick() {
                        mediatorView.dealOnFrontClick()
                    }

                    override fun onFreeCaptureClick() {
                        mediatorView.dealOnFreeCaptureClick()
                    }

                    override fun onForwardFcClick() {
                        mediatorView.dealOnForwardDirClick()
                    }

                    override fun onCameraFcClick() {
                        mediatorView.dealOnCameraDirClick()
                    }

                    override fun onCopy() {
                        mediatorView.dealCopyMaterial()
                    }

                    override fun onDeleteClick() {
                        mediatorView.dealDeleteMaterial()
                    }

                    override fun onWideChange() {
                        mediatorView.dealOnWideChange()
                    }

                    override fun onSlipClick() {
                        // Slip and replace pass this fragment's own childFragmentManager rather
                        // than the caller's manager.
                        mediatorView.dealSlip(childFragmentManager)
                    }

                    override fun onReplaceClick() {
                        mediatorView.dealReplace(childFragmentManager)
                    }
                })
            }


            if (fragment != null) {
                ft?.remove(fragment)
            }
            ft?.add(R.id.fragment_part_container, editItemPartFragment, TAG_EDIT_ITEM_PART_FRAGMENT)

            ft?.commitAllowingStateLoss()
        }

        /**
         * Does nothing when the manager is null or no tagged fragment is present.
         */
        fun hide(fragmentManager: FragmentManager?) {
            fragmentManager?.findFragmentByTag(TAG_EDIT_ITEM_PART_FRAGMENT)?.let {
                fragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            }
        }

        /**
         * Refreshes an already-shown panel in place; a missing fragment or one of another type is
         * ignored.
         */
        fun updateData(fragmentManager: FragmentManager?, projectData: ProjectData, projectNodeData: ProjectNodeData?) {
            fragmentManager?.findFragmentByTag(TAG_EDIT_ITEM_PART_FRAGMENT)?.let {
                if (it is ProjectEditorEditItemPartFragment) {
                    it.updateData(projectData, projectNodeData)
                }
            }
        }

        /**
         * Forwards a view-mode change to the live panel under the same lookup rules as updateData.
         */
        fun updateWideIcon(fragmentManager: FragmentManager?, constraint: Constraint) {
            fragmentManager?.findFragmentByTag(TAG_EDIT_ITEM_PART_FRAGMENT)?.let {
                if (it is ProjectEditorEditItemPartFragment) {
                    it.updateWideIcon(constraint)
                }
            }
        }

        fun updateItemPartIcons(fragmentManager: FragmentManager?) {
            fragmentManager?.findFragmentByTag(TAG_EDIT_ITEM_PART_FRAGMENT)?.let {
                if (it is ProjectEditorEditItemPartFragment) {
                    it.updateItemPartIcons()
                }
            }
        }
    }

}
