/*
 * Pages through the templates of one category and publishes the growing list through LiveData.
 * loadTemplateListByCategory first publishes what the local database holds for the category, then
 * requests the current page, which is the first page initially. refreshData restarts at the first
 * page and loadMore moves on one page. On the first page a network result replaces both the
 * published list and the cached rows; on later pages it is appended. Every request and database
 * call uses the stored category id, which is 0 until setCategoryId is called. On error the page
 * counter is stepped back and the previous list is republished with the error code.
 */
package com.melsatra.insta360.editor.smart.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melsatra.insta360.editor.request.EditorRequest
import com.melsatra.insta360.editor.request.model.TemplateListInCategoryResult
import com.melsatra.insta360.editor.smart.module.TemplateData
import com.melsatra.insta360.editor.smart.module.TemplateDataListWrapper
import com.melsatra.insta360.editor.smart.module.api.NetTemplateConverter
import com.melsatra.insta360.editor.smart.module.db.DbTemplateRepository
import com.melsatra.insta360.frameworks.model.network.InstaApiError
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber2
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper

class SmartTemplateListItemPresenter {


    private var mCategoryId: Long = 0
    /**
     * Set when a request starts and cleared in both the success and error paths. It is only
     * reported through isLoading, and nothing here refuses a new request while it is true.
     */
    private var mIsLoading = false


    private val mTemplateListByCategory = MutableLiveData<TemplateDataListWrapper>()

    //页码号从1开始
    private var mCurrentPageNumber: Int = PAGE_NUMBER_START
    /**
     * Starts true and is recomputed only when a response includes a total page count.
     */
    private var mHasMore = true

    fun setCategoryId(categoryId: Long) {
        mCategoryId = categoryId
    }

    fun isLoading(): Boolean {
        return mIsLoading
    }

    fun refreshData() {
        mCurrentPageNumber = PAGE_NUMBER_START
        loadTemplateDataListFromNet()
    }

    fun loadMore() {
        // The counter is advanced before the request so that the request asks for the next page.
        // onError steps it back if the request fails, e.g. 3 goes to 4 and back to 3.
        mCurrentPageNumber++
        loadTemplateDataListFromNet()
    }

    fun hasMore() = mHasMore

    fun getTemplateListLiveData(): LiveData<TemplateDataListWrapper> {
        return mTemplateListByCategory
    }


    fun loadTemplateListByCategory() {

        DbTemplateRepository.getInstance()
            .loadTemplateDataList(
                mCategoryId,
                object :
                    DbTemplateRepository.TemplateOperationListener<List<TemplateData>> {
                    override fun onFinish(t: List<TemplateData>) {
                        mTemplateListByCategory.value = TemplateDataListWrapper(0, false, t)
                        loadTemplateDataListFromNet()
                    }

                })

    }


    fun loadTemplateDataListFromNet() {

        // Requests are not deduplicated, so overlapping calls each update the shared page counter
        // and list when they finish.
        mIsLoading = true
        val observable =
            EditorRequest.getTemplateListByCategory(
                mCategoryId,
                mCurrentPageNumber,
                PAGE_SIZE
            )
        RxNetworkHelper.pack2(observable).subscribe(object :
            InstaApiSubscriber2<TemplateListInCategoryResult?>() {
            override fun onApiSuccess(t: TemplateListInCategoryResult?) {
                mIsLoading = false

                val list = t?.list

                // The server's page number overwrites the local counter and is then compared with
                // total_page: page 2 of 3 leaves more to load, page 3 of 3 does not.
                t?.page_number?.let {
                    mCurrentPageNumber = it
                }
                t?.total_page?.let {
                    mHasMore = mCurrentPageNumber < it
                }

                val tempList = mutableListOf<TemplateData>()
                list?.forEach {
                    tempList.add(NetTemplateConverter.convert(it))
                }
                // Page one is saved with the flag true and later pages with false. Only page one
                // replaces the published list; later pages are added to it.
                if (mCurrentPageNumber == PAGE_NUMBER_START) {
                    DbTemplateRepository.getInstance()
                        .saveTemplateDataList(tempList, mCategoryId, true)
                    mTemplateListByCategory.value =
                        TemplateDataListWrapper(
                            0,
                            !hasMore(),
                            tempList
                        )
                } else {
                    DbTemplateRepository.getInstance()
                        .saveTemplateDataList(tempList, mCategoryId, false)
                    // Building on the published value means the list keeps growing across pages
                    // until a page-one response replaces it.
                    val result = mutableListOf<TemplateData>()
                    result.addAll(
                        mTemplateListByCategory.value?.templateDataList
                            ?: mutableListOf()
                    )
                    result.addAll(tempList)
                    mTemplateListByCategory.value = TemplateDataListWrapper(
                        0,
                        !hasMore(),
                        result
                    )
                }
            }

            override fun onApiError(instaApiError: InstaApiError?) {
                onError(instaApiError?.errorCode ?: -1)

            }

            override fun onPlainError(throwable: Throwable?) {
                onError(-1)
            }

            private fun onError(errorCode: Int) {
                mIsLoading = false
                // Undoes the increment from loadMore so a retry asks for the same page; a failed
                // refresh stays at the first page.
                if (mCurrentPageNumber > PAGE_NUMBER_START) {
                    mCurrentPageNumber--
                }

                // Observers keep the list they already have and can tell this is a failure from
                // the error code, which replaces the 0 used on success.
                mTemplateListByCategory.value = TemplateDataListWrapper(
                    errorCode,
                    !hasMore(),
                    mTemplateListByCategory.value?.templateDataList
                        ?: mutableListOf()
                )
            }
        })
    }

    companion object {

        /**
         * Number of templates requested per page with every request.
         */
        private const val PAGE_SIZE = 10

        private const val PAGE_NUMBER_START = 1

    }

}
