/*
 * Contract for the background-music panel, driven by BgmData plus a playing flag and media time.
 */
package com.melsatra.insta360.editor.fragment.view

import com.melsatra.insta360.editor.model.data.BgmData

interface IMusicPartView {
    fun showMusicPartView(bgmData: BgmData)
    fun hideMusicPartView()
    fun updateMusicPartView(bgmData: BgmData)
    fun updatePlayState(isPlaying: Boolean, mediaTime: Long)
}
