/*
 * Hosts the editing screen for one project, whose id arrives in the fragment arguments, and the
 * companion helpers find the tagged instance to forward text, music and back-press commands to it.
 * On creation the view model loads the project and gets a change observer that reloads it on every
 * change. A LiveData observer, attached in onResume and removed in onPause, stores each loaded
 * ProjectData and passes it to the remote delegate and the UI helper, or finishes the activity
 * when the value is null. The UI helper is built once the view exists and then follows the
 * lifecycle. Loading and toast calls go to the host activity when it is a FrameworksActivity.
 */
package com.melsatra.insta360.editor.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.IdRes
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.mediator.ProjectEditorFragmentUiHelper
import com.melsatra.insta360.editor.fragment.presenter.ProjectEditorFragmentViewModel
import com.melsatra.insta360.editor.fragment.utils.remote.RemoteDelegate
import com.melsatra.insta360.editor.function.base.view.ILoadingView
import com.melsatra.insta360.editor.model.OnDataChangeObserver
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

class ProjectEditorFragment : FrameworksFragment(), ILoadingView {

    companion object {
        const val TAG = "ProjectEditorFragment"
        private const val DATA_EDIT = "data_edit"

        fun addFragment(
            @IdRes container: Int,
            fragmentManager: FragmentManager,
            projectDataId: Long
        ) {
            // Any instance already under TAG is removed first, so the lookups below find only the
            // new fragment; removal and add are two separate commits.
            fragmentManager.findFragmentByTag(TAG)?.let {
                fragmentManager.beginTransaction().remove(it).commit()
            }

            val fragment = ProjectEditorFragment()
            val bundle = Bundle()
            // The id travels in the arguments so it can be read in onCreateByFrameworks.
            bundle.putLong(DATA_EDIT, projectDataId)
            fragment.arguments = bundle
            fragmentManager.beginTransaction().add(container, fragment, TAG).commit()
        }

        /**
         * Does nothing when the manager is null or holds no ProjectEditorFragment under TAG, and
         * the same holds for the other forwarders below.
         */
        fun dealAddTextCommand(fragmentManager: FragmentManager?, titleText: String) {
            fragmentManager?.let {
                (fragmentManager.findFragmentByTag(TAG) as? ProjectEditorFragment)?.dealAddTextRequest(
                    titleText
                )
            }
        }

        fun dealChooseMusic(
            fragmentManager: FragmentManager?,
            bgmUrl: String,
            bgmDuration: Long,
            bgmOffset: Long,
            bgmWeight: Float,
            bgmName: String
        ) {
            fragmentManager?.let {
                (fragmentManager.findFragmentByTag(TAG) as? ProjectEditorFragment)?.dealChooseMusicRequest(
                    bgmUrl,
                    bgmDuration,
                    bgmOffset,
                    bgmWeight,
                    bgmName
                )
            }
        }

        fun onBackPressed(fragmentManager: FragmentManager?) {
            fragmentManager?.let {
                (fragmentManager.findFragmentByTag(TAG) as? ProjectEditorFragment)?.onBackPressed()
            }
        }
    }

    private var mPrefixLog = PrefixLog(false, PrefixLog.PrefixEnum.PROJECT, TAG)

    private lateinit var mViewModel: ProjectEditorFragmentViewModel
    private lateinit var mUiHelper: ProjectEditorFragmentUiHelper
    private var mProjectDataId: Long = 0L
    private var mProjectData: ProjectData? = null
    private var mRemoteDelegate: RemoteDelegate? = null

    private val mOnDataChangeObserver = object : OnDataChangeObserver {
        override fun onChange() {
            // Each change reruns the same load, so mObserver receives the refreshed project
            // through the view model's LiveData.
            mViewModel.loadProjectData(mProjectDataId)
        }
    }

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        arguments?.let {
            // Without arguments the id stays 0L.
            mProjectDataId = it.getLong(DATA_EDIT)
        }
        mViewModel = ViewModelProviders.of(this).get(ProjectEditorFragmentViewModel::class.java)
        mViewModel.loadProjectData(mProjectDataId)
        // The remote delegate is created only when the view model has data right after
        // loadProjectData; otherwise mRemoteDelegate stays null and its later calls are skipped.
        mViewModel.data?.let {
            mRemoteDelegate =
                RemoteDelegate(it, activity as FragmentActivity)
        }
        mViewModel.registerObserver(mOnDataChangeObserver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.editor_fragment_project_editor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mUiHelper is lateinit and set only here, so onResume, onPause, onBackPressed,
        // onActivityResult and the request forwarders rely on the view having been created.
        mUiHelper = ProjectEditorFragmentUiHelper(mViewModel, this, this, view)
        mUiHelper.initView()
        // Applies data that arrived before the view existed, since mObserver skips setData while
        // mUiHelper is not initialized.
        mProjectData?.let { mUiHelper.setData(it) }
        lifecycle.addObserver(mUiHelper)
    }

