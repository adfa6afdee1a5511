/*
 * Click handler that flips the activity's player between paused and playing, based on its
 * isPlaying state at the moment of the click.
 */
package com.melsatra.insta360.editor.tinyprogram.doolyzoom

import android.view.View

internal class PlayToggleClickListener(val activity: DollyZoomActivity) : View.OnClickListener{
    override fun onClick(v: View) {
        if (activity.playerView.isPlaying) {
            activity.playerView.pause()
        } else {
            activity.playerView.resume()
        }
    }
}
