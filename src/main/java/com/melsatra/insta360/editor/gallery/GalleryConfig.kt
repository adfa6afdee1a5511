/*
 * Groups integer constants: the gallery source scopes all, local and camera, and, in a nested
 * interface, gallery notify action codes.
 */
package com.melsatra.insta360.editor.gallery

interface GalleryConfig {
    companion object {
        const val ALL = 0
        const val LOCAL = 1
        const val CAMERA = 2
    }

    interface GalleryNotifyAction {
        companion object {
            const val PROJECT_CHOOSE_AI_HEADER_DATA = 233
            const val CHOOSE_MODEL_INDEX = 1
            const val PROJECT_CHOOSE_SORT_INDEX = 2
        }
    }


}
