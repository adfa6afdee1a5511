/*
 * Wraps one API result: the constructor passes the JSON to the base class, and parseData sets ok
 * from the data's "ok" key.
 */
package com.melsatra.insta360.account.event;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class CheckSerialResultData extends BaseApiResultData {
	
	public boolean ok;
	
	public CheckSerialResultData(JSONObject object) {
		super(object);
	}
	
	@Override
	protected void parseData(JSONObject data) {
		// When the key is absent, ok keeps its default false.
		if (data.containsKey("ok")) {
			ok = data.getBoolean("ok");
		}
	}
	
}
