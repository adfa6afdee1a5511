/*
 * Exposes FreeCaptureItemEditorFragment's mPlayerView as a mutable property reference, with the
 * same get, set, name, owner and signature as FinishPlayerViewReference. Reads and writes go to
 * the receiver fragment's field.
 */
package com.melsatra.insta360.editor.function.freecapture

import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

private class OnViewCreatedPlayerViewReference(fragment: FreeCaptureItemEditorFragment) : MutablePropertyReference0(fragment){
    override fun get(): Any? {
        return (receiver as FreeCaptureItemEditorFragment).mPlayerView
    }

    /**
     * The cast is to non-null VideoPlayerView, so passing null or another type throws rather than
     * assigning.
     */
    override fun set(value: Any?) {
        (receiver as FreeCaptureItemEditorFragment).mPlayerView = value as VideoPlayerView
    }

    override val name: String
        get() = "mPlayerView"

    override fun getOwner(): KDeclarationContainer {
        return FreeCaptureItemEditorFragment::class
    }

    override fun getSignature(): String {
        return "getMPlayerView()Lcom/melsatra/insta360/frameworks/ui/player/video/VideoPlayerView;"
    }


}
