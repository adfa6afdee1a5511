/*
 * Holds one banner entry from JSON: a cover, two title fields, an id and a detail object whose
 * class is chosen by the banner type. getApiBanner reads type first and sends the "detail" object
 * to the ApiBrowserOpen, ApiPost, ApiAccount, ApiWebview or ApiTag parser. Callers must check type
 * before casting detail.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.log.Logger;

public class ApiBanner {

    private static final Logger sLogger = Logger.getLogger(ApiBanner.class);

    public String type;
    public String cover;
    public String title_cn;
    public String title_en;
    public int id;
    public Object detail; //根据不同类型使用不同数据结构

    public static ApiBanner getApiBanner(JSONObject data) {
        if (data != null) {

            ApiBanner apiBanner = new ApiBanner();

            if (data.containsKey("type")) {
                apiBanner.type = data.getString("type");

                // detail is parsed only inside the type check, so a response with detail but no
                // type leaves detail null.
                if (data.containsKey("detail")) {
                    JSONObject jsonObject = data.getJSONObject("detail");
                    // browser_open and webview pass the whole detail object, while share_post,
                    // account and share_tag unwrap a nested key ("share_post", "account" and
                    // "tag"). For example, type "account" reads detail.account. signin and any
                    // type not listed leave detail null.
                    switch (apiBanner.type) {
                        case "browser_open":
                            apiBanner.detail = ApiBrowserOpen.getApiBrowserOpen(jsonObject);
                            break;
                        case "share_post":
                            apiBanner.detail = ApiPost.getApiPost(jsonObject.getJSONObject("share_post"));
                            break;
                        case "account":
                            apiBanner.detail = ApiAccount.getApiAccount(jsonObject.getJSONObject("account"));
                            break;
                        case "webview":
                            apiBanner.detail = ApiWebview.getApiWebview(jsonObject);
                            break;
                        case "share_tag":
                            apiBanner.detail = ApiTag.getApiTag(jsonObject.getJSONObject("tag"));
                            break;
                        case "signin":
                            break;
                    }
                }
            }

            // These keys are read regardless of type, so a banner with an unknown type still gets
            // its id, cover and titles.
            if (data.containsKey("id")) {
                apiBanner.id = data.getInteger("id");
            }
            if (data.containsKey("cover")) {
                apiBanner.cover = data.getString("cover");
            }
            if (data.containsKey("title_cn")) {
                apiBanner.title_cn = data.getString("title_cn");
            }
            if (data.containsKey("title_en")) {
                apiBanner.title_en = data.getString("title_en");
            }
            return apiBanner;
        }
        return null;

    }

    @Override
    public String toString() {
        return "ApiBanner{" +
                "detail=" + detail +
                ", type='" + type + '\'' +
                ", cover='" + cover + '\'' +
                ", title_cn='" + title_cn + '\'' +
                ", title_en='" + title_en + '\'' +
                '}';
    }
}
