/*
 * Builds a client that owns one ThumbDispatcher, sized by the builder's max count. with returns a
 * new ThumbRequestManager for each lifecycle, and all of them share that dispatcher.
 */
package com.melsatra.insta360.frameworks.export.thumb

import androidx.lifecycle.Lifecycle

class ThumbClient private constructor(builder : Builder) {

    private val mThumbDispatcher = ThumbDispatcher(builder.getMaxCount())

    fun with(lifecycle : Lifecycle) : ThumbRequestManager {
        return ThumbRequestManager(lifecycle, mThumbDispatcher)
    }

    class Builder {

        private var mCount = 1

        fun setMaxCount(count : Int) : Builder {
            this.mCount = count
            // Counts of zero or below throw; the default of 1 runs one task at a time.
            if (mCount <= 0) {
                throw IllegalArgumentException("In setMaxCount method of ThumbClient.Builder, the argument is error")
            }
            return this
        }

        fun getMaxCount() : Int {
            return mCount
        }

        fun build() : ThumbClient {
            return ThumbClient(this)
        }

    }


}
