/*
 * Wraps a CustomMsgBean of shared-post display and action data so the IM SDK can carry it as a
 * message attachment, serialised with fastjson. MsgAdapter and SessionListFragment recognise it by
 * its class, not by any field.
 */
package com.melsatra.insta360.nim.custom;

import com.alibaba.fastjson.JSON;
import com.melsatra.insta360.nim.custom.bean.CustomMsgBean;
import com.melsatra.insta360.nim.custom.bean.SharePostActionData;
import com.melsatra.insta360.nim.custom.bean.SharePostDisplayData;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * The attachment of a custom IM message that shows a shared post.
 */
public class SharePostAttachment implements MsgAttachment {

    private final CustomMsgBean<SharePostDisplayData, SharePostActionData> mCustomMsgBean;

    public SharePostAttachment(CustomMsgBean<SharePostDisplayData, SharePostActionData> customMsgBean) {
        mCustomMsgBean = customMsgBean;
    }

    public CustomMsgBean<SharePostDisplayData, SharePostActionData> getCustomMsgBean() {
        return mCustomMsgBean;
    }

    @Override
    public String toJson(boolean send) {
        return JSON.toJSONString(mCustomMsgBean);
    }
}
