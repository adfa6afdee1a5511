/*
 * Lists the two option kinds ThumbDispatcher checks when it starts an export.
 */
package com.melsatra.insta360.frameworks.export.thumb

enum class ThumbRequestOptionsEnum {
    ORIGINAL,
    VIDEO_FRAME
}
