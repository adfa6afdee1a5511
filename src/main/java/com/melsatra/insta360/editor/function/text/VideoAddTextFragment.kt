/*
 * Hosts the screen for adding a text overlay to one video project node. onViewCreated binds the
 * player, progress bar and content container, builds the presenter from view adapters, and asks it
 * to load the node named by the fragment arguments. The presenter publishes the node through
 * liveData. A node without text opens AddTextEditorActivity, and its result returns through
 * onActivityResult to presenter.addText. A node with text gets the player configured and the font
 * and color panel shown. Confirm saves and finishes, while cancel and an edited back press ask for
 * confirmation first.
 */
package com.melsatra.insta360.editor.function.text

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.function.base.ItemEditorFragment
import com.melsatra.insta360.editor.function.base.view.ILoadingViewImp
import com.melsatra.insta360.editor.function.base.view.IPlayerViewImp
import com.melsatra.insta360.editor.function.base.view.IProgressViewImp
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IOnFloatTextClickListener
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextData
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar

class VideoAddTextFragment : ItemEditorFragment() {

    /**
     * Assigned in createPresenter, so every method that reaches it must run after onViewCreated
     * has called that.
     */
    private lateinit var mPresenter: VideoAddTextPresenter

    internal lateinit var mPlayerView: VideoPlayerView
    private lateinit var mProgressBar: PlayerProgressBar
    private lateinit var mContentContainer: FrameLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.editor_fragment_video_add_text_material, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mPlayerView = view.findViewById(R.id.player_view)
        mContentContainer = view.findViewById(R.id.edit_container_fl)
        mProgressBar = view.findViewById(R.id.player_progress_bar)
        // The order matters: the adapters in createPresenter capture mPlayerView and mProgressBar,
        // so those must be bound first, and the later init steps read listeners from the
        // presenter.
        createPresenter()
        initPlayerView()
        initTextConfirmAndCancel(view)
        initProgressBarView()
        loadData()
    }

    /**
     * Clears the player listeners before destroyResources, so the player holds no presenter
     * callbacks during teardown; finish repeats the same steps.
     */
    override fun onDestroyView() {
        mPlayerView.pause()
        mPlayerView.setBasePlayerViewListener(null)
        mPlayerView.setVideoPlayerViewListener(null)
        mProgressBar.destroy()
        mPlayerView.destroyResources(true)
        super.onDestroyView()
    }

    /**
     * The loading adapter finishes through this fragment's finish(). The progress adapter receives
     * a lambda, so it reads the player's video params on each call instead of a copy taken now.
     */
    private fun createPresenter() {
        val viewActivity = activity as? FrameworksActivity
        val iLoadingViewImp = ILoadingViewImp(viewActivity) { finish() }
        val iProgressViewImp = IProgressViewImp(mProgressBar, getVideoParams = { mPlayerView.getVideoParams() })
        val iPlayerViewImp = IPlayerViewImp(mPlayerView, null)
        val iAddTextPlayerViewImp = IVideoAddTextPlayerViewImp(mPlayerView, iPlayerViewImp)
        mPresenter = VideoAddTextPresenter(iAddTextPlayerViewImp, iLoadingViewImp, iProgressViewImp)
    }

    private fun initPlayerView() {
        mPlayerView.setLifecycle(lifecycle)
        mPlayerView.setBasePlayerViewListener(mPresenter.getIBasePlayerViewListener())
        mPlayerView.setVideoPlayerViewListener(mPresenter.getIVideoPlayerViewListener())
        mPlayerView.setFloatTextClickEnable(true)
        // Tapping the floating text reopens the text editor seeded with the presenter's current
        // title, and the result comes back through onActivityResult.
        mPlayerView.setOnFloatTextClickListener(object : IOnFloatTextClickListener {
            override fun onFloatTextClick(data: FloatTextData) {
                AddTextEditorActivity.startActivity(this@VideoAddTextFragment, mPresenter.getTitleText(), true)
            }
        })
    }

    private fun initProgressBarView() {
        mProgressBar.setListener(mPresenter.getPlayerProgressBarListener())
    }

    private fun initTextConfirmAndCancel(view: View) {
        view.findViewById<TextView>(R.id.title_tv).text =
            FrameworksStringUtils.getInstance().getString(R.string.editor_add_title_material_fragment_title)
        // Confirm saves unconditionally and closes without asking.
        view.findViewById<View>(R.id.confirm_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mPresenter.save()
                finish()
            }
        })
        view.findViewById<View>(R.id.cancel_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Cancel always asks for confirmation, whereas onBackPressed asks only when the
                // presenter reports edits.
                showConfirmDialog {
                    finish()
                }
            }
        })
    }

    /**
     * The panel is placed in mContentContainer. It forwards font and color picks to the presenter
     * and takes its initial font and color from the presenter's floating text.
     */
    private fun showTextFragment() {
        TextMaterialTextFragment.show(childFragmentManager, mContentContainer.id,
            object : TextMaterialTextFragment.ChangeTextFontListener {
                override fun onChangeTextFont(textFontData: TextFontData) {
                    mPresenter.changeTextFont(textFontData)
                }
            }, object : TextMaterialTextFragment.ChangeTextColorListener {
                override fun onChangeTextColor(textColor: Int) {
                    mPresenter.changeTextColor(textColor)
                }
            }, object : TextMaterialTextFragment.GetInitTextInfoListener {
                override fun getInitTextFont(): TextFontData {
                    return mPresenter.getFloatTextFont()
                }

                override fun getInitTextColor(): Int {
                    return mPresenter.getFloatTextColor()
                }
            })
    }

    private fun loadData() {
        // Bundle.getLong gives 0 for a missing key, so this is null only when arguments itself is
        // null; getString does return null for a missing key.
        val projectId = arguments?.getLong("project_data_id")
        val projectNoteId = arguments?.getString("project_note_data_id")

        projectId ?: run {
            activity?.finish()
            return
        }

        projectNoteId ?: run {
            activity?.finish()
            return
        }

        mPresenter.loadData(projectId, projectNoteId)
        // Handles each emission. A null node ends the activity, a node without text launches the
        // editor with an empty title, and any other node configures the player and shows the panel
        // again.
        mPresenter.liveData.observe(this, object : Observer<ProjectNodeData?> {
            override fun onChanged(data: ProjectNodeData?) {
                data ?: run {
                    activity?.finish()
                    return
                }
                if (!mPresenter.isContainerText()) {
                    AddTextEditorActivity.startActivity(this@VideoAddTextFragment, "")
                } else {
                    setVideoParams()
                    showTextFragment()
                }
            }
        })
    }

    /**
     * Does nothing when the presenter has no video params or the player view is not bound yet.
     * Otherwise it passes both parameter sets to the player and starts playback.
     */
    private fun setVideoParams() {
        val videoParams = mPresenter.getVideoParams()
        videoParams?.apply {
            if (!::mPlayerView.isInitialized) return
            mPrefixLog.d("Observer floatText: ${floatTextDataList!![0].text}")
            mPlayerView.setParams(mPresenter.getVideoParams(), mPresenter.getPlayVideoParams())
            mPlayerView.play()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or empty result while no title exists yet, such as backing out of the editor
        // opened for a text-less node, ends the whole activity. If a title exists, the flow
        // continues and the result falls to super.
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            if (mPresenter.getTitleText().isNullOrEmpty()) {
                activity?.finish()
                return
            }
        }
        when {
            // Only an OK result for this request code adds the returned title_data text. With an
            // OK result and null data, addText receives null.
            resultCode == Activity.RESULT_OK && requestCode == AddTextEditorActivity.REQUEST_CODE -> {
                mPresenter.addText(data?.getStringExtra("title_data"))
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed(): Boolean {
        // Returning true consumes the back press while the dialog decides. Returning false lets
        // the caller handle it when nothing was edited.
        if (mPresenter.isDataEdited()) {
            showConfirmDialog {
                activity?.finish()
            }
            return true
        }
        return false
    }

    internal fun finish() {
        // Guarded so finish can be called before onViewCreated has bound the views; the activity
        // is finished either way.
        if (this::mPlayerView.isInitialized) {
            mPlayerView.pause()
            mPlayerView.setBasePlayerViewListener(null)
            mPlayerView.setVideoPlayerViewListener(null)
            mProgressBar.destroy()
            mPlayerView.destroyResources(true)
            mPrefixLog.d("finish")
        }
        activity?.finish()
    }

    companion object {
        /**
         * One logger in the companion object serves every instance of this fragment.
         */
        private val mPrefixLog = PrefixLog(false, PrefixLog.PrefixEnum.PROJECT, "VideoAddTextFragment")
    }

}
