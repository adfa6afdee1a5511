/*
 * Shows the user's projects in a vertical RecyclerView, or an empty-state view that starts file
 * selection when there are none. Project lists come from ProjectFragmentViewModel's LiveData
 * through mObserver into updateUi, which fills the adapter and switches which view is visible.
 * Picking files starts an activity for a result; onActivityResult turns the selection into a
 * ProjectData through the view model, sets mIsInsert and inserts it, so the next non-empty list
 * opens the editor. Tapping a row opens the editor, with a confirm dialog first when
 * RemoteProjectHelper reports the project unavailable; long-pressing offers deletion through
 * DbHelper.
 */
package com.melsatra.insta360.editor.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.activity.ProjectEditorActivity
import com.melsatra.insta360.editor.fragment.presenter.ProjectFragmentViewModel
import com.melsatra.insta360.editor.fragment.utils.remote.RemoteProjectHelper
import com.melsatra.insta360.editor.gallery.GalleryActivity
import com.melsatra.insta360.editor.model.DbHelper
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.utils.file.FileUtils
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog

class ProjectFragment : FrameworksFragment() {

    private val mPrefixLog = PrefixLog(true, PrefixLog.PrefixEnum.PROJECT, "ProjectFragment")

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mEmptyView: View
    private lateinit var mAdapter: ProjectFragmentAdapter

    private lateinit var mViewModel: ProjectFragmentViewModel
    private lateinit var mLiveData: LiveData<List<ProjectData>>

    /**
     * 新建项目之后是否在列表刷新时直接打开编辑页
     */
    private var mIsInsert = false
    
    /**
     * initView runs before initViewModel because mAdapter and the views are lateinit and must be
     * assigned before the observer can reach updateUi.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.editor_fragment_project, container, false)
        initView(root)
        initViewModel()

        return root
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this)
            .get(ProjectFragmentViewModel::class.java)
        mLiveData = mViewModel.liveData

        // The fragment itself is the lifecycle owner, so emissions arrive only while it is at
        // least started, and each one goes to updateUi.
        mLiveData.observe(this, mObserver)

        // The loaded list is not returned here; it arrives later through mLiveData and the
        // observer.
        mViewModel.loadProjects()
    }

    private fun initView(rootView: View) {
        mRecyclerView = rootView.findViewById(R.id.recycler_view)
        mEmptyView = rootView.findViewById(R.id.editor_project_rv_empty_container)
        
        mEmptyView.findViewById<TextView>(R.id.editor_project_fragment_header_tv).text =
                 FrameworksStringUtils.getInstance().getString(R.string.editor_create_project_str)
        // Stays hidden until updateUi receives an empty list; a click starts the same file
        // selection as the adapter header.
        mEmptyView.visibility = View.GONE
        mEmptyView.setOnClickListener {
            showChooseFileFragment()
        }

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView.layoutManager = layoutManager
        // The double-bang throws a NullPointerException if the fragment has no activity at this
        // point.
        mAdapter = ProjectFragmentAdapter(activity?.baseContext!!)
        mAdapter.setOnAdapterItemClick(object : ProjectFragmentAdapter.OnAdapterItemClick{

            override fun onItemClick(projectDataId: Long) {
                // Looks the project up again by id instead of using the row's data; if no project
                // matches, the tap does nothing.
                val projectData = ProjectRepository.query(projectDataId)
                if(projectData != null){
                    // 素材可用时直接打开，否则先提示用户
                    if(RemoteProjectHelper.isProjectDataEnable(projectData)){
                        ProjectEditorActivity.startActivity(activity, projectDataId)
                    } else {
                        val dialog = ConfirmDialog()
                            .setPrimaryBtnVisible(true)
                            .setSecondaryBtnVisible(false)
                            .setCancelBtnVisible(true)
                            .setBtnPrimaryText(R.string.continue_edit)
                            .setBtnCancelText(R.string.cancel_and_return)
                        dialog.setIcon(R.drawable.editor_ic_not_found)
                            .setTitle(R.string.editor_camera_file_not_reach_title)
                            .setDescription(R.string.editor_camera_file_not_reach_description)
                        dialog.setConfirmDialogButtonClickListener(object :
                            IConfirmDialog.ConfirmDialogButtonClickListener {
                            // Continuing opens the editor despite the warning; the secondary
                            // button is hidden and the cancel handler does nothing itself.
                            override fun onBtnPrimaryClicked() {
                                ProjectEditorActivity.startActivity(activity, projectDataId)
                                dialog.dismiss()
                            }

                            override fun onBtnSecondaryClicked() {
                            }
                        })
                        dialog.setConfirmDialogCancelButtonClickListener(object :
                            IConfirmDialog.ConfirmDialogCancelButtonClickListener {
                            override fun onBtnCancelClicked() {
                            }
                        })
                        dialog.show(
                            activity?.supportFragmentManager,
                            "REMOTE_DELEGATE_CONFIM_DIALOG"
                        )
                    }
                }
            }

            override fun onHeaderClick() {
                showChooseFileFragment()
            }

            override fun onLongItemClick(projectDataId: Long) {
                val dialog = ConfirmDialog()
                dialog.setTitle(FrameworksStringUtils.getInstance()
                    .getString(R.string.editor_project_delete_title))
                    .setDescription(FrameworksStringUtils.getInstance()
                        .getString(R.string.editor_edit_delete_dialog_title))
                    .setConfirmDialogButtonClickListener(object :
                        IConfirmDialog.ConfirmDialogButtonClickListener {
                        override fun onBtnSecondaryClicked() {}

                        override fun onBtnPrimaryClicked() {
                            // The row is deleted straight through DbHelper on the primary button;
                            // nothing in this method reloads the list or notifies the adapter.
                            DbHelper.getInstance().delete(projectDataId)
                        }
                    })
                    .setCheckBoxVisible(false)
                dialog.show(
                    fragmentManager!!,
                    TAG_SHOW_DELETE_DIALOG
                )
            }
        })
        mRecyclerView.adapter = mAdapter
    }

    internal fun showChooseFileFragment() {
        dealAppChooseFile()
    }

    /**
     * Downloads are paused before the gallery opens; its result comes back in onActivityResult
     * under REQUEST_CODE_CHOOSE_FILE.
     */
    private fun dealAppChooseFile() {
        Editor.getInstance().dependency.pauseAllDownload()
        val intent = Intent(context, GalleryActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILE)
    }

