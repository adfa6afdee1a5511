/*
 * Renders a chat message whose attachment describes a web page, showing title, description and
 * image, and opens the page in a browser when tapped. bindContentView casts the attachment, stores
 * its bean in a field, and fills the three views from the display data. onItemClick reuses that
 * stored bean, so it acts on the message last bound to this holder. The structure mirrors the
 * shared-post holder, differing in the fields shown and the action taken.
 */
package com.melsatra.insta360.nim.uikit.business.session.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.message.MessageManager;
import com.melsatra.insta360.message.analytics.MessageUmengAnalytics;
import com.melsatra.insta360.nim.custom.WebviewAttachment;
import com.melsatra.insta360.nim.custom.bean.CustomMsgBean;
import com.melsatra.insta360.nim.custom.bean.WebviewActionData;
import com.melsatra.insta360.nim.custom.bean.WebviewDisplayData;
import com.melsatra.insta360.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.melsatra.message.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class MsgViewHolderWebview extends MsgViewHolderBase {

    private TextView mTitleTv;
    private TextView mDescription;
    private ImageView mMessageImageIv;

    /**
     * Assigned in bindContentView and read in onItemClick; stays null if no bind has happened yet.
     */
    private CustomMsgBean<WebviewDisplayData, WebviewActionData> mCustomMsgBean;

    public MsgViewHolderWebview(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_webview;
    }

    @Override
    protected void inflateContentView() {
        mTitleTv = (TextView) findViewById(R.id.tv_message_title);
        mDescription = (TextView) findViewById(R.id.tv_messsage_description);
        mMessageImageIv = (ImageView) findViewById(R.id.iv_message_image);
    }

    @Override
    protected void bindContentView() {

        WebviewAttachment attachment = (WebviewAttachment) message.getAttachment();
        mCustomMsgBean = attachment.getCustomMsgBean();

        // An early return leaves the title, description and image views holding their earlier
        // content.
        if (null == mCustomMsgBean || null == mCustomMsgBean.getDisplay() || null == mCustomMsgBean.getDisplay().getData()){
            return;
        }

        mTitleTv.setText(mCustomMsgBean.getDisplay().getData().getTitle());
        mDescription.setText(mCustomMsgBean.getDisplay().getData().getDescription());

        // One drawable is used both as the loading placeholder and as the fallback on load error.
        RequestOptions options = new RequestOptions().centerCrop().
                placeholder(R.drawable.daily_recommend_shape_1_1).
                error(R.drawable.daily_recommend_shape_1_1);

        Glide.with(context).asBitmap().load(mCustomMsgBean.getDisplay().getData().getImage()).apply(options).into(mMessageImageIv);
    }

    @Override
    protected void onItemClick() {
        // Both the display and action chains must be non-null because the browser call takes the
        // URL from the action data and the title from the display data.
        if (null == mCustomMsgBean || null == mCustomMsgBean.getDisplay() || null == mCustomMsgBean.getAction() || null == mCustomMsgBean.getDisplay().getData() || null == mCustomMsgBean.getAction().getData()){
            return;
        }

        MessageManager.getInstance().getDependency().launchBrowser(context,
                mCustomMsgBean.getAction().getData().getUrl(), mCustomMsgBean.getDisplay().getData().getTitle());
        // The "webview" tag separates these clicks from the "post" clicks logged for shared posts.
        MessageUmengAnalytics.Message_ClickOfficalMessage("webview");
    }
}
