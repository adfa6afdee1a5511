/*
 * Maps one post object from a share-service JSON response onto public fields, including the nested
 * account, thumbnail, works, comments, location, campaign tag and cover data, each parsed by its
 * own getter. getApiPost is the entry point: it creates an empty instance and copies each known
 * key only when that key is present, so absent keys keep Java defaults (0, false or null).
 * toString lists most fields for logging.
 */
package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.account.model.ApiAccount;

import java.util.ArrayList;
import java.util.List;

public class ApiPost {

    /**
     * Primitive counters and flags cannot tell a missing key from a real zero or false; both read
     * as the default.
     */
    public int sort_factor;
    public boolean self_share;
    public boolean recommend;
    public String url;
    public String title;
    public String platform;
    public String title_en;
    public String bgm;
    public String id;
    public String share_source;
    public String client_ip;
    public String type;
    public String work_type;
    public String location_flag;
    public String cover;
    /**
     * Filled from the response key "app_cover_shape", not "cover_shape".
     */
    public String cover_shape;

    public ApiAccount account;
    public ApiThumb thumb;
    public int photo_count;
    /**
     * works and comments are null when their key is absent and an empty list when the array is
     * empty.
     */
    public List<ApiWork> works;
    public List<ApiComment> comments;
    public String share_source_icon;
    public ApiCoverData cover_data;
    public boolean popular_flag;

    public int post_type;
    public long visit_count;
    /**
     * create_time is copied as the raw long from the response; no unit conversion happens here.
     */
    public long create_time;
    public long like_count;
    public long comment_count;

    public boolean delete;
    public boolean using_default_title;
    /**
     * Read from the JSON key "public", since public is a Java keyword.
     */
    public boolean isPublic;
    public boolean like;

    /**
     * apiCampaignTag and apiLocation are filled from the keys "campaign_tag" and "location".
     */
    public ApiCampaignTag apiCampaignTag;
    public ApiLocation apiLocation;

