/*
 * Reacts to player view events for the project editor. The loading state drives the helper's
 * loading view. A finished load brings progress, clip durations and the seek position in line with
 * the presenter, and a failure becomes an error toast. The two loading callbacks do their work on
 * the main executor, while onFail calls the loading view on whatever thread invokes it.
 */
package com.melsatra.insta360.editor.fragment.mediator

import android.content.DialogInterface
import com.melsatra.insta360.editor.fragment.adapter.ClickDataOptionType
import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

internal class BasePlayerViewListener(private val helper: ProjectEditorFragmentUiHelper) : IBasePlayerViewListener {

    override fun onLoadingStatusChanged() {
        ThreadManager.getMainExecutor().execute {
            ProjectEditorFragmentUiHelper.mPrefixLog.d("onLoadingStatusChanged isloading : ${helper.mPlayView.isLoading}")
            if (helper.mPlayView.isLoading) {
                // Cancelling the loading dialog finishes the loading view rather than only hiding
                // it.
                helper.mILoadingView.showLoading(true, DialogInterface.OnCancelListener {
                    helper.mILoadingView.finish()
                })
            } else {
                helper.mILoadingView.hideLoading()
            }
        }
    }
    override fun onLoadingFinish() {
        ThreadManager.getMainExecutor().execute {

            ProjectEditorFragmentUiHelper.mPrefixLog.d("onLoadingFinish mPresenter.getProjectParams(): ${helper.mPresenter.videoParams}")
            ProjectEditorFragmentUiHelper.mPrefixLog.d("onLoadingFinish mPresenter.getProjectParams(): ${helper.mPlayView.projectParams}")
            // A load for parameters other than the presenter's current ones is stale, so progress
            // and durations are left untouched.
            if(helper.mPlayView.projectParams != helper.mPresenter.videoParams) {
                //The loaded parameters are not the presenter's current ones
                return@execute
            }
            ProjectEditorFragmentUiHelper.mPrefixLog.d("onLoadingFinish mCurrentClickDataOptionType:${helper.mCurrentClickDataOptionType}  mCurrentDataIndex:${helper.mCurrentDataIndex}")
            helper.initProgress()

            // The presenter calls back once per clip index, and each clip's duration is its range
            // end minus its start; for example, a range of 1000 to 4000 yields 3000.
            helper.mPresenter.setProjectDataDuration(helper.mPlayView.videoTotalDuration) { index ->
                val arrayList = helper.mPlayView.getClipPositionRange(index)
                ProjectEditorFragmentUiHelper.mPrefixLog.d("onLoadingFinish setProjectDataDuration range: index$index ${arrayList[0]} , ${arrayList[1]}")
                return@setProjectDataDuration arrayList[1] - arrayList[0]
            }
            //When editing a clip, seek to the start of that clip
            if (helper.mCurrentClickDataOptionType == ClickDataOptionType.EDIT_CONTENT_ITEM) {
                val projectDada = helper.mPresenter.data
                //Skip if the edited clip index is no longer valid
                projectDada?.let {
                    // An index of -1, or one past the end of the node list, means there is no clip
                    // to seek to.
                    if (helper.mCurrentDataIndex >= projectDada.projectNodeDataList.size || helper.mCurrentDataIndex == -1) {
                        return@let
                    }
                    val arrayList = helper.mPlayView.getClipPositionRange(helper.mCurrentDataIndex)
                    // Seeks to 2 beyond the clip's start, so a start of 1000 lands at 1002.
                    helper.mPlayView.seekTo(arrayList[0] + 2)
                }
            }
        }
    }




    override fun onFail(errorCode: Int, domain: String?, desc: String?) {
        helper.mILoadingView.showToast(
            InstaToast().setType(InstaToast.Type.Error).setInfoText("Play Failed, domain: $domain, desc: $desc").setErrorCode(errorCode)
        )
    }
}
