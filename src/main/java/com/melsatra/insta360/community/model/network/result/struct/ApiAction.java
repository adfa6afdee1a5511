/*
 * Represents one activity record from JSON: an id, the action kind, its target, a timestamp and a
 * payload whose Java class depends on the action string. The private constructor makes
 * getApiAction the only way to build one. That factory picks the ApiDataFollowUser,
 * ApiDataLikePost or ApiDataCommentPost parser by action, so "action" must be read before "data".
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiAction {

    /**
     * These action strings select the payload parser. Any other action leaves data null even when
     * the response carries a data object.
     */
    private static final String FOLLOW_USER = "follow_user";
    private static final String LIKE_POST = "like_post";
    private static final String COMMENT_POST = "comment_post";
    private static final String COMMENT_RESPONSE = "comment_response";

    public int id;
    public String action;
    public String target;
    // payload type depends on action
    public Object data;
    public long create_time;

    private ApiAction() {
    }

    /**
     * Returns null for null input, and also for a comment action whose data object is empty, so a
     * list built from these results can contain null entries.
     */
    public static ApiAction getApiAction(JSONObject data) {
        if (data != null) {
            ApiAction apiAction = new ApiAction();

            if (data.containsKey("id")) {
                apiAction.id = data.getInteger("id");
            }
            if (data.containsKey("action")) {
                apiAction.action = data.getString("action");
            }
            if (data.containsKey("target")) {
                apiAction.target = data.getString("target");
            }
            if (data.containsKey("data")) {
                // The switch reads the action field set just above, which is why action is parsed
                // before data.
                switch (apiAction.action) {
                    case FOLLOW_USER:
                        apiAction.data = ApiDataFollowUser.getApiDataFollowUser(data.getJSONObject("data"));
                        break;
                    case LIKE_POST:
                        apiAction.data = ApiDataLikePost.getApiDataLikePost(data.getJSONObject("data"));
                        break;
                    case COMMENT_POST:
                    case COMMENT_RESPONSE:
                        JSONObject jsonObject = data.getJSONObject("data");
                        // An empty payload for comment_post or comment_response discards the whole
                        // action instead of keeping it with null data. For example,
                        // {"action":"comment_post","data":{}} yields null.
                        if(jsonObject.size() ==0){
                            return null;
                        }
                        apiAction.data = ApiDataCommentPost.getApiDataCommentPost(data.getJSONObject("data"));
                        break;
                }

            }
            if (data.containsKey("create_time")) {
                apiAction.create_time = data.getLong("create_time");
            }
            return apiAction;
        }
        return null;

    }

    @Override
    public String toString() {
        return "ApiAction{" +
                "action='" + action + '\'' +
                ", target='" + target + '\'' +
                ", data=" + data +
                ", create_time=" + create_time +
                '}';
    }
}
