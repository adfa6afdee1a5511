/*
 * Prepares thumbnail requests and removes duplicates for requests bound to views. A builder
 * carries the manager, the work and the output file path, with options that default to 256×256
 * unless apply replaces them. bind creates a fresh ThumbRequest and a view target, then weighs it
 * against the request the manager already tracks for that target. A ThumbRequest goes from PENDING
 * to RUNNING in begin, which hands a task to the dispatcher. It becomes COMPLETE when the task
 * calls onCallback, which passes the response to the callback set last.
 */
package com.melsatra.insta360.frameworks.export.thumb.request

import android.text.TextUtils
import android.view.View
import com.melsatra.insta360.frameworks.export.thumb.IThumbRequestOptions
import com.melsatra.insta360.frameworks.export.thumb.Target
import com.melsatra.insta360.frameworks.export.thumb.ThumbCallback
import com.melsatra.insta360.frameworks.export.thumb.ThumbDispatcher
import com.melsatra.insta360.frameworks.export.thumb.ThumbMainExecutor
import com.melsatra.insta360.frameworks.export.thumb.ThumbOriginalRequestOptions
import com.melsatra.insta360.frameworks.export.thumb.ThumbRequestManager
import com.melsatra.insta360.frameworks.export.thumb.ThumbResponse
import com.melsatra.insta360.frameworks.export.thumb.ThumbViewTarget
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.util.FileUtils
import com.melsatra.insta360.frameworks.util.IWorkUtils
import java.io.File

/**
 * 请求开始前的准备
 */
class ThumbRequestBuilder {
    /**
     * Supplies the dispatcher for new requests and tracks which request belongs to each target.
     */
    private val thumbRequestManager: ThumbRequestManager
    val iWork: IWork
    val filePathName: String
    private var mRequestOptions: IThumbRequestOptions? = null

    constructor(thumbRequestManager: ThumbRequestManager, iWork: IWork, filePathName: String) {
        this.thumbRequestManager = thumbRequestManager
        this.iWork = iWork
        this.filePathName = filePathName
    }

    /**
     * ThumbRequest reads this getter each time instead of keeping a copy, so an apply made after
     * bind changes the options that requests from this builder compare and use.
     */
    val requestOptions: IThumbRequestOptions
        get() {
            if (mRequestOptions == null) {
                mRequestOptions = createRequestOptions()
            }
            return mRequestOptions!!
        }

    private fun createRequestOptions(): ThumbOriginalRequestOptions {
        // Used when no options were applied: a ThumbOriginalRequestOptions built with 256 for both
        // arguments.
        return ThumbOriginalRequestOptions(256, 256)
    }

    fun apply(thumbThumbRequestOptions: IThumbRequestOptions): ThumbRequestBuilder {
        this.mRequestOptions = thumbThumbRequestOptions
        return this
    }

    /**
     * Always builds a new request, but tracks it only when no equivalent earlier request for the
     * same target can serve the callback instead.
     */
    fun bind(view: View, thumbCallback: ThumbCallback) {

        //创建目录
        FileUtils.createDirectoryIfNeeded(File(filePathName).parent)

        val thumbDispatcher = thumbRequestManager.getThumbDispatcher()
        val thumbRequest = createThumbRequest(thumbDispatcher)
        thumbRequest.setThumbCallback(thumbCallback)
        val target = createTarget(view)

        //是否已经请求过
        val preRequest = thumbRequestManager.getPreRequestByTarget(target)
        if (preRequest != null) {
            // When the requests match but the earlier one is still running, it forwards to this
            // thumbCallback. When it is pending or its file is gone, the new request is tracked.
            if (preRequest.isEquivalentTo(thumbRequest)) {
                //如果已请求且文件存在则不进行请求
                if (preRequest.isComplete() && File(preRequest.filPath).exists()) {
                    //防止子线程已执行完成  然后调用cancel导致丢失调用bind时的转调
                    ThumbMainExecutor.getInstance().execute(Runnable {
                        //如果请求相同且数据存在，则转调到当前请求
                        thumbCallback.onCallback(ThumbResponse.Builder(preRequest)
                                .build())
                    })
                }
                else if (preRequest.isRunning()) {
                    // The running request keeps going and only its callback is replaced, so the
                    // earlier caller no longer gets its result and the new thumbRequest is dropped
                    // without being tracked.
                    preRequest.setThumbCallback(thumbCallback)
                } else {
                    // Reached when the equivalent request is pending, as after cancel, or complete
                    // with its file deleted; it is untracked before the new request takes the
                    // target.
                    thumbRequestManager.unTrack(target)
                    thumbRequestManager.track(thumbRequest, target)
                }
            }
//如果请求不相同则先取消之前的任务然后添加当前请求
            else {
                // The work, options or path differ, so the target passes to the new request.
                thumbRequestManager.unTrack(target)
                thumbRequestManager.track(thumbRequest, target)
            }
        } else {
            thumbRequestManager.track(thumbRequest, target)
        }
    }

