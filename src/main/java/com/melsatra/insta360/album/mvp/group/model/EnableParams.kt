/*
 * Groups three album feature switches: auto download, camera-connect view and recycle bin.
 */
package com.melsatra.insta360.album.mvp.group.model

data class EnableParams(
        val enableAutoDownload: Boolean,
        val enableShowCameraConnectView: Boolean,
        val enableUseRecycleBin: Boolean
)
