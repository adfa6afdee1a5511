package com.melsatra.insta360.frameworks.thirdplatform.network.api;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.thirdplatform.network.result.RecordResultData;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Web server calls about posts made on third-party platforms.
 */
public class ThirdPlatformApi {

    public interface ThirdPlatformService {
        @POST("/app/v1/thirdplatform/record")
        Observable<InstaApiResult> record(@Body JSONObject body);
    }

    /**
     * Tells the server about a post made on a platform: body {"platform": name, "data": what the
     * platform answered about the post}.
     */
    public static Observable<RecordResultData> record(String platform, JSONObject data) {
        JSONObject body = new JSONObject();
        body.put("platform", platform);
        body.put("data", data);
        return RxNetworkHelper.pack(ApiFactory.getInstaOpenApi(ThirdPlatformService.class).record(body), RecordResultData.class);
    }
}
