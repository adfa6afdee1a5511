/*
 * Plays a project in an embedded player and closes itself through a callback. The caller must call
 * setData and setHideListener before the view is created, because onViewCreated reads the project
 * once. The player's loading state drives the host activity's loading indicator. Both the back and
 * confirm buttons release the player and then notify the listener.
 */
package com.melsatra.insta360.editor.smart.choose.part

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.melsatra.insbase.arlog.Log
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.single.params.ProjectParams
import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.project.ProjectPlayerView
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams

/**
 * 智能影片预览界面
 */
class SmartPreviewPartFragment : FrameworksFragment() {

    private lateinit var mPlayerView: ProjectPlayerView
    private lateinit var mBackView: View
    private lateinit var mConfirmView: View

    /**
     * This is read only in updateUi during onViewCreated, so a value set after the view exists is
     * not played. A null value means nothing is played.
     */
    private var mProjectData: ProjectData? = null
    private var mHideListener: HideListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.editor_fragment_smart_preview_part, container, false)
    }

    fun setData(projectData: ProjectData?) {
        this.mProjectData = projectData
    }

    fun setHideListener(hideListener: HideListener) {
        this.mHideListener = hideListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The player must be initialized first, because updateUi and both click handlers use the
        // lateinit mPlayerView and would throw otherwise.
        initPlayerView(view)
        initBackAndConfirm(view)
        updateUi()
    }

    override fun onPause() {
        super.onPause()
        mPlayerView.pause()
    }

    override fun onDestroyView() {
        // The listeners are detached before the views go away, so that player callbacks stop
        // reaching this fragment and its activity.
        mPlayerView.setBasePlayerViewListener(null)
        mPlayerView.setProjectPlayerViewListener(null)
        super.onDestroyView()
    }

    private fun initPlayerView(view: View) {
        mPlayerView = view.findViewById(R.id.preview_player_view)
        mPlayerView.setLifecycle(lifecycle)
        mPlayerView.setBasePlayerViewListener(object : IBasePlayerViewListener {
            override fun onLoadingStatusChanged() {
                Log.e("previewdbg", "onLoadingStatusChanged " + mPlayerView.isLoading)
                // isLoading is read again when the posted task runs, so the indicator shows the
                // newest state and not the one from when the callback fired.
                ThreadManager.getMainExecutor().execute {
                    if (mPlayerView.isLoading) {
                        (activity as? FrameworksActivity)?.showLoading()
                    } else {
                        (activity as? FrameworksActivity)?.hideLoading()
                    }
                }
            }

            override fun onFail(type: Int, title: String?, content: String?) {
            }

        })
    }

    private fun initBackAndConfirm(view: View) {
        mBackView = view.findViewById(R.id.preview_editor_cancel_iv)
        mBackView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The player is released before onHide. If no listener is set, the player is still
                // released but the fragment stays on screen.
                mPlayerView.destroyResources(true)
                mHideListener?.onHide()
            }
        })

        mConfirmView = view.findViewById(R.id.preview_editor_confirm_iv)
        mConfirmView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // This does the same as the back button: the player is released first, then the
                // listener is notified.
                mPlayerView.destroyResources(true)
                mHideListener?.onHide()
            }

        })
    }

    private fun updateUi() {
        // With no project data, no params are set and play is never called.
        mProjectData?.let {
            val playVideoParams = SimplePlayVideoParams()
            playVideoParams.setApplyProxy(true)
            mPlayerView.setParams(ProjectParams(it), playVideoParams)
            mPlayerView.play()
        }
    }

    /**
     * Called after the player's resources are destroyed, when either the back or the confirm
     * button is clicked.
     */
    interface HideListener {
        fun onHide()
    }
}
