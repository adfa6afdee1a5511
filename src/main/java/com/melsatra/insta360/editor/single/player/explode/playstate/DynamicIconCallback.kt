/*
 * Supplies the player's config views to the dynamic icon list; for the highlight button it also
 * stores the view on the player and makes it toggle a highlight.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.melsatra.insta360.editor.single.player.base.HIGH_LIGHT
import com.melsatra.insta360.editor.single.player.widget.DynamicIconBtnListLayout

class DynamicIconCallback(private val player: NormalStatePlayer) : DynamicIconBtnListLayout.Callback {
    override fun getView(type: Int, parent: ViewGroup): View? {
        val configView = player.akikoView.getConfigView(type)
        // Other types are returned as-is with no listener attached.
        if (type == HIGH_LIGHT) {
            player.editHighLightBtn = configView as ImageView
            configView.setOnClickListener {
                player.sLogger.fi("editHighLightBtn click")
                // Deletes the current highlight if one exists, otherwise adds one at the progress
                // bar's current source time.
                if (player.curHighLight != null) {
                    player.eWork.freeCaptureDataHelper.deleteHighLight(player.curHighLight!!)
                } else {
                    player.eWork.freeCaptureDataHelper.addHighLight(player.progressBar.getCurrentSrcTime())
                }
            }
        }
        return configView
    }
}