    /**
     * Returns null for a null object. Primitive fields unbox the getter's boxed result, so a key
     * present with a JSON null value throws NullPointerException instead of leaving the default;
     * string fields simply take null.
     */
    public static ApiPost getApiPost(JSONObject obj) {
        if (obj != null) {
            ApiPost apiPost = new ApiPost();

            // Each block is independent of the others, so a new field only needs its own
            // containsKey check here and, if wanted, an entry in toString.
            if (obj.containsKey("sort_factor")) {
                apiPost.sort_factor = obj.getInteger("sort_factor");
            }

            if (obj.containsKey("self_share")) {
                apiPost.self_share = obj.getBoolean("self_share");
            }

            if (obj.containsKey("recommend")) {
                apiPost.recommend = obj.getBoolean("recommend");
            }

            if (obj.containsKey("url")) {
                apiPost.url = obj.getString("url");
            }

            if (obj.containsKey("like_count")) {
                apiPost.like_count = obj.getLong("like_count");
            }

            if (obj.containsKey("comment_count")) {
                apiPost.comment_count = obj.getLong("comment_count");
            }

            if (obj.containsKey("post_type")) {
                apiPost.post_type = obj.getInteger("post_type");
            }

            if (obj.containsKey("platform")) {
                apiPost.platform = obj.getString("platform");
            }

            if (obj.containsKey("title_en")) {
                apiPost.title_en = obj.getString("title_en");
            }

            if (obj.containsKey("public")) {
                apiPost.isPublic = obj.getBoolean("public");
            }

            if (obj.containsKey("thumb")) {
                apiPost.thumb = ApiThumb.getApiThumb(obj.getJSONObject("thumb"));
            }

            if (obj.containsKey("like")) {
                apiPost.like = obj.getBoolean("like");
            }

            if (obj.containsKey("title")) {
                apiPost.title = obj.getString("title");
            }

            if (obj.containsKey("photo_count")) {
                apiPost.photo_count = obj.getInteger("photo_count");
            }

            // Each element is parsed by ApiComment.getApiComment in array order. A two-element
            // "comments" array yields a list of size 2 whatever each element parses to, because
            // every result is added.
            if (obj.containsKey("comments")) {
                JSONArray jsonArray = obj.getJSONArray("comments");
                apiPost.comments = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    ApiComment apiComment = ApiComment.getApiComment(jsonArray.getJSONObject(i));
                    apiPost.comments.add(apiComment);
                }
            }

            if (obj.containsKey("bgm")) {
                apiPost.bgm = obj.getString("bgm");
            }

            if (obj.containsKey("visit_count")) {
                apiPost.visit_count = obj.getLong("visit_count");
            }

            if (obj.containsKey("id")) {
                apiPost.id = obj.getString("id");
            }

            if (obj.containsKey("delete")) {
                apiPost.delete = obj.getBoolean("delete");
            }

            if (obj.containsKey("share_source")) {
                apiPost.share_source = obj.getString("share_source");
            }

            if (obj.containsKey("client_ip")) {
                apiPost.client_ip = obj.getString("client_ip");
            }

            if (obj.containsKey("type")) {
                apiPost.type = obj.getString("type");
            }

            if (obj.containsKey("create_time")) {
                apiPost.create_time = obj.getLong("create_time");
            }

            if (obj.containsKey("account")) {
                apiPost.account = ApiAccount.getApiAccount(obj.getJSONObject("account"));
            }

            if (obj.containsKey("work_type")) {
                apiPost.work_type = obj.getString("work_type");
            }

            // Works are parsed the same way as comments, one ApiWork per array element, keeping
            // the server's order.
            if (obj.containsKey("works")) {
                apiPost.works = new ArrayList<>();
                JSONArray worksArray = obj.getJSONArray("works");
                for (int j = 0; j < worksArray.size(); j++) {
                    ApiWork apiWork = ApiWork.getApiWork(worksArray.getJSONObject(j));
                    apiPost.works.add(apiWork);
                }
            }

            if (obj.containsKey("cover")) {
                apiPost.cover = obj.getString("cover");
            }

            if (obj.containsKey("app_cover_shape")) {
                apiPost.cover_shape = obj.getString("app_cover_shape");
            }

            if (obj.containsKey("using_default_title")) {
                apiPost.using_default_title = obj.getBoolean("using_default_title");
            }

            // Location arrives as a nested object under "location" and is stored in apiLocation.
            // location_flag below is a separate plain string.
            if (obj.containsKey("location")) {
                apiPost.apiLocation = ApiLocation.getApiLocation(obj.getJSONObject("location"));
            }

            if (obj.containsKey("location_flag")) {
                apiPost.location_flag = obj.getString("location_flag");
            }

            if (obj.containsKey("campaign_tag")) {
                apiPost.apiCampaignTag = ApiCampaignTag.getApiCampaignTag(obj.getJSONObject("campaign_tag"));
            }

            if (obj.containsKey("share_source_icon")) {
                apiPost.share_source_icon = obj.getString("share_source_icon");
            }

            // cover_data is parsed with ApiCoverData.getApiCoverData; ApiSharePost writes the same
            // type back with ApiCoverData.toJson when posting.
            if (obj.containsKey("cover_data")) {
                apiPost.cover_data = ApiCoverData.getApiCoverData(obj.getJSONObject("cover_data"));
            }

            if (obj.containsKey("popular_flag")) {
                apiPost.popular_flag = obj.getBoolean("popular_flag");
            }

            // The instance is returned even when no known key matched, so an empty object gives an
            // all-default post rather than null.
            return apiPost;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        // Strings are printed in quotes, and nested objects and lists use their own toString, so a
        // null field prints as null.
        return "ApiPost{" +
                "sort_factor=" + sort_factor +
                ", post_type=" + post_type +
                ", photo_count=" + photo_count +
                ", visit_count=" + visit_count +
                ", create_time=" + create_time +
                ", like_count=" + like_count +
                ", comment_count=" + comment_count +
                ", self_share=" + self_share +
                ", recommend=" + recommend +
                ", delete=" + delete +
                ", using_default_title=" + using_default_title +
                ", isPublic=" + isPublic +
                ", like=" + like +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", platform='" + platform + '\'' +
                ", title_en='" + title_en + '\'' +
                ", bgm='" + bgm + '\'' +
                ", id='" + id + '\'' +
                ", share_source='" + share_source + '\'' +
                ", client_ip='" + client_ip + '\'' +
                ", type='" + type + '\'' +
                ", work_type='" + work_type + '\'' +
                ", location_flag='" + location_flag + '\'' +
                ", cover='" + cover + '\'' +
                ", cover_shape='" + cover_shape + '\'' +
                ", account=" + account +
                ", apiLocation=" + apiLocation +
                ", apiCampaignTag=" + apiCampaignTag +
                ", thumb=" + thumb +
                ", works=" + works +
                ", comments=" + comments +
                ", share_source_icon='" + share_source_icon + '\'' +
                ", cover_data=" + cover_data +
                '}';
    }
}
