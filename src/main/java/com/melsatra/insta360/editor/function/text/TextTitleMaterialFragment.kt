/*
 * Hosts the editor for a title text overlay on a video: it reads a project id and a node id from
 * its arguments, builds a TextMaterialPresenter, and shows a video player above three tabbed child
 * editors for text, time and background. Child editors report each change to the presenter. When
 * the presenter's node-data LiveData emits, the player gets new params and plays again, and the
 * presenter pushes overlay text back through editTextFloat. Player callbacks are posted through
 * ThreadManager's main executor before they touch the seek bar, the time labels and the play/pause
 * icon. onCreateByFrameworks must set mPresenter before onViewCreated uses it, and a back press
 * saves through the presenter.
 */
package com.melsatra.insta360.editor.function.text

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.lifecycle.Observer

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.function.base.ItemEditorFragment
import com.melsatra.insta360.editor.function.utils.DurationUtils
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IOnFloatTextClickListener
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextData
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

/**
 * Implements ITextMaterialView so the presenter, which receives this fragment in its constructor,
 * can call editTextFloat and editTrimEnd.
 */
class TextTitleMaterialFragment : ItemEditorFragment(), ITextMaterialView {
    private val mPrefixLog = PrefixLog(false, PrefixLog.PrefixEnum.PROJECT, "TextTitleMaterialFragment")
    /**
     * Assigned only once both argument ids are present, and before the project and node data are
     * loaded; if an id is missing it stays uninitialized, which onViewCreated checks.
     */
    lateinit var mPresenter: TextMaterialPresenter
    /**
     * Set in initPlayerView, which runs after the LiveData observer is registered, so the observer
     * checks isInitialized before it uses the player.
     */
    lateinit var mPlayerView: VideoPlayerView
    private lateinit var mPauseAndResumeView: ImageView
    private lateinit var mProgressBar: SeekBar
    private lateinit var mCurrentProgressTotalTv: TextView
    lateinit var mTotalProgressTv: TextView
    lateinit var mContentContainer: FrameLayout
    private lateinit var mEditTab: CommonTabLayout
    private lateinit var mBackView: View

    /**
     * Replaces the overlays the player draws with the presenter's current list.
     */
    override fun editTextFloat(floatTextDataList: List<FloatTextData>) {
        mPrefixLog.e("editTextFloat")
        mPlayerView.setFloatTextData(floatTextDataList)
    }

