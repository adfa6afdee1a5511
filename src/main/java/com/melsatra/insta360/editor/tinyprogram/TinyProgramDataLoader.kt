/*
 * Shows cached tiny-program entries at once, then pages the list from the network and reports the
 * merged, sorted result through the callback. Each listed item with a template URL triggers a
 * second request for its template file, and a failed template drops only that item. The page
 * index, known page count, accumulated list and loading flag are shared by the public calls and
 * the Rx pipeline, and mIsLoading keeps one network load in flight. A return code of 0 means
 * success, and on failure the list still holds what was gathered before.
 */
package com.melsatra.insta360.editor.tinyprogram

import com.melsatra.insta360.editor.request.EditorRequest
import com.melsatra.insta360.editor.single.utils.EditorAppConstants
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramData
import com.melsatra.insta360.editor.tinyprogram.module.api.TinyProgramServer
import com.melsatra.insta360.editor.tinyprogram.module.api.data.TinyProgramObject
import com.melsatra.insta360.editor.tinyprogram.module.db.TinyProgramDBRepository
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory
import com.melsatra.insta360.frameworks.model.network.InstaApiError
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper
import android.net.Uri
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit2.converter.gson.GsonConverterFactory

class TinyProgramDataLoader(
    private val callback: (returnCode: Int, dataList: List<TinyProgramData>) -> Unit
) {

    /**
     * Accumulates entries across pages; every callback receives a copy, so receivers cannot change
     * this list.
     */
    private var mDataList = ArrayList<TinyProgramData>()
    /**
     * Total page count reported by the server; -1 means not yet known, which hasNext treats as
     * more to load.
     */
    private var mMaxPage = -1
    private var mCurrentPageIndex = 0
    /**
     * Set when a request starts and cleared in onComplete or onError; while true, refresh and
     * load-more calls return without effect.
     */
    private var mIsLoading = false

    companion object {
        private val sLogger = Logger.getLogger(TinyProgramDataLoader::class.java)

        private const val PAGE_SIZE = 10
    }

    /**
     * Emits the database copy first so the list is not empty while waiting, then requests page 1,
     * whose response clears that copy before network entries are added.
     */
    fun loadTinyProgramDataList() {
        mDataList = ArrayList(TinyProgramDBRepository.loadTinyProgramData())
        callback(0, ArrayList(mDataList))
        mCurrentPageIndex = 1
        loadFromNet()
    }

    fun refreshData() {
        if (mIsLoading) {
            return
        }
        // Resetting to page 1 makes the response clear the list, so a refresh replaces entries
        // instead of appending.
        mCurrentPageIndex = 1
        mMaxPage = -1
        loadFromNet()
    }

    fun loadMoreData() {
        if (mIsLoading) {
            return
        }
        // With no further pages the current list is sent again, so a caller waiting on load-more
        // still gets a reply.
        if (!hasNext()) {
            callback(0, ArrayList(mDataList))
            return
        }
        // If the page count is still unknown the first page is fetched again; otherwise the next
        // one, e.g. after page 2 of 3 this requests page 3.
        if (mMaxPage == -1) {
            mCurrentPageIndex = 1
        } else {
            mCurrentPageIndex++
        }
        loadFromNet()
    }

    /**
     * True while the page count is unknown or pages remain: with mMaxPage 3, index 2 gives true
     * and index 3 gives false.
     */
    fun hasNext(): Boolean {
        return mMaxPage == -1 || mCurrentPageIndex < mMaxPage
    }

    private fun loadFromNet() {
        if (mIsLoading) {
            return
        }
        mIsLoading = true
        RxNetworkHelper.pack2(EditorRequest.getTinyProgramDataList(mCurrentPageIndex, PAGE_SIZE))
            .observeOn(Schedulers.io())
            .doOnNext {
                // The server's page number and total overwrite the local values, so later paging
                // follows the response.
                mMaxPage = it.total_page
                mCurrentPageIndex = it.page_number
                // refresh
                if (mCurrentPageIndex == 1) {
                    mDataList.clear()
                }
            }
            .flatMap {
                val list = arrayListOf<Observable<TinyProgramData>>()
                val objectList = arrayListOf<TinyProgramObject>()
                // Entries without a template URL are skipped, since the template request needs it.
                for (item in it.list) {
                    if (item.templateFileUrl == null) {
                        continue
                    }
                    objectList.add(item)
                }
                for (item in objectList) {
                    val uri = Uri.parse(item.templateFileUrl)
                    val host = uri.host
                    // A client is built for each item from the host of its template URL, and
                    // getTemplate receives the full URL.
                    val api = FrameworksRetrofitFactory.build(
                        FrameworksRetrofitFactory.getInstaApiClient(host),
                        "https://openapi.example/",
                        GsonConverterFactory.create()
                    ).create(TinyProgramServer::class.java)
                    list.add(
                        api.getTemplate(item.templateFileUrl!!).map {
                            val data = TinyProgramData()
                            data.id = item.id
                            data.orderIndex = item.orderIndex
                            data.title = item.name
                            data.description = item.description
                            data.coverPath = item.cover
                            data.previewVideoPath = item.previewVideoUrl
                            data.demoVideoPath = item.demoVideoUrl
                            data.demoWebpPath = item.demoWebpUrl
                            data.templateVersion = it.version
                            // Without a bgm block the entry gets music ID -1, ratio 0 and start
                            // time 0.
                            data.templateBgmMusicID = it.bgm?.musicID ?: -1
                            data.templateBgmRatio = it.bgm?.ratio ?: 0f
                            data.templateBgmStartTimeInMs = it.bgm?.startTimeInMS ?: 0L
                            data.templateType = it.templateType

                            data
                        }.onErrorResumeNext(Function<Throwable, ObservableSource<out TinyProgramData>> {
                            sLogger.fe("load templateFile error, id: ${item.id}, error: $it")
                            Observable.empty()
                        })
                    )
                }
                // Merged templates arrive in completion order, not server order, which is why
                // onComplete sorts by orderIndex; an empty list completes at once.
                Observable.merge(list)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<TinyProgramData> {

                override fun onNext(result: TinyProgramData) {
                    sLogger.fd("onNext, id: ${result.id}")
                    mDataList.add(result)
                }

                override fun onComplete() {
                    sLogger.fd("onCompleted")
                    mIsLoading = false
                    if (mDataList.size > 1) {
                        mDataList.sortBy { data -> data.orderIndex }
                    }
                    callback(0, ArrayList(mDataList))
                    // The stored list is what loadTinyProgramDataList shows first on the next
                    // call.
                    TinyProgramDBRepository.saveTinyProgramData(mDataList)
                }

                override fun onError(e: Throwable) {
                    sLogger.fe(e.toString())
                    mIsLoading = false
                    // Stepping back lets the next loadMoreData ask for the same page again: a
                    // failed page 3 returns the index to 2, and the retry requests 3.
                    if (mCurrentPageIndex > 1) {
                        mCurrentPageIndex--
                    }
                    // The API error code is used when present, then the HTTP status of a Retrofit
                    // error, and the generic load error otherwise.
                    when (e) {
                        is InstaApiError -> {
                            callback(e.errorCode, ArrayList(mDataList))
                        }
                        is RetrofitError -> {
                            val response: Response? = e.response
                            callback(response?.status ?: EditorAppConstants.ErrorCode.TINY_PROGRAM_LOAD_NET_DATA_ERROR, ArrayList(mDataList))
                        }
                        else -> callback(EditorAppConstants.ErrorCode.TINY_PROGRAM_LOAD_NET_DATA_ERROR, ArrayList(mDataList))
                    }
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }

}
