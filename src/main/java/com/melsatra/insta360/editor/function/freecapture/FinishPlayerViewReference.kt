/*
 * Exposes FreeCaptureItemEditorFragment's mPlayerView as a mutable property reference. get and set
 * read and write that field on the receiver fragment, while name, owner and signature describe the
 * property for reflection.
 */
package com.melsatra.insta360.editor.function.freecapture

import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

private class FinishPlayerViewReference(fragment: FreeCaptureItemEditorFragment) : MutablePropertyReference0(fragment){
    override fun get(): Any? {
        return (receiver as FreeCaptureItemEditorFragment).mPlayerView
    }

    /**
     * The cast is to the non-null VideoPlayerView type, so a null or other-typed value throws
     * instead of being stored.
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
