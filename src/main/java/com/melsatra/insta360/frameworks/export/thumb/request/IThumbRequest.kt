package com.melsatra.insta360.frameworks.export.thumb.request

import com.melsatra.insta360.frameworks.export.thumb.IThumbRequestOptions
import com.melsatra.insta360.frameworks.export.thumb.ThumbCallback
import com.melsatra.insta360.frameworks.model.IWork

/**
 * 缩略图请求接口
 */
interface IThumbRequest {

    /**
     * ThumbRequest in this package sets only PENDING, RUNNING and COMPLETE.
     */
    enum class Status {
        /**
         * Created but not yet running.
         */
        PENDING,

        /**
         * Actively running and loading the resource.
         */
        RUNNING,

        /**
         * Waiting for the size.
         */
        WAITING_FOR_SIZE,

        /**
         * Load completed successfully.
         */
        COMPLETE,

        /**
         * Load failed.
         */
        FAILED,

        /**
         * Cancelled and cleared.
         */
        CLEARED
    }

    fun begin()

    fun cancel()

    fun isRunning(): Boolean

    fun isComplete(): Boolean

    fun isFailed(): Boolean

    fun setThumbCallback(callback: ThumbCallback)

    /**
     * Decides whether a new request can reuse this one's output instead of running again.
     */
    fun isEquivalentTo(other: ThumbRequestBuilder.ThumbRequest): Boolean

    val thumbRequestOptions: IThumbRequestOptions

    val iWork: IWork

    /**
     * The output file of the thumbnail. bind checks that it exists before reusing a finished
     * request.
     */
    val filPath:String


}
