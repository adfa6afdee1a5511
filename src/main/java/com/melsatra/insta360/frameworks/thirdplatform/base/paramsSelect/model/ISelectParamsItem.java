package com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model;

import org.json.JSONObject;

/**
 * One choice in the share target picker (an audience, a group, a page). toJson is what the cache
 * stores and the platform's item reads back.
 */
public interface ISelectParamsItem {

    String getId();

    String getName();

    JSONObject toJson();
}
