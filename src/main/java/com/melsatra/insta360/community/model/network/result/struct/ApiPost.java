/*
 * Holds one post from a JSON response, converted by getApiPost. That method copies scalar keys
 * into fields and hands nested objects and arrays to the ApiThumb, ApiComment, ApiAccount,
 * ApiWork, ApiLocation, ApiCampaignTag and ApiCoverData parsers. Every key is optional: a missing
 * one leaves 0, false or null, and the two lists stay null rather than empty when their key is
 * absent. ApiBanner calls getApiPost for its share_post detail.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ApiPost {
    public int sort_factor;
    public int post_type;
    public ApiAccount account;
    public int photo_count;
    public long visit_count;
    public long create_time;
    public long like_count;
    public long comment_count;
    public boolean self_share;
    public boolean recommend;
    /**
     * Null when the response has no works key. Otherwise it holds one entry per array element, in
     * array order.
     */
    public List<ApiWork> works;
    public boolean delete;
    public boolean using_default_title;
    /**
     * Filled from the JSON key "public", which is a Java keyword and so cannot be a field name.
     */
    public boolean isPublic;
    /**
     * Not read from a key of the post itself. It is copied from the only work when works has
     * exactly one element, and otherwise stays 0.
     */
    public long size;
    public boolean like;
    public boolean popular_flag;

    public String url;
    public String title;
    public String platform;
    public String title_en;
    public String bgm;
    /**
     * Kept as a String here, unlike the int ids of ApiAccount and the badge classes.
     */
    public String id;
    public String share_source;
    public String client_ip;
    public String type;
    public String work_type;
    public String location_flag;
    public String cover;
    /**
     * Read from the key "app_cover_shape", not "cover_shape".
     */
    public String cover_shape;
    /**
     * apiLocation is read from the key "location", and apiCampaignTag from "campaign_tag".
     */
    public ApiLocation apiLocation;
    public ApiCampaignTag apiCampaignTag;
    public ApiThumb thumb;
    /**
     * Null when the comments key is absent; an empty array gives an empty list.
     */
    public List<ApiComment> comments;
    public String share_source_icon;
    public ApiCoverData cover_data;

    /**
     * Returns null for null input. Keys are checked independently, so the checks can be reordered,
     * except that size must be derived after works has been filled.
     */
    public static ApiPost getApiPost(JSONObject jsonObject) {
        if (jsonObject != null) {

            ApiPost apiPost = new ApiPost();
            if (jsonObject.containsKey("sort_factor")) {
                apiPost.sort_factor = jsonObject.getInteger("sort_factor");
            }
            if (jsonObject.containsKey("self_share")) {
                apiPost.self_share = jsonObject.getBoolean("self_share");
            }
            if (jsonObject.containsKey("recommend")) {
                apiPost.recommend = jsonObject.getBoolean("recommend");
            }
            if (jsonObject.containsKey("url")) {
                apiPost.url = jsonObject.getString("url");
            }
            if (jsonObject.containsKey("like_count")) {
                apiPost.like_count = jsonObject.getLong("like_count");
            }
            if (jsonObject.containsKey("comment_count")) {
                apiPost.comment_count = jsonObject.getLong("comment_count");
            }
            if (jsonObject.containsKey("post_type")) {
                apiPost.post_type = jsonObject.getInteger("post_type");
            }
            if (jsonObject.containsKey("platform")) {
                apiPost.platform = jsonObject.getString("platform");
            }
            if (jsonObject.containsKey("title_en")) {
                apiPost.title_en = jsonObject.getString("title_en");
            }
            if (jsonObject.containsKey("public")) {
                apiPost.isPublic = jsonObject.getBoolean("public");
            }

            // The thumb object goes to ApiThumb.getApiThumb unchanged; whatever it returns is
            // stored.
            if (jsonObject.containsKey("thumb")) {
                apiPost.thumb = ApiThumb.getApiThumb(jsonObject.getJSONObject("thumb"));
            }
            if (jsonObject.containsKey("like")) {
                apiPost.like = jsonObject.getBoolean("like");
            }
            if (jsonObject.containsKey("title")) {
                apiPost.title = jsonObject.getString("title");
            }
            if (jsonObject.containsKey("photo_count")) {
                apiPost.photo_count = jsonObject.getInteger("photo_count");
            }
            // Each comment element goes through ApiComment.getApiComment in order, and its result
            // is added as is, so list positions match array positions.
            if (jsonObject.containsKey("comments")) {
                JSONArray commentList = jsonObject.getJSONArray("comments");
                apiPost.comments = new ArrayList<>();
                for (int i = 0; i < commentList.size(); i++) {
                    JSONObject commentJson = commentList.getJSONObject(i);
                    ApiComment apiComment = ApiComment.getApiComment(commentJson);
                    apiPost.comments.add(apiComment);
                }
            }
            if(jsonObject.containsKey("bgm")){
                apiPost.bgm = jsonObject.getString("bgm");
            }
            if(jsonObject.containsKey("visit_count")){
                apiPost.visit_count = jsonObject.getLong("visit_count");
            }
            if(jsonObject.containsKey("id")){
                apiPost.id = jsonObject.getString("id");
            }
            if(jsonObject.containsKey("delete")){
                apiPost.delete = jsonObject.getBoolean("delete");
            }
            if(jsonObject.containsKey("share_source")){
                apiPost.share_source = jsonObject.getString("share_source");
            }
            if(jsonObject.containsKey("client_ip")){
                apiPost.client_ip = jsonObject.getString("client_ip");
            }
            if(jsonObject.containsKey("type")){
                apiPost.type = jsonObject.getString("type");
            }
            if(jsonObject.containsKey("create_time")){
                apiPost.create_time = jsonObject.getLong("create_time");
            }
            // The nested account reuses ApiAccount.getApiAccount, so the same optional-key and
            // gender rules apply to a post's author.
            if(jsonObject.containsKey("account")){
                apiPost.account = ApiAccount.getApiAccount(jsonObject.getJSONObject("account"));
            }
            if(jsonObject.containsKey("work_type")){
                apiPost.work_type = jsonObject.getString("work_type");
            }
            // The list is created before the loop, so an empty works array gives an empty list and
            // leaves size at 0.
            if(jsonObject.containsKey("works")){
                apiPost.works = new ArrayList<>();
                JSONArray worksList = jsonObject.getJSONArray("works");
                for(int i = 0; i < worksList.size(); i++){
                    JSONObject worksJson = worksList.getJSONObject(i);
                    ApiWork apiWork = ApiWork.getApiWork(worksJson);
                    apiPost.works.add(apiWork);
                }
                // size is taken only for a single-work post. For example, one work with size 2048
                // gives size 2048, while two works or none leave size at 0.
                if(apiPost.works.size() == 1){
                    apiPost.size = apiPost.works.get(0).size;
                }
            }
            if(jsonObject.containsKey("cover")){
                apiPost.cover = jsonObject.getString("cover");
            }
            if(jsonObject.containsKey("app_cover_shape")){
                apiPost.cover_shape = jsonObject.getString("app_cover_shape");
            }
            if(jsonObject.containsKey("using_default_title")){
                apiPost.using_default_title = jsonObject.getBoolean("using_default_title");
            }
            // Location, campaign tag and cover data are each delegated to their own parser only
            // when the key exists; otherwise the field stays null.
            if(jsonObject.containsKey("location")){
                apiPost.apiLocation = ApiLocation.getApiLocation(jsonObject.getJSONObject("location"));
            }
            if(jsonObject.containsKey("location_flag")){
                apiPost.location_flag = jsonObject.getString("location_flag");
            }
            if(jsonObject.containsKey("campaign_tag")){
                apiPost.apiCampaignTag = ApiCampaignTag.getApiCampaignTag(jsonObject.getJSONObject("campaign_tag"));
            }
            if(jsonObject.containsKey("share_source_icon")){
                apiPost.share_source_icon = jsonObject.getString("share_source_icon");
            }
            if(jsonObject.containsKey("cover_data")){
                apiPost.cover_data = ApiCoverData.getApiCoverData(jsonObject.getJSONObject("cover_data"));
            }
            if(jsonObject.containsKey("popular_flag")){
                apiPost.popular_flag = jsonObject.getBoolean("popular_flag");
            }
            return apiPost;
        }
        return null;

    }

    @Override
    public String toString() {
        // Prints most fields and nests each child object's own toString; size and popular_flag are
        // not printed.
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
