/*
 * Names the gallery source that a choose row stands for.
 */
package com.melsatra.insta360.editor.smart.choose

enum class GalleryEnum {
    GO, CameraRoll, Favorite
}
