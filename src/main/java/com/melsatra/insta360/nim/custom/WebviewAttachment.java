/*
 * Wraps a CustomMsgBean of web-link display and action data so the IM SDK can carry it as a
 * message attachment, serialised with fastjson. MsgAdapter and SessionListFragment recognise it by
 * its class.
 */
package com.melsatra.insta360.nim.custom;

import com.alibaba.fastjson.JSON;
import com.melsatra.insta360.nim.custom.bean.CustomMsgBean;
import com.melsatra.insta360.nim.custom.bean.WebviewActionData;
import com.melsatra.insta360.nim.custom.bean.WebviewDisplayData;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * The attachment of a custom IM message that shows a web link.
 */
public class WebviewAttachment implements MsgAttachment {

    private final CustomMsgBean<WebviewDisplayData, WebviewActionData> mCustomMsgBean;

    public WebviewAttachment(CustomMsgBean<WebviewDisplayData, WebviewActionData> customMsgBean) {
        mCustomMsgBean = customMsgBean;
    }

    public CustomMsgBean<WebviewDisplayData, WebviewActionData> getCustomMsgBean() {
        return mCustomMsgBean;
    }

    @Override
    public String toJson(boolean send) {
        return JSON.toJSONString(mCustomMsgBean);
    }
}
