/*
 * Runs face detection on the thread of the given Looper. detectFace wraps each request in a
 * FaceData message, and handleMessage passes it to handleFaceInner on that thread. The detector is
 * created and its model loaded on the first request, then reused by later ones. Each request
 * installs a new callback that sends the result to that request's listener. finish queues a
 * release message, so detections already queued run first; the release then frees the detector and
 * stops the looper.
 */
package com.melsatra.insta360.editor.smart.choose.ai.identify

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.melsatra.insta360.editor.utils.ModelLoader
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.log.Logger
import com.cyvenor.sdk.FaceDetect
import com.cyvenor.sdk.FaceResult

class FaceDetectHandler(looper: Looper?) :
    Handler(looper) {

    companion object {
        const val MESSAGE_FACE = 100
        const val MESSAGE_FACE_RELEASE = 101
    }

    private val logger = Logger.getLogger("FaceDetectHandler")

    /**
     * Set and cleared by handleMessage on the handler's thread. It is null until the first
     * detection and again after release.
     */
    var faceApp: FaceDetect? = null


    fun detectFace(
        path: String,
        time: Long,
        width: Int,
        height: Int,
        listener: IHandleFinishListener?
    ) {
        val msg = obtainMessage()
        msg?.what = MESSAGE_FACE
        // The listener may be null; detection still runs, but nothing is reported for that
        // request.
        msg?.obj = FaceData(path, time, width, height, listener)
        sendMessage(msg)
    }

    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        when (msg?.what) {
            MESSAGE_FACE -> {
                logger.i("MESSAGE_FACE ${Thread.currentThread().name}")
                val faceData = msg.obj as FaceData
                handleFaceInner(faceData)
            }
            MESSAGE_FACE_RELEASE -> {
                logger.i("MESSAGE_FACE_RELEASE ${Thread.currentThread().name}")
                faceApp?.apply {
                    setIFaceDetectCallback(null)
                    releaseFace()
                }
                faceApp = null
                // quitSafely lets messages that are already due run before the loop stops. After
                // that, sendMessage no longer delivers messages, so later detectFace calls are
                // dropped.
                looper.quitSafely()
                logger.i("MESSAGE_FACE_RELEASE SUCCESS ${Thread.currentThread().name}")
            }
        }
    }

    private fun handleFaceInner(faceData: FaceData) {
        if (faceApp == null) {
            faceApp = FaceDetect(FrameworksApplication.getInstance())
            ModelLoader.loadFaceDetect(faceApp!!)
        }
        faceApp?.apply {
            // Each request replaces the previous callback, so results are sent to this request's
            // listener only.
            setIFaceDetectCallback(object : FaceDetect.IFaceDetectCallback {
                override fun onDetectFail(timestamp: Long) {
                    faceData.listener?.onComplete(null, timestamp)
                    // Clearing the listener means each FaceData reports through these callbacks at
                    // most once.
                    faceData.listener = null
                }

                override fun onDetectSuccess(results: MutableList<FaceResult>?, timestamp: Long) {
                    faceData.listener?.onComplete(results, timestamp)
                    faceData.listener = null
                }
            })
            detectFace(
                faceData.path,
                faceData.time,
                faceData.width,
                faceData.height
            )
            faceData.listener?.onComplete(null, faceData.time)
        }
    }

    fun finish() {
        val msg = obtainMessage()
        msg.what = MESSAGE_FACE_RELEASE
        sendMessage(msg)
    }

    interface IHandleFinishListener {
        fun onComplete(data: List<FaceResult>?, timestamp: Long)
    }

    data class FaceData(
        val path: String,
        val time: Long,
        val width: Int,
        val height: Int,
        var listener: IHandleFinishListener?
    )


}
