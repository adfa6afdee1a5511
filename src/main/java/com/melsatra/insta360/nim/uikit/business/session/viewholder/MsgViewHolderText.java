/*
 * Plain text cell: it finds the body TextView once after inflation and shows the message's content
 * string on each bind.
 */
package com.melsatra.insta360.nim.uikit.business.session.viewholder;

import android.widget.TextView;

import com.melsatra.insta360.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.melsatra.message.R;

public class MsgViewHolderText extends MsgViewHolderBase {

    private TextView mBodyTv;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        mBodyTv = (TextView) findViewById(R.id.message_item_text_body);
    }

    @Override
    protected void bindContentView() {
        // The text is replaced on every bind, so a recycled cell never keeps the previous
        // message's text.
        mBodyTv.setText(message.getContent());
    }
}
