/*
 * Drives a template preview screen from two JSON strings: one template and the list it belongs to.
 * loadTemplateData parses both and finds the template's index in the list by id. nextTemplate and
 * preTemplate then move that index and republish the chosen template and its preview video URL
 * through LiveData that a view observes. loadMediaTemplate must run after loadTemplateData,
 * because it reads the currently published template; it resolves that template's file through a
 * download handler and publishes the result, or null.
 */
package com.melsatra.insta360.editor.smart.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.melsatra.insta360.editor.smart.choose.data.MediaTemplateWrapper
import com.melsatra.insta360.editor.smart.module.TemplateData
import com.melsatra.insta360.editor.smart.preview.IPreviewLoadingView
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.model.manager.DownloadManager2
import com.google.common.reflect.TypeToken
import com.google.gson.Gson

import java.lang.ref.WeakReference

class SmartTemplatePreviewPresenter(iPreviewLoadingView: IPreviewLoadingView) {

    private val mPrefixLog = PrefixLog(true, PrefixLog.PrefixEnum.PROJECT, "SmartTemplateListPresenter")

    /**
     * Held weakly so the presenter does not keep the view alive; if the view has been collected,
     * the hide call in the completion callback is skipped.
     */
    private val mLoadingViewReference: WeakReference<IPreviewLoadingView> = WeakReference(iPreviewLoadingView)
    private var mHandler: IMediaTemplateDownloadHandler? = null

    private val mTemplatePreviewFileLiveData = MutableLiveData<String?>()
    private val mTemplateDataLiveData = MutableLiveData<TemplateData>()
    private val mMediaTemplateLiveData = MutableLiveData<MediaTemplateWrapper?>()
    /**
     * -1 means there is no download for stopDownLoad to stop.
     */
    private var mCurrentTemplateVideoDownLoadId: Int = -1

    private var mTemplateDataList = arrayListOf<TemplateData>()
    /**
     * Index of the shown template in mTemplateDataList, or -1 when its id was not found, which
     * blocks all navigation.
     */
    private var mCurrentTemplatePosition = -1

    fun loadTemplateData(templateData: String, templateDataList: String) {
        val gson = Gson()
        val templateData = gson.fromJson(templateData, TemplateData::class.java)
        // A JSON null list falls back to an empty list, so the id search below then yields -1.
        this.mTemplateDataList = gson.fromJson<ArrayList<TemplateData?>>(templateDataList, object : TypeToken<List<TemplateData?>?>() {}.type) as ArrayList<TemplateData>? ?: arrayListOf<TemplateData>()
        mCurrentTemplatePosition = getTemplatePosition(templateData)
        mTemplateDataLiveData.value = templateData
        mTemplatePreviewFileLiveData.value = templateData.previewVideoUrl

    }

    /**
     * Linear search that returns the first index with a matching id; for example, ids [a, b, c]
     * with template b gives 1.
     */
    private fun getTemplatePosition(templateData: TemplateData): Int {
        for (i in 0 until mTemplateDataList.size) {
            if (mTemplateDataList[i].id == templateData.id) {
                return i
            }
        }
        return POSITION_TEMPLAtE_INVALIDE
    }

    fun nextTemplate() {
        if (mCurrentTemplatePosition == -1 || mCurrentTemplatePosition >= mTemplateDataList.size) {
            return
        }
        // At the last index there is nothing to move to: with 3 items at position 2, 3 >= 3
        // returns without publishing anything.
        if (mCurrentTemplatePosition + 1 >= mTemplateDataList.size) {
            return
        }
        val templateData = mTemplateDataList[mCurrentTemplatePosition + 1]
        mCurrentTemplatePosition += 1
        mTemplateDataLiveData.value = templateData
        mTemplatePreviewFileLiveData.value = templateData.previewVideoUrl
    }

    fun preTemplate() {
        if (mCurrentTemplatePosition == -1 || mCurrentTemplatePosition >= mTemplateDataList.size) {
            return
        }
        if (mCurrentTemplatePosition - 1 < 0) {
            return
        }
        val templateData = mTemplateDataList[mCurrentTemplatePosition - 1]
        mCurrentTemplatePosition -= 1
        mTemplateDataLiveData.value = templateData
        mTemplatePreviewFileLiveData.value = templateData.previewVideoUrl
    }

    fun hasNextTemplateData(): Boolean {
        if (mCurrentTemplatePosition == -1) {
            return false
        }
        // True while a later index exists; with 3 items, positions 0 and 1 pass and position 2
        // fails.
        return mCurrentTemplatePosition < mTemplateDataList.size - 1
    }

    fun hasPreTemplateData(): Boolean {
        if (mCurrentTemplatePosition == -1) {
            return false
        }
        return mCurrentTemplatePosition > 0
    }


    fun getTemplateDataLiveData(): LiveData<TemplateData> {
        return mTemplateDataLiveData
    }

    fun getMediaTemplateLiveData(): LiveData<MediaTemplateWrapper?> {
        return mMediaTemplateLiveData
    }

    fun getTemplatePreviewFileLiveData(): LiveData<String?> {
        return mTemplatePreviewFileLiveData
    }

    fun getTemplateDemoFile(): String? {
        return mTemplatePreviewFileLiveData.value
    }

    fun stopDownLoad() {
        if (mCurrentTemplateVideoDownLoadId != -1) {
            DownloadManager2.getInstance().stopDownload(mCurrentTemplateVideoDownLoadId)
        }
    }

    fun loadMediaTemplate() {
        // Uses whatever template is currently published, so the result follows the latest next or
        // previous step.
        val templateData = mTemplateDataLiveData.value
        val templateFile = mTemplateDataLiveData.value?.templateFileUrl
        if (templateData == null || templateFile == null) {
            mMediaTemplateLiveData.setValue(null)
            return
        }
        // The music handler is wrapped in the media template handler, and that handler is kept in
        // mHandler after this call returns.
        val musicItemDataHandler: MusicItemDataHandler = MusicItemDataHandler(MusicDownloadHandler())
        mHandler = MediaTemplateDownloadHandler(musicItemDataHandler)
        mHandler!!.handle(templateData, null, object : IMediaTemplateDownloadHandler.HandleCompleteCallback {
            override fun onComplete(mediaTemplateWrapper: MediaTemplateWrapper) {
                mLoadingViewReference.get()?.hideLoadingView()
                mPrefixLog.d("onComplete mediaTemplateWrapper:$mediaTemplateWrapper")
                mMediaTemplateLiveData.value = mediaTemplateWrapper
            }
        })
    }

    companion object {
        private const val POSITION_TEMPLAtE_INVALIDE = -1
    }


}
