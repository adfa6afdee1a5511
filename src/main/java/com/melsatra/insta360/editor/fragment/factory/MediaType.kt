/*
 * Lists the media kinds; the creator maps each one to its own content factory.
 */
package com.melsatra.insta360.editor.fragment.factory

/**
 * 枚举类型
 */
enum class MediaType {
    SlowMoVideo,
    SingleFishEyeVideo,
    PanoramaVideo,
    BulletTimeVideo,
    PlaneVideo,
    SubTitleVideo,
    SingleFishEyePhoto,
    PanoramaPhoto,
    PlanePhoto,
    UnKnown
}
