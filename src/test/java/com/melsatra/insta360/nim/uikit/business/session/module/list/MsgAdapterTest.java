/*
 * Binds the cells of messages from an official account through MsgAdapter, detached from any
 * screen, then clicks them and checks the app calls they make through the recording dependency.
 * Each test builds a DefaultMessageApiImpl around that dependency and keeps no reference to it.
 * Neither the adapter nor the messages are given the dependency, yet the clicks land in its calls.
 * Custom messages carry a share-post or web-view attachment, each wrapping a display part and an
 * action part; plain text messages go in the same list.
 */
package com.melsatra.insta360.nim.uikit.business.session.module.list;

import com.melsatra.insta360.frameworks.StartedTestApplication;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360.message.DefaultMessageApiImpl;
import com.melsatra.insta360.message.RecordingDependency;
import com.melsatra.insta360.nim.custom.SharePostAttachment;
import com.melsatra.insta360.nim.custom.WebviewAttachment;
import com.melsatra.insta360.nim.custom.bean.CustomMsgBean;
import com.melsatra.insta360.nim.custom.bean.SharePostActionData;
import com.melsatra.insta360.nim.custom.bean.SharePostDisplayData;
import com.melsatra.insta360.nim.custom.bean.WebviewActionData;
import com.melsatra.insta360.nim.custom.bean.WebviewDisplayData;
import com.melsatra.insta360.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** The custom cells of official messages: a shared post opens the post, a web link opens the browser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class MsgAdapterTest {

    /**
     * Creates and binds the holder for one position the way a RecyclerView would, inflating into a
     * detached FrameLayout. The view type comes from the message at that position, so each kind of
     * message gets its own cell layout.
     */
    private static BaseMultiItemFetchLoadAdapter.ItemHolder bind(MsgAdapter adapter, int position) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        BaseMultiItemFetchLoadAdapter.ItemHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /**
     * Wraps an attachment as a custom P2P message from the account "official".
     */
    private static IMMessage custom(MsgAttachment attachment) {
        return MessageBuilder.createCustomMessage("official", SessionTypeEnum.P2P, attachment);
    }

    @Test
    public void sharedPostCellShowsTheTitleAndOpensThePost() {
        RecordingDependency dependency = new RecordingDependency(301);
        // Built only for its effect on the dependency the cells use; the instance itself is
        // dropped.
        new DefaultMessageApiImpl(dependency);
        MsgAdapter adapter = new MsgAdapter();
        adapter.setNewData(Collections.singletonList(custom(new SharePostAttachment(new CustomMsgBean<>(
                new SharePostDisplayData("Week's best", null), new SharePostActionData("42"))))));

        BaseMultiItemFetchLoadAdapter.ItemHolder holder = bind(adapter, 0);
        assertEquals("Week's best", ((TextView) holder.itemView.findViewById(R.id.tv_message_title)).getText().toString());
        // Clicking the content area opens the single-post page with the action's id, recorded as
        // "post 42", and makes no other call.
        holder.itemView.findViewById(R.id.message_item_content).performClick();
        assertEquals(Collections.singletonList("post 42"), dependency.calls);
    }

    @Test
    public void webLinkCellOpensTheBrowserOnlyWithDisplayData() {
        RecordingDependency dependency = new RecordingDependency(311);
        new DefaultMessageApiImpl(dependency);
        // A web link whose display part is null; clicking it must record nothing.
        CustomMsgBean<WebviewDisplayData, WebviewActionData> noDisplay = new CustomMsgBean<>(null, new WebviewActionData("https://a.example"));
        MsgAdapter adapter = new MsgAdapter();
        adapter.setNewData(Arrays.asList(
                custom(new WebviewAttachment(new CustomMsgBean<>(new WebviewDisplayData("News", "read", null), new WebviewActionData("https://b.example")))),
                custom(new WebviewAttachment(noDisplay)),
                MessageBuilder.createTextMessage("official", SessionTypeEnum.P2P, "plain")));

        bind(adapter, 0).itemView.findViewById(R.id.message_item_content).performClick();
        bind(adapter, 1).itemView.findViewById(R.id.message_item_content).performClick();
        // Only the first cell's click reaches launchBrowser, with the URL from its action and the
        // title "News" from its display. The cell without display data stays silent.
        assertEquals(Collections.singletonList("browser https://b.example News"), dependency.calls);
        // A plain text message in the same list still binds as a text cell showing its body.
        assertEquals("plain", ((TextView) bind(adapter, 2).itemView.findViewById(R.id.message_item_text_body)).getText().toString());
    }
}
