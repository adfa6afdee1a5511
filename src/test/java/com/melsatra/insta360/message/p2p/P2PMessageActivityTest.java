/*
 * Drives the one-to-one chat screen under Robolectric against the messaging SDK, and plays both
 * ends of a conversation. It does this by changing the recording dependency's loginId and calling
 * login again. Every test builds a DefaultMessageApiImpl and logs in before it opens the chat, and
 * the tests address the account of login id N as user_N. Stored history is read back through the
 * SDK's message service rather than the screen, so both what is shown and what is kept get
 * checked.
 */
package com.melsatra.insta360.message.p2p;

import com.melsatra.insta360.frameworks.StartedTestApplication;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.message.DefaultMessageApiImpl;
import com.melsatra.insta360.message.IMessageApi;
import com.melsatra.insta360.message.RecordingDependency;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The one-to-one chat: a sent message reaches the partner, and the block menu follows the block list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class P2PMessageActivityTest {

    /**
     * Passes the partner account, a display nick name and an entry tag as extras, and runs the
     * activity through setup to the resumed state. It then drains the main looper, so work the
     * activity posted during start-up has run before the test looks at its views.
     */
    private static P2PMessageActivity openChat(String accid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class)
                .putExtra("account", accid).putExtra("nick_name", "Partner").putExtra("entry", "test");
        ActivityController<P2PMessageActivity> controller = Robolectric.buildActivity(P2PMessageActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * Queries up to 100 older messages of the P2P session with peer, anchored on an empty message
     * built for that peer at time 0. The list is returned right after setCallback, so it holds
     * only what the callback delivered before that call returned.
     */
    private static List<IMMessage> history(String peer) {
        final List<IMMessage> result = new ArrayList<>();
        NIMClient.getService(MsgService.class).queryMessageListEx(MessageBuilder.createEmptyMessage(peer, SessionTypeEnum.P2P, 0),
                QueryDirectionEnum.QUERY_OLD, 100, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                result.addAll(messages);
            }
        });
        return result;
    }

    @Test
    public void sentMessageIsShownAndReachesThePartner() {
        RecordingDependency dependency = new RecordingDependency(201);
        IMessageApi api = new DefaultMessageApiImpl(dependency);
        // Signed in as 201, so the send below goes out from user_201.
        api.login();
        P2PMessageActivity activity = openChat("user_202");

        ((EditText) activity.findViewById(R.id.editTextMessage)).setText("hello there");
        activity.findViewById(R.id.buttonSendMessage).performClick();
        // The sent text is the only row of the list straight after the click.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.messageListView)).getAdapter().getItemCount());

        // Switching to 202 and logging in again turns the test into the partner. The message is
        // then looked up in 202's session with user_201.
        dependency.loginId = 202;
        api.login();
        List<IMMessage> received = history("user_201");
        assertEquals(1, received.size());
        assertEquals("hello there", received.get(0).getContent());
        // In marks it as received, and the single unread message belongs to the account now signed
        // in.
        assertEquals(MsgDirectionEnum.In, received.get(0).getDirect());
        assertEquals(1, api.getTotalUnReadCount());
    }

    @Test
    public void blockMenuFollowsTheBlockListAndBlockedPartnerCannotWrite() {
        RecordingDependency dependency = new RecordingDependency(211);
        IMessageApi api = new DefaultMessageApiImpl(dependency);
        api.login();
        P2PMessageActivity activity = openChat("user_212");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Before any block, the toolbar menu offers Block for this partner.
        assertTrue(toolbar.getMenu().findItem(P2PMessageActivity.MenuIds.BLOCK).isVisible());

        // Blocks the partner through a fresh presenter. The menu shows the change only after
        // invalidateOptionsMenu and a looper drain rebuild it.
        new P2PMessagePresenter(activity).addBackList("user_212");
        activity.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertFalse(toolbar.getMenu().findItem(P2PMessageActivity.MenuIds.BLOCK).isVisible());
        assertTrue(toolbar.getMenu().findItem(P2PMessageActivity.MenuIds.UNBLOCK).isVisible());

        // As 212, the blocked side sends to 211 straight through the SDK rather than through the
        // screen.
        dependency.loginId = 212;
        api.login();
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage("user_211", SessionTypeEnum.P2P, "hi"), false);
        dependency.loginId = 211;
        api.login();
        // Back as 211, the blocked partner's message neither counts as unread nor appears in
        // history.
        assertEquals(0, api.getTotalUnReadCount());
        assertTrue(history("user_212").isEmpty());

        // Choosing Unblock from the menu takes the partner off the list, which is checked through
        // yet another presenter.
        toolbar.getMenu().performIdentifierAction(P2PMessageActivity.MenuIds.UNBLOCK, 0);
        assertFalse(new P2PMessagePresenter(activity).isInBackList("user_212"));
    }

    @Test
    public void clearingHistoryEmptiesTheShownList() {
        RecordingDependency dependency = new RecordingDependency(221);
        IMessageApi api = new DefaultMessageApiImpl(dependency);
        api.login();
        P2PMessageActivity activity = openChat("user_222");
        ((EditText) activity.findViewById(R.id.editTextMessage)).setText("to be cleared");
        activity.findViewById(R.id.buttonSendMessage).performClick();

        // Clearing through the presenter empties both the adapter bound to the screen and the
        // stored messages.
        new P2PMessagePresenter(activity).clearChattingHistory("user_222");
        RecyclerView list = activity.findViewById(R.id.messageListView);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(history("user_222").isEmpty());
    }
}
