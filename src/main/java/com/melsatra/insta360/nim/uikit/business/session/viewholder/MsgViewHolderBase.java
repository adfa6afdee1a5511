/*
 * createView builds the row once. It inflates the shared item layout, inflates the subclass's
 * content into its frame, lets the subclass find its views, and wires the click listeners. bind
 * can then be called many times with different messages: it picks which avatar shows and has the
 * subclass fill the content. createView must run before bind, because bind uses the avatar views
 * that createView finds.
 */
package com.melsatra.insta360.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melsatra.insta360.nim.uikit.api.NimUIKit;
import com.melsatra.insta360.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * One message cell: the avatar on the sender's side and the content the subclass inflates and binds. A click on
 * the content goes to onItemClick, a click on an avatar to the session listener.
 */
public abstract class MsgViewHolderBase {

    protected final BaseMultiItemFetchLoadAdapter adapter;
    /**
     * context and view are set in createView and message in bind; each is null before its call.
     */
    protected Context context;
    /**
     * The last bound message. The listeners read this field when clicked, so a recycled cell
     * reports its current message, not the one it was built for.
     */
    protected IMMessage message;
    protected View view;

    private View mAvatarLeft;
    private View mAvatarRight;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        this.adapter = adapter;
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected void onItemClick() {
    }

    /**
     * Final, so subclasses customise the row only through the abstract hooks. The row is inflated
     * with attachToRoot false because RecyclerView attaches it itself.
     */
    public final View createView(ViewGroup parent) {
        context = parent.getContext();
        view = LayoutInflater.from(context).inflate(R.layout.nim_message_item, parent, false);
        FrameLayout content = (FrameLayout) view.findViewById(R.id.message_item_content);
        // The content is attached into the frame before inflateContentView runs, so findViewById
        // in that hook can already find the content's views.
        LayoutInflater.from(context).inflate(getContentResId(), content, true);
        inflateContentView();
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
        View.OnClickListener avatarClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up on each click, so one set after the cell was built
                // still takes effect; with none set, the click does nothing.
                if (NimUIKit.getSessionListener() != null) {
                    NimUIKit.getSessionListener().onAvatarClicked(context, message);
                }
            }
        };
        mAvatarLeft = view.findViewById(R.id.message_item_portrait_left);
        mAvatarRight = view.findViewById(R.id.message_item_portrait_right);
        mAvatarLeft.setOnClickListener(avatarClick);
        mAvatarRight.setOnClickListener(avatarClick);
        return view;
    }

    public final void bind(IMMessage message) {
        this.message = message;
        // Only MsgDirectionEnum.In counts as incoming; any other direction shows the right-hand
        // avatar.
        boolean incoming = message.getDirect() == MsgDirectionEnum.In;
        // INVISIBLE, unlike GONE, keeps the hidden avatar's layout space.
        mAvatarLeft.setVisibility(incoming ? View.VISIBLE : View.INVISIBLE);
        mAvatarRight.setVisibility(incoming ? View.INVISIBLE : View.VISIBLE);
        // message is assigned before bindContentView, so the subclass reads the new message.
        bindContentView();
    }

    /**
     * Searches inside this row only and works only after createView has set view.
     */
    protected View findViewById(int id) {
        return view.findViewById(id);
    }
}