    override fun editTrimEnd(trimEnd: Long) {
        mPrefixLog.e("editTrimEnd")
    }

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)

        // Bundle.getLong returns 0 for a missing key, so projectDataId is null only when arguments
        // itself is null; getString returns null for a missing key.
        val projectDataId = arguments?.getLong("project_data_id")
        val projectNoteDataId = arguments?.getString("project_note_data_id")
        if (projectDataId == null) {
            activity?.finish()
            return
        }
        if (projectNoteDataId == null) {
            activity?.finish()
            return
        }
        // The presenter must exist before the two loads, because the loaders are its methods; a
        // null from either load finishes the activity.
        mPresenter = TextMaterialPresenter(this)
        val projectData = mPresenter.loadProjectData(projectDataId)
        if (projectData == null) {
            activity?.finish()
            return
        }
        val projectNodeData = mPresenter.loadProjectNodeData(projectNoteDataId)
        if (projectNodeData == null) {
            activity?.finish()
            return
        }

        // 观察projectNodeData变化
        mPresenter.mProjectNodeDataLiveData.observe(this, Observer { data: ProjectNodeData? ->
            if (data != null && ::mPlayerView.isInitialized) {
                // The params come from the presenter, not from the emitted data, which is only
                // tested for null.
                val params: IVideoParams? = mPresenter.videoParams
                mPrefixLog.e("observe data update " + params?.getUrlsForPlay())
                // Playback must be started explicitly here, because getPlayVideoParams turns off
                // autoplay after prepare.
                mPlayerView.setParams(params, getPlayVideoParams())
                mPlayerView.play()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.editor_fragment_add_title_material, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without ids there is no presenter, and the hosting activity is already finishing.
        if (!::mPresenter.isInitialized) {
            return
        }
        // initPlayerView runs before initTabView, so mPlayerView is set by the time the time tab
        // asks it for the total duration.
        initText()
        initBackView(view)
        initPlayerView(view)
        initProgressView(view)
        initContentView(view)
        initTabView(view)
        initPauseAndResumeView(view)
    }

    private fun initText() {
        // Uses the fragment's own view, which exists here because onCreateView has already
        // returned the inflated layout.
        val mTitleText = view!!.findViewById<TextView>(R.id.title_tv)
        mTitleText.setText(FrameworksStringUtils.getInstance().getString(R.string.editor_add_title_material_fragment_title))
    }

    private fun initBackView(view: View) {
        mBackView = view.findViewById(R.id.back_iv)
        mBackView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                activity?.onBackPressed()
            }
        })
    }

    private fun initContentView(view: View) {
        mContentContainer = view.findViewById(R.id.edit_container_fl)
        // Shows the text editor first, matching setCurrentTab(0) in initTabView.
        showTextFragment()
    }

    /**
     * Called again each time tab 0 is selected. Font and color changes go to the presenter, and
     * GetInitTextInfoListener lets the child editor start from the presenter's current font and
     * color.
     */
    private fun showTextFragment() {
        TextMaterialTextFragment.show(
            childFragmentManager,
            mContentContainer.id,
            object : TextMaterialTextFragment.ChangeTextFontListener {
                override fun onChangeTextFont(textFontData: TextFontData) {
                    mPresenter.changeTextFont(textFontData)
                }
            },
            object : TextMaterialTextFragment.ChangeTextColorListener {
                override fun onChangeTextColor(textColor: Int) {
                    mPresenter.changeTextColor(textColor)
                }
            },
            object : TextMaterialTextFragment.GetInitTextInfoListener {
                override fun getInitTextFont(): TextFontData {
                    return mPresenter.floatTextFont
                }

                override fun getInitTextColor(): Int {
                    return mPresenter.floatTextColor
                }
            }
        )
    }

    private fun initTabView(view: View) {
        mEditTab = view.findViewById(R.id.edit_tab)
        // The order of these entries sets the positions handled in onTabSelect: 0 text, 1 time, 2
        // background.
        val tabEntities = ArrayList<CustomTabEntity>()
        tabEntities.add(
            TitleTabEntity(
                R.drawable.editor_add_title_material_tab_text_item_normal,
                R.drawable.editor_add_title_material_tab_text_item_selected,
                FrameworksStringUtils.getInstance().getString(R.string.editor_add_title_material_fragment_tab_text_text)
            )
        )
        tabEntities.add(
            TitleTabEntity(
                R.drawable.editor_add_title_material_tab_time_item_normal,
                R.drawable.editor_add_title_material_tab_time_item_selected,
                FrameworksStringUtils.getInstance().getString(R.string.editor_add_title_material_fragment_tab_time_text)
            )
        )
        tabEntities.add(
            TitleTabEntity(
                R.drawable.editor_add_title_material_tab_background_item_normal,
                R.drawable.editor_add_title_material_tab_background_item_selected,
                FrameworksStringUtils.getInstance().getString(R.string.editor_add_title_material_fragment_tab_background_text)
            )
        )
        mEditTab.setTabData(tabEntities)
        mEditTab.setCurrentTab(0)
        mEditTab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Each branch hides the other two child editors before it shows the selected one,
                // so only one sits in mContentContainer.
                when (position) {
                    0 -> {
                        TextMaterialTimeFragment.hide(childFragmentManager)
                        TextMaterialBackgroundFragment.hide(childFragmentManager)
                        showTextFragment()
                    }
                    1 -> {
                        TextMaterialTextFragment.hide(childFragmentManager)
                        TextMaterialBackgroundFragment.hide(childFragmentManager)
                        // The time editor receives the player's total duration, and each trim-end
                        // value it reports is passed to the presenter.
                        TextMaterialTimeFragment.show(
                            childFragmentManager,
                            mContentContainer.id,
                            mPlayerView.getVideoTotalDuration(true),
                            object : TextMaterialTimeFragment.ChangeTrimEndCallback {
                                override fun onChange(duration: Long) {
                                    mPresenter.changeTrimEnd(duration)
                                }
                            }
                        )
                    }
                    2 -> {
                        TextMaterialTextFragment.hide(childFragmentManager)
                        TextMaterialTimeFragment.hide(childFragmentManager)
                        // The background editor reports an int that goes to
                        // changeProjectNodeDataFilePath, and it reads its starting color from the
                        // presenter.
                        TextMaterialBackgroundFragment.show(
                            childFragmentManager,
                            mContentContainer.id,
                            object : TextMaterialBackgroundFragment.ChangeBackgroundCallback {
                                override fun onChangeBackground(data: Int) {
                                    mPresenter.changeProjectNodeDataFilePath(data)
                                }
                            },
                            object : TextMaterialBackgroundFragment.GetInitBackgroundInfoListener {
                                override fun getInitBackgroundColor(): Int {
                                    return mPresenter.projectNodeDataBgColor
                                }
                            }
                        )
                    }
                }
            }

            // Reselecting the current tab does nothing.
            override fun onTabReselect(position: Int) {
            }
        })
    }


    private fun initPauseAndResumeView(view: View) {
        mPauseAndResumeView = view.findViewById(R.id.pause_and_resume_iv)
        mPauseAndResumeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Only toggles playback; the icon changes later, when the player reports
                // onPlayStateChanged.
                if (mPlayerView.isPlaying()) {
                    mPlayerView.pause()
                } else {
                    mPlayerView.resume()
                }
            }
        })
    }

    /**
     * Called from the onPlayStateChanged callback so the icon follows the player's real state.
     */
    fun updatePauseAndResumeView() {
        if (mPlayerView.isPlaying()) {
            mPauseAndResumeView.setImageResource(R.drawable.editor_text_pause)
        } else {
            mPauseAndResumeView.setImageResource(R.drawable.editor_text_play)
        }
    }

    private fun initProgressView(view: View) {
        mProgressBar = view.findViewById(R.id.progress_seek_bar)
        mCurrentProgressTotalTv = view.findViewById(R.id.current_progress_tv)
        mTotalProgressTv = view.findViewById(R.id.total_duration_tv)
        mProgressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Treats the bar as 0 to 100. For example, progress 25 with a total of 80000
                    // seeks to 20000. Only user drags seek, so the setProgress call in
                    // setCurrentProgress (fromUser false) does not trigger a seek.
                    val seekTo = (progress.toFloat() / 100 * mPlayerView.getVideoTotalDuration(true)).toLong()
                    mPlayerView.seekTo(seekTo)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    fun setCurrentProgress(currentProgressDuration: Long) {
        val totalProgress = mPlayerView.getVideoTotalDuration(true)
        // For example, current 30000 with total 120000 gives 25. A total of 0 gives NaN (toInt
        // yields 0) or infinity (toInt yields Int.MAX_VALUE, which SeekBar clamps to its max).
        val progress = (currentProgressDuration * 1.0f / (totalProgress * 1.0f) * 100).toInt()
        mProgressBar.setProgress(progress)
        mCurrentProgressTotalTv.setText(DurationUtils.getShowTime(currentProgressDuration))
    }

    private fun initPlayerView(view: View) {
        mPlayerView = view.findViewById(R.id.player_view)
        // Binds the player to this fragment's lifecycle.
        mPlayerView.setLifecycle(lifecycle)
        mPlayerView.setBasePlayerViewListener(object : IBasePlayerViewListener {
            override fun onFail(errorCode: Int, domain: String?, desc: String?) {
            }

            override fun onLoadingFinish() {
                // The total-duration label is filled only once loading finishes, on the main
                // executor.
                ThreadManager.getMainExecutor().execute(
                    object : Runnable {
                        override fun run() {
                            mTotalProgressTv.setText(DurationUtils.getShowTime(mPlayerView.getVideoTotalDuration(true)))
                        }
                    }
                )
            }
        })
        mPlayerView.setVideoPlayerViewListener(object : IVideoPlayerViewListener {
            override fun onProgressChanged(current: Long, total: Long) {
                ThreadManager.getMainExecutor().execute(
                    object : Runnable {
                        override fun run() {
                            setCurrentProgress(current)
                        }
                    }
                )
            }

            override fun onPlayStateChanged() {
                ThreadManager.getMainExecutor().execute(
                    object : Runnable {
                        override fun run() {
                            updatePauseAndResumeView()
                        }
                    }
                )
            }
        })
        // Tapping the overlay opens AddTextEditorActivity with the current title text; the edited
        // text is read back in onActivityResult.
        mPlayerView.setFloatTextClickEnable(true)
        mPlayerView.setOnFloatTextClickListener(object : IOnFloatTextClickListener {
            override fun onFloatTextClick(floatTextData: FloatTextData) {
                AddTextEditorActivity.startActivity(this@TextTitleMaterialFragment, mPresenter.titleText)
            }
        })

        // Starts the first playback if params already exist; later changes arrive through the
        // LiveData observer set up in onCreateByFrameworks.
        val params: IVideoParams? = mPresenter.videoParams
        if (params != null) {
            mPlayerView.setParams(params, getPlayVideoParams())
            mPlayerView.play()
        }
    }

    /**
     * Builds a new params object on each call: gestures and zoom are off, playback does not start
     * after prepare, and it stops at the end instead of looping.
     */
    private fun getPlayVideoParams(): IPlayVideoParams {
        val params = SimplePlayVideoParams()
        params.setGestureEnabled(false)
        params.setGestureZoomEnabled(false)
        params.setAutoPlayAfterPrepared(false)
        params.setLooping(false)
        return params
    }

    override fun onBackPressed(): Boolean {
        // Saves before delegating; the value from super decides whether the back press is
        // consumed.
        mPresenter.save()
        return super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled result, or any result without data, returns here without reaching super.
        if (RESULT_CANCELED == resultCode || data == null) {
            return
        }

        when {
            RESULT_OK == resultCode && REQUEST_CODE_ADD_TITLE == requestCode -> {
                // getStringExtra may return null, and the value is passed to addText unchanged.
                val text = data.getStringExtra("title_data")
                mPresenter.addText(text)
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    companion object {
        /**
         * The request code that onActivityResult matches to pick up the title text.
         */
        const val REQUEST_CODE_ADD_TITLE: Int = 11
    }

}
