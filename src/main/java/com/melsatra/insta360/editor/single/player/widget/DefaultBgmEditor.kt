/*
 * Lets the user pick background music for a work and writes the choice back into the bound model.
 * bindBgmModel must run before either show method, because both read model.curBgm and model is
 * lateinit. showMusicChooseWindow2 hands the current track to a chooser activity and applies
 * whatever it returns. showMusicChooseWindow builds one popup window and reuses it on later calls.
 * That window applies only selections that pass isValid and reports its dismissal through
 * listener.
 */
package com.melsatra.insta360.editor.single.player.widget

import android.content.Context
import android.view.Gravity
import android.view.View

import com.melsatra.insta360.editor.abseditor.BgmStruct
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.IBgmEditor
import com.melsatra.insta360.editor.abseditor.IBgmModel
import com.melsatra.insta360.editor.abseditor.data.BaseResourceEditor
import com.melsatra.insta360.editor.single.view.bgm.Music
import com.melsatra.insta360.editor.single.view.bgm.MusicChooseActivity2
import com.melsatra.insta360.editor.single.view.bgm.MusicChooseWindow
import com.melsatra.insta360.frameworks.app.FrameworksApplication

open class DefaultBgmEditor(val context: Context, val anchor: View) : IBgmEditor {


    protected var mMusicChooseWindow: MusicChooseWindow? = null
    lateinit var model: IBgmModel

    fun setOnDismissListener(listener: () -> Unit) {
        this.listener = listener
    }

    /**
     * Read when the popup window dismisses, so setting it after the window is built still takes
     * effect.
     */
    var listener: (() -> Unit)? = null


    override fun bindBgmModel(model: IBgmModel) {
        this.model = model
    }

    /**
     * Throws NullPointerException when work is null; the chooser's result goes to the model
     * without an isValid check.
     */
    fun showMusicChooseWindow2(work: EditableWork?) {
        val bgmStruct = model.curBgm
        BaseResourceEditor.sLogger.fi("[showMusicChooseWindow]: bgmStruct=" + bgmStruct)
        if (work != null) {
            MusicChooseActivity2.chooseMusic(context, work, work.aiModule.showExplode(), bgmStruct) {
                model.edit().editBgmStruct(it)
            }
        } else {
            throw NullPointerException()
        }
    }

    fun showMusicChooseWindow() {
        val bgmStruct = model.curBgm
        BaseResourceEditor.sLogger.fi("[showMusicChooseWindow]: bgmStruct=" + bgmStruct)
        // Initial window values when the current track is not valid: no path, offset 0 and weight
        // 0.5; a valid track supplies its own url, offsetPercent and weight.
        var bgmPath = ""
        var offset = 0.0f
        var weight = 0.5f
        if (bgmStruct.isValid()) {
            bgmPath = bgmStruct.url
            offset = bgmStruct.offsetPercent
            weight = bgmStruct.weight
        }
        // Built only on the first call; later calls reuse the same window and callback and just
        // pass fresh initial values to show.
        if (mMusicChooseWindow == null) {
            mMusicChooseWindow = object : MusicChooseWindow(context) {
                override fun onDismiss() {
                    listener?.invoke()
                }
            }
            if (mMusicChooseWindow != null) {
                mMusicChooseWindow!!.setOnMusicChooseCallback(object : MusicChooseWindow.OnMusicChooseCallback {
                    override fun call(selectMusic: Music?, musicStart: Long, musicWeight: Float, clipDuration: Long) {
                        // A null selection maps to an empty path; the built struct reaches the
                        // model only if isValid accepts it.
                        val newBgm = BgmStruct(selectMusic?.getTempFile(FrameworksApplication.getInstance()) ?: "", musicWeight, musicStart, clipDuration)
                        BaseResourceEditor.sLogger.fi("[OnMusicChooseCallback] newBgm=" + newBgm)
                        if (newBgm.isValid()) {
                            model.edit().editBgmStruct(newBgm)
                        }
                    }
                })
            }
        }
        BaseResourceEditor.sLogger.fi("[showMusicChooseWindow]: offset=" + offset + ",weight=" + weight)
        if (mMusicChooseWindow != null) {
            // Centered on anchor, with the path, offset and weight worked out above as the
            // starting state.
            mMusicChooseWindow!!.show(anchor, Gravity.CENTER, 0, 0, bgmPath, offset, weight)
        }
    }
}