    private fun dealAppChooseFileResult(workList: List<SmartGalleryItemData?>) {
        // Null gallery entries are dropped first; if the view model returns null, nothing is
        // inserted and mIsInsert keeps its value.
        val projectData = mViewModel.createProjectDataFromAppPaths(workList.filterNotNull())
        projectData?.let {
            mPrefixLog.e("dealAppChooseFileResult projectData:$projectData")
            // The flag is set before the insert so that the list emitted after it opens the editor
            // in updateUi.
            mIsInsert = true
            mViewModel.insertProjectData(projectData)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK, cancellation included, returns before the request code
        // is looked at.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when(requestCode){
            REQUEST_CODE_CHOOSE_FILE ->{
                // The gallery hands its selection over through the static sCurSelectWorkList, not
                // the result intent; a null or empty list returns without clearing it.
                val workList = GalleryActivity.sCurSelectWorkList
                if(workList == null || workList.isEmpty()){
                    return
                }
                // Cleared before use so a later result for this request cannot process the same
                // selection again.
                GalleryActivity.sCurSelectWorkList = null
                dealAppChooseFileResult(workList)
            }
            // No code in this file starts an activity with this request code; results for it are
            // still handled here.
            REQUEST_CODE_CHOOSE_FILE_FROM_SYSTEM ->{
                dealSystemChooseFileResult(data)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row on each resume with the data the adapter already holds.
        mAdapter.notifyDataSetChanged()
    }

    private fun dealSystemChooseFileResult(data: Intent?) {
        // With no result intent there is nothing to convert, so no project is created.
        data ?: return
        // 把选中的 uri 转成本地文件路径
        val contentUri = data.data
        // Both the single data uri and every clipData item are converted; for example, three clip
        // items where one cannot be resolved to a path give two paths.
        val clipData = data.clipData
        val paths: MutableList<String> = ArrayList()
        if(contentUri != null){
            val path = FileUtils.getFilePathFromUrl(context, contentUri)
            if(path != null){
                paths.add(path)
            }
        }
        if(clipData != null){
            for(index in 0 until clipData.itemCount){
                val item = clipData.getItemAt(index)
                val path = FileUtils.getFilePathFromUrl(context, item.uri)
                if(path != null){
                    paths.add(path)
                }
            }
        }

        // If no uri resolved to a local path, no project is created and mIsInsert stays unchanged.
        if(paths.isEmpty()){
            return
        }

        // The double-bang on context throws if the fragment is detached when this result arrives.
        val projectData = mViewModel.createProjectDataFromLocalPaths(context!!, paths)
        projectData?.let {
            mIsInsert = true
            mViewModel.insertProjectData(projectData)
        }
    }

    private val mObserver = object : Observer<List<ProjectData>> {
        override fun onChanged(projectDataList: List<ProjectData>) {
            updateUi(projectDataList)
        }
    }

    /**
     * The adapter always gets the new list; the isInitialized checks only guard the visibility
     * changes, so the empty view and the list are never both visible after this runs.
     */
    private fun updateUi(projectData: List<ProjectData>) {
        mAdapter.setData(projectData)
        if (projectData.isEmpty()) {
            if (this::mEmptyView.isInitialized) {
                mEmptyView.visibility = View.VISIBLE
                mEmptyView.isEnabled = true
            }
            if (this::mRecyclerView.isInitialized) {
                mRecyclerView.visibility = View.GONE
            }
        } else {
            if (this::mEmptyView.isInitialized) {
                mEmptyView.visibility = View.GONE
                mEmptyView.isEnabled = false
            }
            if (this::mRecyclerView.isInitialized) {
                mRecyclerView.visibility = View.VISIBLE
            }
        }
        // The flag is cleared before navigating so only one emission opens the editor; for
        // example, after an insert the next non-empty list opens the project at index 0, and later
        // lists do not.
        if (mIsInsert && !projectData.isEmpty()) {
            mIsInsert = false
            ProjectEditorActivity.startActivity(activity, projectData[0].id)
        }
    }

    /**
     * The two request codes must stay distinct because onActivityResult tells the gallery result
     * from the system picker result only by this value.
     */
    companion object{
        const val TAG_SHOW_DELETE_DIALOG = "delete_project"
        const val REQUEST_CODE_CHOOSE_FILE_FROM_SYSTEM = 0X01
        const val REQUEST_CODE_CHOOSE_FILE = 0X02
    }
}
