/*
 * Picks a cell kind for each message from its attachment class, then builds the matching view
 * holder. The base adapter calls getItemViewType and later createCell with the type it returned,
 * so both methods must agree on the constants below.
 */
package com.melsatra.insta360.nim.uikit.business.session.module.list;

import com.melsatra.insta360.nim.custom.SharePostAttachment;
import com.melsatra.insta360.nim.custom.WebviewAttachment;
import com.melsatra.insta360.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.melsatra.insta360.nim.uikit.business.session.viewholder.MsgViewHolderSharePost;
import com.melsatra.insta360.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.melsatra.insta360.nim.uikit.business.session.viewholder.MsgViewHolderWebview;
import com.melsatra.insta360.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * The chat's message list: a shared post or a web link gets its own cell, everything else shows as text.
 */
public class MsgAdapter extends BaseMultiItemFetchLoadAdapter {

    /**
     * View type ids. Any value getItemViewType returns without a case in createCell falls to the
     * text cell.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_SHARE_POST = 1;
    private static final int TYPE_WEBVIEW = 2;

    @Override
    public int getItemViewType(int position) {
        // A message with no attachment gives null, which fails both instanceof checks and so ends
        // up as TYPE_TEXT.
        MsgAttachment attachment = getItem(position).getAttachment();
        if (attachment instanceof SharePostAttachment) {
            return TYPE_SHARE_POST;
        }
        if (attachment instanceof WebviewAttachment) {
            return TYPE_WEBVIEW;
        }
        return TYPE_TEXT;
    }

    @Override
    protected MsgViewHolderBase createCell(int viewType) {
        switch (viewType) {
            case TYPE_SHARE_POST:
                return new MsgViewHolderSharePost(this);
            case TYPE_WEBVIEW:
                return new MsgViewHolderWebview(this);
            // TYPE_TEXT and any unknown type get the text cell, which shows only the message's
            // content string.
            default:
                return new MsgViewHolderText(this);
        }
    }
}
