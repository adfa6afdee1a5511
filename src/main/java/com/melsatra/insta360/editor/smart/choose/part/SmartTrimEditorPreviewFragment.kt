/*
 * Shows a dialog that plays a preview of a smart-trim project and passes its buttons to a host
 * listener. The host sets the listener and calls updateData before the view is created, because
 * onViewCreated starts playback with the presenter's project params. The first onStart after each
 * view creation applies the overlay window settings and shows a cancelable loading indicator once.
 * The presenter receives this fragment for both of its view roles and reports clip changes through
 * onClipChange. onDestroyView releases the player.
 */
package com.melsatra.insta360.editor.smart.choose.part

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.FrameworksDialogFragment
import com.melsatra.insta360.editor.function.base.view.ILoadingView
import com.melsatra.insta360.editor.function.base.view.IPreviewView
import com.melsatra.insta360.editor.smart.choose.presenter.ProjectDataProxy
import com.melsatra.insta360.editor.smart.choose.presenter.SmartTrimEditorPreviewPresenter
import com.melsatra.insta360.editor.utils.getScreenWidth
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.params.CutScene
import com.melsatra.insta360.frameworks.ui.player.project.ProjectPlayerView
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

/**
 * offset is passed to setPlayerDialogAttrs and taken off the dialog height.
 */
class SmartTrimEditorPreviewFragment(private val offset: Int = 0) : FrameworksDialogFragment(), ILoadingView, IPreviewView {
    /**
     * Implemented by the host. onClipChange relays the presenter's clip position, onComplete comes
     * from the finish text, and onHide comes from the background, the close button or a cancelled
     * loading indicator.
     */
    interface ITrimEditorPreviewListener {
        fun onClipChange(progress: Int)

        fun onComplete()

        fun onHide()
    }

    private lateinit var mListener: ITrimEditorPreviewListener
    private lateinit var mProjectDataProxy: ProjectDataProxy
    private lateinit var mPreviewBg: ConstraintLayout
    private lateinit var mBtnClose: ImageView
    private lateinit var mTvFinish: TextView
    private lateinit var mPlayerView: ProjectPlayerView
    private val mPresenter = SmartTrimEditorPreviewPresenter(this, this)
    /**
     * Set at the end of onViewCreated and cleared by the next onStart, so the loading indicator
     * shows once per created view, not on every restart.
     */
    private var isViewCreated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener and data live only in fields the host sets, so a copy the system recreates
        // closes itself.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.editor_fragment_smart_trim_editor_priview, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog.setPlayerDialogAttrs(offset)
        if (isViewCreated) {
            // Cancelling the loading indicator closes the preview through the host's onHide.
            showLoading(true, DialogInterface.OnCancelListener {
                mListener.onHide()
            })
            isViewCreated = false
        }
    }

    fun updateData(projectDataProxy: ProjectDataProxy) {
        mProjectDataProxy = projectDataProxy
        // startPlay runs only from onViewCreated, so data given after the view exists is not
        // played until the view is created again.
        mPresenter.setData(mProjectDataProxy)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPreviewBg = view.findViewById(R.id.trim_editor_preview_bg)
        mBtnClose = view.findViewById(R.id.trim_editor_preview_close)
        mTvFinish = view.findViewById(R.id.trim_editor_preview_finish)
        mPlayerView = view.findViewById(R.id.trim_editor_preview_player)
        initPlayerView()
        mPreviewBg.setOnClickListener { mListener.onHide() }
        mBtnClose.setOnClickListener { mListener.onHide() }
        mTvFinish.text = FrameworksStringUtils.getInstance().getString(R.string.editor_preview_complete)
        mTvFinish.setOnClickListener { mListener.onComplete() }
        isViewCreated = true
        startPlay()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        destroyResource()
    }

    private fun initPlayerView() {
        mPlayerView.setLifecycle(lifecycle)
        // The player takes the full screen width with a 16:9 height; e.g. 1080 wide gives 1080 * 9
        // / 16 = 607 after integer division.
        mPlayerView.layoutParams = mPlayerView.layoutParams.apply {
            width = getScreenWidth()
            height = width * 9 / 16
        }
    }

    private fun startPlay() {
        // The presenter's listeners are attached before the params are set and play starts, so
        // playback callbacks reach the presenter from the start.
        mPlayerView.setBasePlayerViewListener(mPresenter.getIBasePlayerViewListener())
        mPlayerView.setProjectPlayerViewListener(mPresenter.getIProjectPlayerViewListener())
        val params = getPlayVideoParams()
        val projectParams = mPresenter.getProjectParams()
        // Each cut scene is swapped for one of type NONE and the list keeps its size; a null list
        // stays null.
        projectParams?.also {
            it.cutSceneList = it.cutSceneList?.map { CutScene(CutScene.Type.NONE) }
        }
        mPlayerView.setParams(projectParams, params)
        mPlayerView.play()
    }

    private fun destroyResource() {
        // The player is paused and the listeners are detached before its resources are freed, so
        // no callback reaches the presenter after the view is gone.
        mPlayerView.also {
            it.pause()
            it.setBasePlayerViewListener(null)
            it.setProjectPlayerViewListener(null)
            it.destroyResources(true)
        }
    }

    private fun getPlayVideoParams(): IPlayVideoParams {
        val params = SimplePlayVideoParams()
        params.apply {
            setGestureEnabled(true)
            setGestureHorizontalEnabled(false)
            setGestureVerticalEnabled(false)
            setGestureZoomEnabled(false)
            setGestureEnabled(true)
            loadingBackgroundColor = resources.getColor(R.color.color_252525)
            loadingImageResId = R.drawable.loading_and_error_place_holder
            setApplyProxy(true)
        }
        return params
    }

    fun setITrimEditorPreviewListener(listener: ITrimEditorPreviewListener) {
        mListener = listener
    }

    override fun onClipChange(position: Int) {
        mListener.onClipChange(position)
    }

    override fun showToast(toast: InstaToast) {
        // A toast is dropped when the host activity is not a FrameworksActivity.
        when (activity) {
            is FrameworksActivity -> (activity as FrameworksActivity).showToast(toast)
        }
    }

    /**
     * Needs the host activity to be a FrameworksActivity, since it is cast with no type check.
     */
    override fun showLoading(cancelable: Boolean, onCancel: DialogInterface.OnCancelListener) {
        (activity as FrameworksActivity).showLoading(cancelable, onCancel)
    }

    /**
     * Loading text updates are ignored.
     */
    override fun updateLoadingText(text: String) {
    }

    override fun hideLoading() {
        (activity as FrameworksActivity).hideLoading()
    }

    /**
     * Does nothing; the fragment does not close itself from here.
     */
    override fun finish() {
    }
}
