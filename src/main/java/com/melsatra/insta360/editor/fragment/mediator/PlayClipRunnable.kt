/*
 * Main-thread reaction to the player starting a clip that scrolls the item contents view to that
 * clip's content.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.editor.fragment.adapter.ClickDataOptionType
import com.melsatra.insta360.editor.widget.snap.Insta360ProjectItemState

internal class PlayClipRunnable(val listener: PlayerViewListener, val clipIndex: Int) : Runnable {
    override fun run() {
        ProjectEditorFragmentUiHelper.mPrefixLog.d("onPlayClip")
        // Any click data option type other than NONE skips the scroll.
        if (listener.helper.mCurrentClickDataOptionType == ClickDataOptionType.NONE) {
            listener.helper.mIItemContentsPartView
                    .scrollTo(Insta360ProjectItemState.CONTENT, clipIndex)
        }
    }
}
