/*
 * Shows a video clip for splitting. It inflates the layout and wires up the player, progress bar
 * and buttons, then asks the presenter to load a project by two ids taken from its arguments. The
 * presenter reaches the fragment's views through small adapter objects built in createPresenter,
 * and its LiveData starts playback once a non-null project arrives. Leaving through the loading
 * view or a confirmed back press goes through finish, which releases the player before closing the
 * activity. The order in onViewCreated matters, because createPresenter needs the views found
 * first and later setup steps read mPresenter.
 */
package com.melsatra.insta360.editor.function.divider

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melsatra.insbase.arlog.Log
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.function.base.ItemEditorFragment
import com.melsatra.insta360.editor.function.base.view.ILoadingViewImp
import com.melsatra.insta360.editor.function.base.view.IPlayerViewImp
import com.melsatra.insta360.editor.function.base.view.IProgressViewImp
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar

class DividerEditorItemFragment : ItemEditorFragment(), IDividerEditorView {

    private lateinit var mPresenter: DividerEditorItemPresenter

    private lateinit var mProgressBar: PlayerProgressBar
    private lateinit var mPlayResumeView: View
    private lateinit var mDividerTitleTv: TextView
    /**
     * Module-visible; finish and setVideoParams check isInitialized before touching it.
     */
    internal lateinit var mPlayerView: VideoPlayerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.editor_fragment_divider_item_editor,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // findView must run before createPresenter, which captures mProgressBar and mPlayerView;
        // initResumePlayIv runs before initVideoPlayerView, so mPlayResumeView is set before the
        // player listeners are attached.
        findView(view)
        createPresenter()
        initText()
        initResumePlayIv(view)
        initVideoPlayerView()
        initProgressBarView()
        initDividerCancelAndConfirm(view)
        loadData()
    }

    private fun findView(view: View) {
        mDividerTitleTv = view.findViewById(R.id.title_tv)
        mPlayerView = view.findViewById(R.id.player)
        mProgressBar = view.findViewById(R.id.play_pb)
    }

    private fun createPresenter() {
        val activity = activity
        // The loading view's close callback runs finish; as? yields null when the host activity is
        // not a FrameworksActivity.
        val loadingView = ILoadingViewImp(activity as? FrameworksActivity) { finish() }
        // The progress view reads the player's videoParams through this lambda rather than from a
        // captured value.
        val progressView = IProgressViewImp(mProgressBar) { mPlayerView.videoParams }
        // Player state changes call updatePlayPause, which shows the resume button only while
        // paused.
        val basePlayer = IPlayerViewImp(mPlayerView) { updatePlayPause() }
        // Wraps the base player adapter and adds setParams for the presenter.
        val videoPlayer = IDividerPlayerViewImp(mPlayerView, basePlayer)
        val editorView: IDividerEditorView = this
        mPresenter = DividerEditorItemPresenter(editorView, videoPlayer, loadingView, progressView)
    }

    private fun finish() {
        // finish can be reached from the loading view's callback, so this check keeps it from
        // touching a player that was never looked up.
        if (::mPlayerView.isInitialized) {
            mPlayerView.pause()
            mPlayerView.setBasePlayerViewListener(null)
            mPlayerView.setVideoPlayerViewListener(null)
            mProgressBar.destroy()
            mPlayerView.destroyResources(true)
        }
        activity?.finish()
    }

    private fun updatePlayPause() {
        if (mPlayerView.isPlaying) {
            mPlayResumeView.visibility = View.GONE
        } else {
            mPlayResumeView.visibility = View.VISIBLE
        }
    }

    private fun loadData() {
        // getLong returns 0 for a missing key, so projectDataId is null only when arguments itself
        // is null; getString returns null for a missing key.
        val projectDataId = arguments?.getLong("project_data_id")
        val projectNoteDataId = arguments?.getString("project_note_data_id")
        if (projectDataId == null) {
            //没有id打开编辑器为不可能存在的情况，此处不做任务处理
            activity?.finish()
            return
        }
        if (projectNoteDataId == null) {
            //没有id打开编辑器为不可能存在的情况，此处不做任务处理
            activity?.finish()
            return
        }
        mPresenter.loadData(projectDataId, projectNoteDataId)
        // The fragment is the lifecycle owner here. Each non-null project pushes params to the
        // player and starts playback, and null values are skipped.
        mPresenter.getLiveData().observe(this) { project ->
            //为null只做，页面逻辑使用，不做ui更新
            if (project == null) return@observe
            setVideoParams()
        }
    }

    /**
     * Releases the same listeners and resources as finish, but without pausing and without an
     * initialization check, so it relies on onViewCreated having run.
     */
    override fun onDestroyView() {
        //销毁播放界面
        mPlayerView.setBasePlayerViewListener(null)
        mPlayerView.setVideoPlayerViewListener(null)
        mProgressBar.destroy()
        mPlayerView.destroyResources(true)
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        // Unsaved edits open a confirm dialog whose confirmation runs finish; returning true
        // consumes the back press.
        if (mPresenter.isEdited()) {
            showConfirmDialog {
                finish()
            }
            return true
        }
        return super.onBackPressed()
    }

    private fun initText() {
        val tv =
            requireView().findViewById<TextView>(R.id.editor_fragment_divider_item_editor_tv_notice_title)
        tv.text =
            FrameworksStringUtils.getInstance().getString(R.string.editor_fragment_divider_item_notice_title)
    }

    /**
     * 初始化视频播放
     */
    private fun initVideoPlayerView() {
        mPlayerView.setLifecycle(lifecycle)
        mPlayerView.setBasePlayerViewListener(mPresenter.getIBasePlayerViewListener())
        mPlayerView.setVideoPlayerViewListener(mPresenter.getIVideoPlayerViewListener())
        // A tap only pauses the video; resuming goes through the play button set up in
        // initResumePlayIv.
        mPlayerView.setGestureListener(object : IGestureListener {
            override fun onTap(e: MotionEvent?): Boolean {
                if (mPlayerView.isPlaying) {
                    mPlayerView.pause()
                }
                return true
            }
        })
    }

    private fun setVideoParams() {
        val iVideoParams = mPresenter.getVideoParams()
        // Does nothing while the presenter has no video params.
        iVideoParams?.let { params ->
            if (::mPlayerView.isInitialized) {
                Log.e("VideoPlayerView", "setVideoParams mPlayerView : $mPlayerView")
                mPlayerView.setParams(params, mPresenter.getPlayVideoParams())
                mPlayerView.play()
            }
        }
    }

    private fun initProgressBarView() {
        mProgressBar.setListener(mPresenter.getPlayerProgressBarListener())
    }

    /**
     * 拆分和取消拆分按钮
     */
    private fun initDividerCancelAndConfirm(view: View) {
        mDividerTitleTv.text =
            FrameworksStringUtils.getInstance().getString(R.string.player_edit_divide)
        //取消视频拆分
        view.findViewById<View>(R.id.cancel_iv).setOnClickListener {
            // Cancel goes through the activity's back handling instead of closing the screen
            // directly.
            activity?.onBackPressed()
        }
        //拆分视频
        view.findViewById<View>(R.id.confirm_iv).setOnClickListener {
            // The presenter performs the split; this fragment does not close itself here.
            mPresenter.save()
        }
    }

    /**
     * 视频播放和暂停
     */
    private fun initResumePlayIv(view: View) {
        mPlayResumeView = view.findViewById(R.id.play_iv)
        mPlayResumeView.setOnClickListener {
            // Only resumes playback; pausing is done by tapping the video.
            if (!mPlayerView.isPlaying) {
                mPlayerView.resume()
            }
        }
    }
}
