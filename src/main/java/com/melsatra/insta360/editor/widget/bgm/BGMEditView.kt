/*
 * A two-tab music editor that shows a picker on tab 0 and the adjuster on tab 1, switching the
 * ViewSwitcher's child to match the tab. It holds the current BGMData as shared state: a picker
 * choice replaces it, while adjuster changes write volume or offset into that same object, and
 * each change is passed on to onBGMChangeListener. Null data or an id of 0 counts as no music: the
 * adjuster is cleared, set to half volume and disabled.
 */
package com.melsatra.insta360.editor.widget.bgm

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.RelativeLayout
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.widget.OnTabChangeListener
import com.melsatra.insta360.editor.widget.bgm.data.BGMData
import com.melsatra.insta360.editor.widget.bgm.data.DefaultBGMResolver
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import kotlinx.android.synthetic.main.view_bgm_edit.view.*

class BGMEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle),
    OnBGMChangeListener,
    BGMAdjuster.OnBGMAdjustListener,
    OnTabChangeListener {

    init {
        inflate(context, R.layout.view_bgm_edit, this)
        v_dotTab.setTabs(
            listOf(
                FrameworksStringUtils.getInstance().getString(R.string.editor_bgm_select),
                FrameworksStringUtils.getInstance().getString(R.string.editor_bgm_adajust)
            )
        )
        v_dotTab.setOnTabChangeListener(this)
        v_bgmAdjuster.onBGMAdjustListener = this
        v_bgmPicker.onBGMChangeListener = this
        v_bgmPicker.bgmResolver = DefaultBGMResolver()
    }

    // Stores the data without notifying the listener or refreshing the adjuster; the adjuster
    // catches up when tab 1 is selected.
    fun setBGMData(bgm: BGMData?) {
        bgmData = bgm
        v_bgmPicker.bgmData = bgm
    }

    fun setVideoPlay(isPlay:Boolean, mediaTime: Long) {
        v_bgmAdjuster.setVideoPlay(isPlay, mediaTime)
    }

    override fun onTabChanged(index: Int) {
        // The tab index is used directly as the child index, so the tab order must match the
        // switcher's child order.
        v_switcher.displayedChild = index
        if (index == 1) {
            // A local copy lets the mutable property be smart-cast after the null check.
            val bgmData = bgmData
            if (bgmData == null || bgmData.id == 0L) {
                v_bgmAdjuster.setUrl(null, 0)
                v_bgmAdjuster.setVolume(0.5f)
                v_bgmAdjuster.isEnabled = false
            } else {
                v_bgmAdjuster.setUrl(bgmData.url, bgmData.offset)
                v_bgmAdjuster.setVolume(bgmData.volume)
                v_bgmAdjuster.isEnabled = true
            }
        }
    }

    override fun onBGMChanged(bgm: BGMData?) {
        Log.e("BGMEditView", "onBGMChanged $bgm")
        if (bgm == null || bgm.id == 0L) {
            v_bgmAdjuster.setUrl(null, 0)
            v_bgmAdjuster.setVolume(0.5f)
            v_bgmAdjuster.isEnabled = false
        } else {
            v_bgmAdjuster.setUrl(bgm.url, bgm.offset)
            v_bgmAdjuster.setVolume(bgm.volume)
            v_bgmAdjuster.isEnabled = true
        }
        // Stored after the adjuster is updated, and the listener receives this same object.
        bgmData = bgm
        onBGMChangeListener?.onBGMChanged(bgmData)
    }

    override fun onVolumeChanged(volume: Float) {
        bgmData?.let {
            // Changes the shared object in place rather than making a copy.
            it.volume = volume
        }
        // Nothing is sent when no music is selected.
        bgmData?.let {
            onBGMChangeListener?.onBGMChanged(it)
        }
    }

    override fun onOffsetChanged(offset: Long) {
        bgmData?.let {
            it.offset = offset
        }
        bgmData?.let {
            onBGMChangeListener?.onBGMChanged(it)
        }
    }

    var bgmData: BGMData? = null

    var onBGMChangeListener: OnBGMChangeListener? = null

}
