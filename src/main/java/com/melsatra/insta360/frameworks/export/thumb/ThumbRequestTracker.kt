package com.melsatra.insta360.frameworks.export.thumb

import com.melsatra.insta360.frameworks.export.thumb.request.ThumbRequestBuilder

class ThumbRequestTracker {

    private val mRequests = HashSet<ThumbRequestBuilder.ThumbRequest>()
    private val mPendingRequests = ArrayList<ThumbRequestBuilder.ThumbRequest>()
    private var mIsPaused = false

    val isPaused: Boolean
        get() = mIsPaused

    /**
     * Starts tracking the given request.
     */
    fun runRequest(request: ThumbRequestBuilder.ThumbRequest) {
        mRequests.add(request)
        if (!mIsPaused) {
            request.begin()
        } else {
            // While paused, new requests are cancelled and parked so resumeRequests can begin them
            // later.
            request.cancel()
            mPendingRequests.add(request)
        }
    }

    /**
     * Starts any unstarted requests.
     */
    fun resumeRequests() {
        mIsPaused = false
        for (request in mPendingRequests) {
            // Only parked requests that are neither complete nor running are begun again.
            if (!request.isComplete() && !request.isRunning()) {
                request.begin()
            }
        }
        mPendingRequests.clear()
    }

    /**
     * Stops any in progress requests.
     */
    fun pauseRequests() {
        mIsPaused = true
        for (request in mRequests) {
            // Complete requests are parked too; resume skips any that still report complete.
            if (request.isRunning() || request.isComplete()) {
                request.cancel()
                mPendingRequests.add(request)
            }
        }
    }

    /**
     * Stops any in progress requests and clears all pending requests.
     */
    fun clearRequests() {
        // Leaves the tracker paused, so later requests keep being parked until resumeRequests.
        // Requests stay in mRequests.
        if (!mIsPaused) { pauseRequests() }
        mPendingRequests.clear()
    }

    /**
     * Stops tracking the given request, cancelling it if it was tracked.
     */
    fun removeRequest(request: ThumbRequestBuilder.ThumbRequest) {
        // Cancels only requests that were tracked.
        if (mRequests.remove(request)) { request.cancel() }
        mPendingRequests.removeAll { it === request }
    }
}
