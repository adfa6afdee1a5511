package com.melsatra.insta360.frameworks.model.network;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Turns a web request into its result: the request runs on the io scheduler, a body with a code
 * other than 0 becomes an InstaApiError, and the data is handed on.
 */
public class RxNetworkHelper {

    /**
     * The data object is read into a new instance of resultClass, made with its (JSONObject)
     * constructor.
     */
    public static <T extends BaseApiResultData> Observable<T> pack(Observable<InstaApiResult> request, Class<T> resultClass) {
        return request.subscribeOn(Schedulers.io()).map(result -> {
            if (result.code != 0) {
                throw new InstaApiError(result.code, result.message, result.data);
            }
            JSONObject data = result.data != null ? result.data : new JSONObject();
            return resultClass.getConstructor(JSONObject.class).newInstance(data);
        });
    }

    /**
     * A body without data completes with no item, since RxJava carries no null; InstaApiSubscriber2
     * reports that as a null result.
     */
    public static <T> Observable<T> pack2(Observable<InstaApiResult2<T>> request) {
        return request.subscribeOn(Schedulers.io()).flatMap(result -> {
            if (result.code != 0) {
                throw new InstaApiError(result.code, result.message, null);
            }
            return result.data != null ? Observable.just(result.data) : Observable.<T>empty();
        }).observeOn(AndroidSchedulers.mainThread()); // its callers touch views (tutorial, editor lists)
    }
}
