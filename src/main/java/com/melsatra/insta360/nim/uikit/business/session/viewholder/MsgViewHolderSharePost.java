/*
 * Renders a chat message whose attachment carries a shared post, showing its title and cover
 * image, and opens that post when the item is tapped. bindContentView casts the message
 * attachment, caches its bean in a field, and fills the views. onItemClick reads that cached bean,
 * so a tap always acts on whatever message was last bound to this holder.
 */
package com.melsatra.insta360.nim.uikit.business.session.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.message.MessageManager;
import com.melsatra.insta360.message.analytics.MessageUmengAnalytics;
import com.melsatra.insta360.nim.custom.SharePostAttachment;
import com.melsatra.insta360.nim.custom.bean.CustomMsgBean;
import com.melsatra.insta360.nim.custom.bean.SharePostActionData;
import com.melsatra.insta360.nim.custom.bean.SharePostDisplayData;
import com.melsatra.insta360.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.melsatra.message.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class MsgViewHolderSharePost extends MsgViewHolderBase {

    private TextView mTitleTv;
    private ImageView mCoverIv;

    /**
     * Null until bindContentView first runs; onItemClick depends on it being set by a prior bind.
     */
    private CustomMsgBean<SharePostDisplayData, SharePostActionData> mCustomMsgBean;

    public MsgViewHolderSharePost(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_post_share;
    }

    @Override
    protected void inflateContentView() {
        mTitleTv = (TextView) findViewById(R.id.tv_message_title);
        mCoverIv = (ImageView) findViewById(R.id.iv_post_cover);
    }

    @Override
    protected void bindContentView() {

        SharePostAttachment attachment = (SharePostAttachment) message.getAttachment();
        mCustomMsgBean = attachment.getCustomMsgBean();

        // Bailing out here leaves the title and cover views untouched, so they keep whatever an
        // earlier bind put there.
        if (null == mCustomMsgBean || null == mCustomMsgBean.getDisplay() || null == mCustomMsgBean.getDisplay().getData()){
            return;
        }

        mTitleTv.setText(mCustomMsgBean.getDisplay().getData().getTitle());

        // The same drawable serves while loading and on failure, and centerCrop fills the view
        // without distortion.
        RequestOptions options = new RequestOptions().centerCrop().
                placeholder(R.drawable.daily_recommend_shape_1_1).
                error(R.drawable.daily_recommend_shape_1_1);

        Glide.with(context).asBitmap().load(mCustomMsgBean.getDisplay().getData().getCover()).apply(options).into(mCoverIv);
    }

    @Override
    protected void onItemClick() {
        // Only the action chain is checked, because the post id comes from the action data alone
        // and the display part is not used here.
        if (null == mCustomMsgBean || null == mCustomMsgBean.getAction() || null == mCustomMsgBean.getAction().getData()){
            return;
        }

        MessageManager.getInstance().getDependency().openSinglePostPage(context, mCustomMsgBean.getAction().getData().getPost_id());
        // The click is recorded only after the open call returns, and never when the guard above
        // returns early.
        MessageUmengAnalytics.Message_ClickOfficalMessage("post");
    }

}
