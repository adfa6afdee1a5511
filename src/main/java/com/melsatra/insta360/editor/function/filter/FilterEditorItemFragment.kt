/*
 * Lets the user pick a style filter, its strength and a beauty level for a video while previewing
 * the result in a player. onViewCreated binds the views, builds the presenter from loading,
 * progress and player view adapters, wires the listeners, then loads project data by the ids
 * passed in the arguments. Each selection is applied to the player at once and also handed to the
 * presenter. Confirm calls save, while back with edited data asks before finishing. When the
 * presenter's live data emits, the player gets its params and starts, and the selector is set to
 * the stored values.
 */
package com.melsatra.insta360.editor.function.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.function.base.ItemEditorFragment
import com.melsatra.insta360.editor.function.base.view.ILoadingViewImp
import com.melsatra.insta360.editor.function.base.view.IPlayerViewImp
import com.melsatra.insta360.editor.function.base.view.IProgressViewImp
import com.melsatra.insta360.editor.widget.FilterBeautyView
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar

class FilterEditorItemFragment : ItemEditorFragment() {

    private lateinit var mPlayerView: VideoPlayerView
    private lateinit var mProgressBar: PlayerProgressBar
    private lateinit var mFilterBeautyView: FilterBeautyView
    private lateinit var mPlayResumeView: View
    private lateinit var mBeautyAndFilterTitleTv: TextView
    private lateinit var mPresenter: FilterEditorItemPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.editor_fragment_filter_item_editor,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mBeautyAndFilterTitleTv = view.findViewById(R.id.title_tv)
        mFilterBeautyView = view.findViewById(R.id.editor_edit_item_filter_beauty_view)
        mProgressBar = view.findViewById(R.id.play_pb)
        mPlayerView = view.findViewById(R.id.player)
        mPlayResumeView = view.findViewById(R.id.play_iv)