    /**
     * Releases the UI helper and detaches both observers, then saves through the view model and
     * flushes the repository; it does not remove the fragment itself.
     */
    fun onBackPressed() {
        mUiHelper.release()
        mViewModel.unregisterListener(mOnDataChangeObserver)
        mViewModel.liveData.removeObserver(mObserver)
        mViewModel.saveData()
        ProjectRepository.flush()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mPrefixLog.d("onActivityResult requestCode:${requestCode} resultCode:$resultCode data:$data")
        // Cancelled results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // result of the system file chooser
        if (requestCode == 1) {
            // The intent is passed on as is, even when it is null.
            mUiHelper.dealSystemChooseFileResult(data)
        } else if (requestCode == ProjectPreviewActivity.RESULT_CODE_PROGRESS_PREVIEW) {
            if (data != null) {
                // A missing extra gives progress 0, and a result without an intent is ignored.
                val progressTime = data.getLongExtra(ProjectPreviewActivity.TAG_RESULT_PROGRESS_PREVIEW,0)
                mUiHelper.dealPreviewProgressResult(progressTime)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mPrefixLog.d("onResume")
        mViewModel.onResume()
        // observeForever is not tied to the lifecycle, so the observer has to be removed by hand
        // in onPause and onBackPressed.
        mViewModel.liveData.observeForever(mObserver)
        mUiHelper.onResume()
        mRemoteDelegate?.register()
    }

    override fun onPause() {
        super.onPause()
        mPrefixLog.d("onPause mObserver$mObserver")
        mViewModel.onPause()
        mViewModel.liveData.removeObserver(mObserver)
        // UI state is saved before the helper is released.
        mUiHelper.saveData()
        mRemoteDelegate?.unRegister()
        mUiHelper.release()
    }

    override fun onDestroyByFrameworks() {
        // Flushes the repository and drops the change observer that was registered in
        // onCreateByFrameworks.
        ProjectRepository.flush()
        mViewModel.unregisterListener(mOnDataChangeObserver)
        super.onDestroyByFrameworks()
    }

    /**
     * Nothing is shown when the host is not a FrameworksActivity, and the same holds for the
     * loading and toast calls below.
     */
    override fun showLoading(cancelable: Boolean, onCancelListener: DialogInterface.OnCancelListener) {
        (activity as? FrameworksActivity)?.showLoading(cancelable,onCancelListener)
    }

    override fun hideLoading() {
        (activity as? FrameworksActivity)?.hideLoading()
    }

    override fun updateLoadingText(loadingText: String) {
        (activity as? FrameworksActivity)?.updateLoadingText(loadingText)
    }

    override fun showToast(toast: InstaToast) {
        (activity as? FrameworksActivity)?.showToast(toast)
    }

    /**
     * Finishing goes through the activity's back handling and does not call finish directly.
     */
    override fun finish() {
        activity?.onBackPressed()
    }

    /**
     * A null value finishes the host activity instead of updating anything.
     */
    private val mObserver = Observer<ProjectData> {
        mPrefixLog.d("mObserver : projectData $it")
        it?.let {
            mProjectData = it
            mRemoteDelegate?.updateData(it)
            // Data can arrive before onViewCreated; it is kept in mProjectData and applied there.
            if (::mUiHelper.isInitialized) {
                mUiHelper.setData(it)
            }
        } ?: run {
            activity?.finish()
        }
    }

    /**
     * Needs mUiHelper to be set, so it must not run before the view has been created.
     */
    fun dealChooseMusicRequest(bgmUrl: String,bgmDuration: Long,bgmOffset: Long,bgmWeight: Float,bgmName: String) {
        mUiHelper.dealChooseMusicRequest(bgmUrl, bgmDuration, bgmOffset, bgmWeight, bgmName)
    }

    fun dealAddTextRequest(titleText: String) {
        mUiHelper.dealAddTextRequest(titleText)
    }
}
