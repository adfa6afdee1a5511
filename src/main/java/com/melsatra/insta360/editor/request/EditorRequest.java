/*
 * Static entry points that build the editor's template and small-program requests through
 * ApiFactory and EditorRequestService. Each method asks ApiFactory for the service and returns the
 * Observable unchanged, so the request is sent only when a caller subscribes and any error arrives
 * through that subscription.
 */
package com.melsatra.insta360.editor.request;

import com.melsatra.insta360.editor.request.model.TemplateCategoryListResult;
import com.melsatra.insta360.editor.request.model.TemplateListInCategoryResult;
import com.melsatra.insta360.editor.tinyprogram.module.api.data.TinyProgramResult;
import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult2;

import io.reactivex.Observable;

public class EditorRequest {

    /**
     * 获取分类列表
     */
    public static Observable<InstaApiResult2<TemplateCategoryListResult>> getCategoryList() {
        return ApiFactory.getInstaOpenApi(EditorRequestService.class)
                .getCategoryList();
    }

    /**
     * 根据分类ID获取模板列表
     */
    public static Observable<InstaApiResult2<TemplateListInCategoryResult>> getTemplateListByCategory(long categoryId, int pageNumber, int pageSize) {
        // This goes to the header-tagged encrypt endpoint, getTemplateListByCategorySecure, not
        // the plain getItems method.
        return ApiFactory.getInstaOpenApi(EditorRequestService.class)
                .getTemplateListByCategorySecure(categoryId, pageNumber, pageSize);
    }

    /**
     * 获取小程序列表
     */
    public static Observable<InstaApiResult2<TinyProgramResult>> getTinyProgramDataList(int pageNumber, int pageSize) {
        return ApiFactory.getInstaOpenApi(EditorRequestService.class)
            .getTinyProgramDataList(pageNumber,pageSize);
    }

}
