/*
 * Mirrors a work's style filter, filter strength, beauty level, view mode and anti-shake mode onto
 * an image player view. bindWork must be called before any change arrives. It stores the view that
 * every callback writes to, then registers this object for both config and filter notifications.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.widget

import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.IFilterObserver
import com.melsatra.insta360.frameworks.model.antishake.AntiShakeMode
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter
import com.melsatra.insta360.frameworks.ui.player.image.ImagePlayerView
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode

class GoImagePlayerObserver :IFilterObserver, EditableWork.IConfigObserver{
    lateinit var playerView: ImagePlayerView

    fun bindWork(work:EditableWork, playerView: ImagePlayerView){
        this.playerView = playerView
        work.registerConfigObserver(this)
        subscribeFilter(work)
    }

    override fun onFilterChange(filter: StyleFilter) {
        playerView.styleFilter = filter
    }

    override fun onFilterStrengthChange(strength: Float) {
        playerView.styleFilterIntensity = strength
    }

    override fun onBeautyLevelChange(level: Int) {
        playerView.beautyFilterLevel = level
    }

    override fun onViewModeChange(mode: ViewMode?) {
        playerView.viewMode = mode
    }

    override fun onShakeModeChange(mode: AntiShakeMode) {
        playerView.antiShakeMode = mode
        // Only switching to NONE also resets the view angle. Every other mode keeps the current
        // angle.
        if (mode == AntiShakeMode.NONE) {
            playerView.resetViewAngle()
        }
    }

}
