/*
 * Retrofit interface describing the editor's GET endpoints for template categories, templates
 * within one category and the small-program list. Each method returns an RxJava Observable of
 * InstaApiResult2, and the page_number and page_size query parameters carry paging.
 */
package com.melsatra.insta360.editor.request;

import com.melsatra.insta360.editor.request.model.TemplateCategoryListResult;
import com.melsatra.insta360.editor.request.model.TemplateListInCategoryResult;
import com.melsatra.insta360.editor.tinyprogram.module.api.data.TinyProgramResult;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult2;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * The secure variant adds a fixed header and uses a path with no leading slash, so Retrofit
 * resolves it against the base URL's path rather than the host root; the small-program method
 * fixes category_id inside its path and adds only the paging query parameters.
 */
public interface EditorRequestService {

    /**
     * 获取所有分类
     */
    @GET("/app/project/template/listCategories")
    Observable<InstaApiResult2<TemplateCategoryListResult>> getCategoryList();

    /**
     * 根据分类ID获取模板列表
     */
    @GET("/app/project/template/getItems")
    Observable<InstaApiResult2<TemplateListInCategoryResult>> getTemplateListByCategory(@Query("category_id") long categoryId,
                                                                                        @Query("page_number") int pageNumber,
                                                                                        @Query("page_size") int pageSize);

    /**
     * 根据分类ID获取模板列表（支持加密）
     */
    @Headers("HAS-X-KEY: true")
    @GET("app/encrypt/project/template/getItems")
    Observable<InstaApiResult2<TemplateListInCategoryResult>> getTemplateListByCategorySecure(@Query("category_id") long categoryId,
                                                                                               @Query("page_number") int pageNumber,
                                                                                               @Query("page_size") int pageSize);

    /**
     * 小程序分类接口
     */
    @GET("/app/project/template/getItems?category_id=47")
    Observable<InstaApiResult2<TinyProgramResult>> getTinyProgramDataList(@Query("page_number") int page, @Query("page_size") int size);
}
