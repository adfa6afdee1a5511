/*
 * Shows the music editing panel in the editor's part container and passes its changes back to the
 * mediator view. The companion's show method builds a new fragment and sets its fields: a dismiss
 * callback that calls exitMusicMode, a change callback that turns each picked BGMData into a
 * BgmData for setBgm, and the current music converted to BGMData. It then swaps that fragment in
 * under a fixed tag. hide and updatePlayState find the same fragment by that tag. The fields must
 * be set before the view is created, because initView reads them in onViewCreated.
 */
package com.melsatra.insta360.editor.fragment.part

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.transition.Slide

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.view.IProjectEditorMediatorView
import com.melsatra.insta360.editor.model.data.BgmData
import com.melsatra.insta360.editor.widget.bgm.BGMEditView
import com.melsatra.insta360.editor.widget.bgm.BGMPickerView
import com.melsatra.insta360.editor.widget.bgm.OnBGMChangeListener
import com.melsatra.insta360.editor.widget.bgm.data.BGMData

/**
 * 管理音乐的fragment
 */
class ProjectEditorMusicPartFragment2 : Fragment() {

    companion object {

        /**
         * Shared by show, hide and updatePlayState, so all three find the one instance that show
         * added.
         */
        const val TAG_MUSIC_PART_FRAGMENT = "music_part_fragment"
        /**
         * Duration in milliseconds, used by both the enter and the exit slide.
         */
        const val DURATION_ANIMATION = 200L

        fun show(
            fragmentManager: FragmentManager?,
            mediatorView: IProjectEditorMediatorView,
            bgmData: BgmData
        ) {
            val fragment: ProjectEditorMusicPartFragment2 = ProjectEditorMusicPartFragment2()
            fragment.onDismissListener = { mediatorView.exitMusicMode() }
            // Every change builds a fresh BgmData, so the mediator never holds the picker's own
            // object; the picker's volume is stored as bgmWeight.
            fragment.onBGMChangeListener = OnBGMChangeListener {
                mediatorView.setBgm(
                    BgmData().apply {
                        bgmUrl = it.url
                        bgmDuration = it.duration
                        bgmOffset = it.offset
                        bgmWeight = it.volume
                        bgmName = it.name
                        bgmId = it.id
                    }
                )
            }
            // Only the id is adjusted. bgmId 0 with a non-empty url becomes
            // BGMPickerView.LOCAL_DATA_ID, bgmId 12 stays 12, and bgmId 0 with no url stays 0.
            fragment.bgmData = BGMData(
                if (bgmData.bgmId == 0L && bgmData.bgmUrl != "") BGMPickerView.LOCAL_DATA_ID else bgmData.bgmId,
                0,
                "",
                bgmData.bgmDuration,
                bgmData.bgmName,
                bgmData.bgmUrl,
                bgmData.bgmOffset,
                bgmData.bgmWeight
            )
            // A null manager makes show do nothing. The old instance is removed and the new one
            // added in one transaction, so at most one fragment carries the tag.
            // commitAllowingStateLoss lets this run after state is saved, but the change may then
            // be lost if the activity is restored.
            fragmentManager?.beginTransaction()?.let { transaction ->
                fragmentManager.findFragmentByTag(TAG_MUSIC_PART_FRAGMENT)?.let { fragment ->
                    transaction.remove(fragment)
                }
                transaction.add(
                    R.id.fragment_part_container,
                    fragment,
                    TAG_MUSIC_PART_FRAGMENT
                )
                transaction.commitAllowingStateLoss()
            }
        }

        /**
         * Does nothing when no fragment with the tag is present.
         */
        fun hide(fragmentManager: FragmentManager?) {
            fragmentManager?.findFragmentByTag(TAG_MUSIC_PART_FRAGMENT)?.let { fragment ->
                fragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss()
            }
        }

        /**
         * Forwards the play flag and media time to the edit view, so the music timeline can follow
         * video playback; does nothing when the panel is not shown.
         */
        fun updatePlayState(fragmentManager: FragmentManager?, isPlaying: Boolean, mediaTime: Long) {
            fragmentManager?.findFragmentByTag(TAG_MUSIC_PART_FRAGMENT)?.let { fragment ->
                (fragment as ProjectEditorMusicPartFragment2).requireView().findViewById<BGMEditView>(R.id.v_bgmEdit)
                    .setVideoPlay(isPlaying, mediaTime)
            }
        }

    }

    /**
     * Set by show before the fragment is added; initView hands these to the views.
     */
    private var onDismissListener: (() -> Unit)? = null
    private var onBGMChangeListener: OnBGMChangeListener? = null
    private var bgmData: BGMData? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.editor_project_edit_music_layout2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * The edit view gets its data before its change listener is attached.
     */
    private fun initView() {
        requireView().findViewById<ImageView>(R.id.v_dismiss).setOnClickListener {
            onDismissListener?.invoke()
        }
        requireView().findViewById<BGMEditView>(R.id.v_bgmEdit).setBGMData(bgmData)
        requireView().findViewById<BGMEditView>(R.id.v_bgmEdit).onBGMChangeListener =
            onBGMChangeListener
    }

    /**
     * The panel leaves by sliding out past the top edge, linearly, over DURATION_ANIMATION.
     */
    override fun getExitTransition(): Any? {
        return Slide().apply {
            setDuration(DURATION_ANIMATION)
            setInterpolator(LinearInterpolator())
            slideEdge = Gravity.TOP
        }
    }

    /**
     * The panel enters from the bottom edge with the same duration and interpolator as the exit.
     */
    override fun getEnterTransition(): Any? {
        return Slide().apply {
            setDuration(DURATION_ANIMATION)
            setInterpolator(LinearInterpolator())
            slideEdge = Gravity.BOTTOM
        }
    }
}
