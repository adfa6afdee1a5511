/*
 * Drives a preview player for a template project. setData stores the ProjectDataProxy, and
 * getProjectParams merges its filled slots into player parameters. The listener factories turn
 * player callbacks into calls on the loading and preview views given to the constructor. Without
 * setData, a null project is passed to buildProjectParams.
 */
package com.melsatra.insta360.editor.smart.choose.presenter

import com.melsatra.insta360.editor.function.base.view.ILoadingView
import com.melsatra.insta360.editor.function.base.view.IPreviewView
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IProjectPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

/**
 * Presenter分离
 */
class SmartTrimEditorPreviewPresenter(
    private val mILoadingView: ILoadingView,
    private val mIPreviewView: IPreviewView
) : ISmartTrimEditorPreviewPresenter {

    private var mProjectDataProxy: ProjectDataProxy? = null

    private val mPrefixLog =
        PrefixLog(false, PrefixLog.PrefixEnum.SMART_PROJECT, "SmartTrimEditorPreviewPresenter")

    fun setData(projectDataProxy: ProjectDataProxy?) {
        mProjectDataProxy = projectDataProxy
    }

    fun getProjectParams(): IProjectParams? {
        // The project is merged again on every call. Each clip's speedFactor is then forced to
        // 1.0.
        val projectData = mProjectDataProxy?.getMergeProjectData()?.copy()
        val projectParams = EditorParamUtils.buildProjectParams(projectData)
        projectParams.videoParamsList.forEach {
            // 默认倍速
            it.speedFactor = 1.0f
        }
        return projectParams
    }

    /**
     * Each call returns a new listener. As inner classes, the listeners reach this presenter's
     * views.
     */
    fun getIBasePlayerViewListener(): IBasePlayerViewListener = BasePlayerViewListener()

    fun getIProjectPlayerViewListener(): IProjectPlayerViewListener =
        ProjectPlayerViewListener()


    inner class BasePlayerViewListener : IBasePlayerViewListener {

        override fun onLoadingStatusChanged() {
            mPrefixLog.d("onLoadingStatusChanged")
        }

        override fun onLoadingFinish() {
            mILoadingView.hideLoading()
        }

        // A playback failure shows an error toast carrying the error code, domain and description.
        override fun onFail(errorCode: Int, domain: String, desc: String) {
            mILoadingView.showToast(
                InstaToast().setType(InstaToast.Type.Error)
                    .setInfoText("Play Failed, domain: " + domain + ", desc: " + desc)
                    .setErrorCode(errorCode)
            )
        }

    }

    inner class ProjectPlayerViewListener : IProjectPlayerViewListener {
        override fun onPlayClip(clipIndex: Int) {
            // The clip index reaches the preview view through the main executor, not on the
            // calling thread.
            ThreadManager.getMainExecutor().execute {
                mIPreviewView.onClipChange(clipIndex)
            }
        }
    }

}