    private fun createTarget(view: View): Target<View> {
        return ThumbViewTarget(view)
    }

    /**
     * The request keeps this builder and reads iWork, filePathName and requestOptions through it
     * rather than copying them.
     */
    private fun createThumbRequest(thumbDispatcher: ThumbDispatcher): ThumbRequest {
        return ThumbRequest(this, thumbDispatcher)
    }



    /**
     * Acts as its own ThumbCallback: the task it queues reports back to onCallback, which updates
     * the status before passing the response on.
     */
    class ThumbRequest(private val thumbBuilder: ThumbRequestBuilder, private val mDispatcher: ThumbDispatcher) : IThumbRequest, ThumbCallback, Comparable<ThumbRequest> {

        private var mStatus = IThumbRequest.Status.PENDING

        /**
         * Null until begin, and null again after cancel.
         */
        private var mThumbTask: ThumbRequestTask? = null
        private var mThumbCallback: ThumbCallback? = null


        override val thumbRequestOptions: IThumbRequestOptions
            get() = thumbBuilder.requestOptions

        /**
         * Marks RUNNING before queuing, so a bind arriving in the meantime sees isRunning and only
         * swaps the callback.
         */
        override fun begin() {
            mPrefixLog.d("begin")
            mStatus = IThumbRequest.Status.RUNNING
            mThumbTask = ThumbRequestTask(this, this)
            mDispatcher.put(mThumbTask!!)
        }


        /**
         * A completed request keeps COMPLETE so a later bind can reuse its file; otherwise it
         * returns to PENDING, which bind treats as stale and replaces.
         */
        override fun cancel() {
            mPrefixLog.d("cancel")
            if (!isComplete()) {
                mStatus = IThumbRequest.Status.PENDING
            }
            if (mThumbTask != null) {
                mDispatcher.remove(mThumbTask!!)
            }
            mThumbTask = null
        }

        override fun setThumbCallback(callback: ThumbCallback) {
            this.mThumbCallback = callback
        }

        override fun isRunning(): Boolean {
            return mStatus === IThumbRequest.Status.RUNNING
        }

        override fun isComplete(): Boolean {
            return mStatus === IThumbRequest.Status.COMPLETE
        }

        override fun isFailed(): Boolean {
            return false
        }

        override val iWork: IWork
            get() = thumbBuilder.iWork

        override val filPath: String
            get() = thumbBuilder.filePathName

        /**
         * Same checks as isEquivalentTo, except that iWork is compared with its own equals instead
         * of IWorkUtils.equal.
         */
        override fun equals(other: Any?): Boolean {
            if (other is ThumbRequest) {
                if (this.iWork != other.iWork) return false
                return if (other.thumbRequestOptions != thumbRequestOptions) {
                    false
                } else TextUtils.equals(filPath, other.filPath)
            }
            return false
        }

        /**
         * The arguments are swapped, so the ordering is the reverse of iWork's natural order.
         */
        override fun compareTo(other: ThumbRequest): Int {
            return other.iWork.compareTo(this.iWork)
        }

        /**
         * Options are compared with their own equals, so two ThumbVideoFrameRequestOptions with
         * the same export width, height and path count as equivalent.
         */
        override fun isEquivalentTo(other: ThumbRequest): Boolean {
            if (!IWorkUtils.equal(other.iWork, this.iWork)) {
                return false
            }

            return if (other.thumbRequestOptions != thumbRequestOptions) {
                false
            } else TextUtils.equals(filPath, other.filPath)
        }

        /**
         * Sets COMPLETE whatever the response holds and forwards it to the callback set last,
         * which may be one installed by a later bind.
         */
        override fun onCallback(thumbResponse: ThumbResponse) {
            mPrefixLog.d("onCallback")
            mStatus = IThumbRequest.Status.COMPLETE
            if (mThumbCallback != null) {
                mThumbCallback!!.onCallback(thumbResponse)
            }
        }

        companion object {
            /**
             * One logger shared by every ThumbRequest.
             */
            private val mPrefixLog = PrefixLog(true, PrefixLog.PrefixEnum.THUMB, "ThumbRequest")
        }

        override fun toString(): String {
            return "ThumbRequest(thumbBuilder=$thumbBuilder, mDispatcher=$mDispatcher, mStatus=$mStatus, mThumbTask=$mThumbTask, mThumbCallback=$mThumbCallback)"
        }


    }

    override fun toString(): String {
        return "ThumbRequestBuilder(thumbRequestManager=$thumbRequestManager, iWork=$iWork, filePathName='$filePathName', mRequestOptions=$mRequestOptions)"
    }


}
