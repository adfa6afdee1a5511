/*
 * Loads the template categories, showing the cached ones first and then the server's.
 * loadTemplateCategoryList publishes what the local database returns with status 0, then asks the
 * network for the categories. A successful response is converted, saved back to the database and
 * published, replacing the cached list. Errors republish the current list with the error code, so
 * observers keep what they had.
 */
package com.melsatra.insta360.editor.smart.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melsatra.insta360.editor.request.EditorRequest
import com.melsatra.insta360.editor.request.model.TemplateCategoryListResult
import com.melsatra.insta360.editor.smart.module.TemplateCategoryData
import com.melsatra.insta360.editor.smart.module.TemplateCategoryListWrapper
import com.melsatra.insta360.editor.smart.module.api.NetTemplateCategoryConverter
import com.melsatra.insta360.editor.smart.module.db.DbTemplateRepository
import com.melsatra.insta360.frameworks.model.network.InstaApiError
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber2
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper

class SmartTemplateListPresenter {


    private val mTemplateCategoryWrapperLiveData = MutableLiveData<TemplateCategoryListWrapper>()

    fun getTemplateCategoryWrapperLiveData(): LiveData<TemplateCategoryListWrapper> {
        return mTemplateCategoryWrapperLiveData
    }

    fun loadTemplateCategoryList() {


        // The network request starts only inside the database callback, so the cached list is
        // always published before the network result can arrive.
        DbTemplateRepository.getInstance().loadTemplateCategory(object :
            DbTemplateRepository.TemplateOperationListener<List<TemplateCategoryData>> {
            override fun onFinish(t: List<TemplateCategoryData>) {
                mTemplateCategoryWrapperLiveData.value =
                    TemplateCategoryListWrapper(0, t)
                loadFromNet()
            }

        })
    }

    private fun loadFromNet() {
        val observable = EditorRequest.getCategoryList()
        RxNetworkHelper.pack2(observable).subscribe(object :
            InstaApiSubscriber2<TemplateCategoryListResult?>() {
            override fun onApiSuccess(t: TemplateCategoryListResult?) {

                val categories = t?.categories

                // A null or empty category list from the server still produces an empty list,
                // which overwrites both the cache and the published value.
                val list = mutableListOf<TemplateCategoryData>()
                categories?.forEach {
                    list.add(NetTemplateCategoryConverter.convert(it))
                }

                DbTemplateRepository.getInstance().saveTemplateCategory(list)

                mTemplateCategoryWrapperLiveData.value =
                    TemplateCategoryListWrapper(0, list)

            }

            override fun onApiError(instaApiError: InstaApiError?) {

                onError(instaApiError?.errorCode ?: -1)
            }

            override fun onPlainError(throwable: Throwable?) {
                onError(-1)
            }

            // Keeps the currently published categories and changes only the status code. -1 is
            // used when no API error code is available, and an empty list when nothing has been
            // published yet.
            private fun onError(errorCode: Int) {

                mTemplateCategoryWrapperLiveData.value = TemplateCategoryListWrapper(
                    errorCode,
                    mTemplateCategoryWrapperLiveData.value?.templateCategoryList ?: mutableListOf()
                )
            }

        })
    }

}
