/*
 * Carries the request a thumbnail answers, so a ThumbCallback can tell which request finished; the
 * Builder holds the request and getRequest reads it back.
 */
package com.melsatra.insta360.frameworks.export.thumb

import com.melsatra.insta360.frameworks.export.thumb.request.ThumbRequestBuilder

class ThumbResponse private constructor(private val builder: Builder) {

    fun getRequest(): ThumbRequestBuilder.ThumbRequest {
        return builder.thumbRequest
    }

    class Builder {
        val thumbRequest : ThumbRequestBuilder.ThumbRequest

        constructor(thumbRequest : ThumbRequestBuilder.ThumbRequest) {
            this.thumbRequest = thumbRequest
        }

        fun build() : ThumbResponse {
            return ThumbResponse(this)
        }

    }


}