        // Must run after the views are assigned, because its adapters take mProgressBar and
        // mPlayerView. It must also run before the init calls, since initProgressBarView and
        // initPlayerView read listeners from mPresenter.
        createPresenter()
        initFilterConfirmAndCancel(view)
        initFilterBeautyView()
        initProgressBarView()
        initPlayerView()
        initPlayerResumeView(view)
        loadData()
    }

    private fun createPresenter() {
        // The loading view gets the host activity only when it is a FrameworksActivity, otherwise
        // null. Its finish action and the player view's play/pause callback route back into this
        // fragment's finish and updatePlayPause.
        mPresenter = FilterEditorItemPresenter(
            mILoadingView = ILoadingViewImp(
                if (activity is FrameworksActivity) activity as FrameworksActivity else null,
                finishAction = { finish() }),
            mIProgressView = IProgressViewImp(
                mProgressBar,
                getVideoParams = {
                    mPlayerView.videoParams
                }),
            mIPlayerView = IPlayerViewImp(
                mPlayerView,
                updatePlayPauseAction = {
                    updatePlayPause()
                }))
    }

    private fun initFilterConfirmAndCancel(view: View) {
        mBeautyAndFilterTitleTv.text =
            FrameworksStringUtils.getInstance().getString(R.string.filter)
        // Cancel goes through the activity's back press instead of finishing directly.
        view.findViewById<View>(R.id.cancel_iv).setOnClickListener {
            activity?.onBackPressed()
        }
        view.findViewById<View>(R.id.confirm_iv).setOnClickListener {
            mPresenter.save()
        }
    }

    private fun initFilterBeautyView() {
        mFilterBeautyView.setShowBackBtn(false)
        mFilterBeautyView.setShowBeautyView(true)
        mFilterBeautyView.setUseSelectMask(true)
        mFilterBeautyView.filterBeautyListener = object :
            FilterBeautyView.IFilterBeautySelectListener {
            override fun onBackClicked(forceExit: Boolean) {
                super.onBackClicked(forceExit)
            }

            // Each choice is applied to the preview first, then passed to the presenter.
            override fun onFilterSelect(filter: StyleFilter) {
                mPlayerView.setStyleFilter(filter)
                mPresenter.saveFilter(filter)
            }

            override fun onBeautySelect(level: Int) {
                mPlayerView.setBeautyFilterLevel(level)
                mPresenter.saveBeauty(level)
            }

            override fun onFilterStrengthChanged(progress: Int) {
                super.onFilterStrengthChanged(progress)
                // The strength arrives as a percentage, so 75 becomes 0.75 for both the player and
                // the presenter. setFilterData multiplies by 100 to go back.
                mPlayerView.setStyleFilterIntensity(progress / 100f)
                mPresenter.saveFilterStrength(progress / 100f)
            }
        }
    }

    private fun initPlayerResumeView(view: View) {
        mPlayResumeView.setOnClickListener {
            // The icon only resumes a paused player. updatePlayPause hides it while playing and
            // shows it otherwise.
            if (!mPlayerView.isPlaying) {
                mPlayerView.resume()
            }
        }
    }

    private fun initProgressBarView() {
        mProgressBar.setListener(mPresenter.playerProgressBarListener)
    }

    private fun initPlayerView() {
        mPlayerView.setLifecycle(lifecycle)
        mPlayerView.setBasePlayerViewListener(mPresenter.iBasePlayerViewListener)
        mPlayerView.setVideoPlayerViewListener(mPresenter.iVideoPlayerViewListener)
        mPlayerView.setGestureListener(object : IGestureListener {
            // A tap on the video pauses but never resumes; resuming is left to the icon. Returning
            // true marks the tap as handled.
            override fun onTap(e: MotionEvent?): Boolean {
                if (mPlayerView.isPlaying) {
                    mPlayerView.pause()
                }
                return true
            }
        })
    }

    private fun setVideoParam() {
        // Does nothing until the presenter has video params, and the isInitialized check keeps
        // setParams and play off an unassigned player field.
        val params = mPresenter.videoParams ?: return
        if (this::mPlayerView.isInitialized) {
            mPlayerView.setParams(params, mPresenter.playVideoParams)
            mPlayerView.play()
        }
    }

    private fun finish() {
        // Listeners are cleared and the progress bar destroyed before the player's resources are
        // released. The activity is finished in every case.
        if (this::mPlayerView.isInitialized) {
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
        // Bundle.getLong returns 0 for a missing key, so projectDataId is null only when the
        // arguments themselves are null.
        val projectDataId = arguments?.getLong("project_data_id")
        val projectNodeDataId = arguments?.getString("project_note_data_id")

        if (projectDataId == null) {
            activity?.finish()
            return
        }
        if (projectNodeDataId == null) {
            activity?.finish()
            return
        }

        mPresenter.loadData(projectDataId, projectNodeDataId)
        // Observed with the fragment as lifecycle owner. A null value finishes the activity; any
        // other value restarts the player params and refills the selector on every emission.
        mPresenter.liveData.observe(this, Observer {
            if (it == null) {
                activity?.finish()
                return@Observer
            }
            setVideoParam()
            setFilterData()
        })
    }

    private fun setFilterData() {
        // Without a work, the selector falls back to beauty level 0 and the original filter.
        mFilterBeautyView.setBeautyAdapterPosition(mPresenter.work?.beautyFilterLevel ?: 0)
        mFilterBeautyView.setFilterAdapterPosition(
            mPresenter.work?.styleFilter ?: StyleFilterOriginal.getInstance());
        // A stored intensity of 0.6 becomes strength 60 on the selector.
        mFilterBeautyView.setFilterStrength((mPresenter.work?.styleFilterIntensity!! * 100).toInt())
    }

    override fun onDestroyView() {
        // Same teardown as finish, but the activity is not finished.
        mPlayerView.let {
            it.pause()
            it.setBasePlayerViewListener(null)
            it.setVideoPlayerViewListener(null)
            mProgressBar.destroy()
            it.destroyResources(true)
        }
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        // With edits present, back is consumed and a confirm dialog is shown. Only its confirm
        // button finishes, which does not call save.
        if (mPresenter.isDataEdited) {
            showConfirmDialog(onBtnConfirmClick = {
                finish()
            })
            return true
        }
        return super.onBackPressed()
    }
}
