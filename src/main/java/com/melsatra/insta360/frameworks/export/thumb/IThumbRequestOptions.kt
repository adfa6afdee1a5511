/*
 * Tags thumbnail options with their kind, which ThumbDispatcher checks before casting them.
 */
package com.melsatra.insta360.frameworks.export.thumb

interface IThumbRequestOptions {
    fun getType(): ThumbRequestOptionsEnum
}
