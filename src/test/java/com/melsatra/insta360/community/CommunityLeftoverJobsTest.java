/*
 * End-to-end tests of community screens under GoApplication, talking to the local WebServer and IM
 * server that ServerTest provides. signIn makes a fresh account through the server's signup call,
 * builds LoginUser from the reply and posts the login event on EventBus. call makes setup requests
 * as that user. Host activities, started screens and view texts come from helpers shared with
 * CommunityServerJobsTest. Each test signs in and drives one screen: the badge wall's campaign
 * badge, a user's home and its chat, the explore tab's message badge, and the own home's settings
 * button. The @Before step resets EventBus internals and @After signs out, so no state passes
 * between tests.
 */
package com.melsatra.insta360.community;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.melsatra.imservice.ImSdkServices;
import com.melsatra.imservice.ImServer;
import com.melsatra.insta360.account.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.community.ui.community.BadgeActivity;
import com.melsatra.insta360.community.ui.community.BadgeLinkActivity;
import com.melsatra.insta360.community.ui.community.view.BadgeListView;
import com.melsatra.insta360.community.ui.user.MessageActivity;
import com.melsatra.insta360.community.ui.user.ProfileActivity;
import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360.frameworks.ViewTexts;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.message.p2p.P2PMessageActivity;
import com.melsatra.insta360.nim.custom.SharePostAttachment;
import com.melsatra.insta360.nim.custom.bean.CustomMsgBean;
import com.melsatra.insta360.nim.custom.bean.SharePostActionData;
import com.melsatra.insta360.nim.custom.bean.SharePostDisplayData;
import com.melsatra.insta360go.app.ApiFactory;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.app.WebviewActivity;
import com.melsatra.server.WebServer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.HandlerPoster;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.melsatra.insta360.community.ui.community.CommunityServerJobsTest.badge;
import static com.melsatra.insta360.community.ui.community.CommunityServerJobsTest.host;
import static com.melsatra.insta360.community.ui.community.CommunityServerJobsTest.started;
import static com.melsatra.insta360.community.ui.community.CommunityServerJobsTest.text;
import static com.melsatra.insta360.frameworks.ViewTexts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A campaign badge of the badge wall, the chat started from another user's home and the unread messages of the
 * explore tab, in the app as it is wired (GoApplication's modules: the community hands links and chats to the app's
 * dependency and signs the IM service in and out with the user). */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class CommunityLeftoverJobsTest extends ServerTest {

    /**
     * The campaign's name as the badge wall and the badge page show it; the page title must match
     * it too.
     */
    private static final String CAMPAIGN = "Harbour week";

    @Before
    public void markStarted() throws ReflectiveOperationException {
        // Set before each test on the shared application instance.
        GoApplication.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        // the main-thread delivery of a reply that came in as the last test ended was dropped with the looper's
        // queue: the bus (kept, the app's modules are on it) is told that its main-thread poster is idle again
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        Field active = HandlerPoster.class.getDeclaredField("handlerActive");
        active.setAccessible(true);
        // Only the default bus's poster is reset; the bus itself keeps its registered subscribers.
        active.set(poster.get(EventBus.getDefault()), false);
    }

    @After
    public void signOut() {
        // Clearing the user also signs the IM service out, as the chat test checks, so each test
        // starts signed out.
        LoginUser.clean();
    }

    /** Signs a new account up at the server and starts its session as the sign-in screen does; returns its id. */
    public static int signIn() throws IOException {
        // nanoTime makes the address new on every call, so sign-ups never collide with accounts
        // from earlier tests.
        String account = "u" + System.nanoTime() + "@test.example";
        JSONObject session = call("/account/v1/signup", new FormBody.Builder().add("username", account).add("password", "secret").build());
        // The reply's data holds the account, with its id, and the session token.
        int id = session.getJSONObject("account").getIntValue("id");
        LoginUser.build(account, session.getString("token"), id, "", null);
        // Posting the login event lets the modules on the bus react to the new user, including
        // signing in to the IM service.
        EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(-121));
        return id;
    }

    /** A setup step done at the server directly, as the signed-in user; returns the reply's data. */
    private static JSONObject call(String path, RequestBody body) throws IOException {
        // Blocking call. With nobody signed in the token header is sent empty; the reply body is
        // parsed and only its "data" object is returned.
        return JSON.parseObject(new OkHttpClient().newCall(new Request.Builder().url(WebServer.url() + path)
                .header("X-User-Token", LoginUser.getInstance() == null ? "" : LoginUser.getInstance().getUserToken())
                .post(body).build()).execute().body().string()).getJSONObject("data");
    }

    /** The user's badge wall, and a tap on the campaign badge's icon there. */
    private static BadgeLinkActivity campaignBadgeOf(int user) throws Exception {
        BadgeActivity.launch(host(), user, "me", null);
        // The wall loads its badges from the server after the screen opens, so the children are
        // awaited.
        BadgeActivity badges = started();
        BadgeListView wall = badges.findViewById(R.id.community_badge_list);
        await(() -> wall.getChildCount() > 0);
        assertTrue(texts(wall).contains("campaign"));
        ArrayList<View> names = new ArrayList<>();
        // Finds views whose text contains the campaign name; the first such view is taken.
        wall.findViewsWithText(names, CAMPAIGN, View.FIND_VIEWS_WITH_TEXT);
        ((ViewGroup) names.get(0).getParent()).getChildAt(0).performClick();
        return started();
    }

    @Test
    public void theCampaignBadgeShowsItsCampaignAndOpensItsPage() throws Exception {
        BadgeLinkActivity badge = campaignBadgeOf(signIn());
        assertEquals(CAMPAIGN, ((TextView) badge.findViewById(R.id.community_badge_link_title)).getText().toString());
        // Title and description come from the server's badge record.
        assertEquals("Post a photo tagged #harbourweek",
                ((TextView) badge.findViewById(R.id.community_badge_link_description)).getText().toString());
        // Not earned: the earned-time line is hidden and the join button shows instead.
        assertEquals(View.GONE, badge.findViewById(R.id.community_badge_link_tv_time).getVisibility());
        View join = badge.findViewById(R.id.community_badge_link_button);
        assertEquals(View.VISIBLE, join.getVisibility());

        join.performClick();
        WebviewActivity page = started();
        WebView web = page.findViewById(com.melsatra.insta360go.R.id.webview_page_webView);
        // The join button opens the campaign page at the server's address, titled with the
        // campaign name.
        assertEquals(WebServer.url() + "/campaign/harbourweek.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(CAMPAIGN, page.getIntent().getStringExtra(WebviewActivity.WEBVIEW_PAGE_TITLE));
    }

    @Test
    public void anEarnedCampaignBadgeShowsWhenItWasEarnedInsteadOfTheLink() throws Exception {
        int me = signIn();
        // A public post whose title carries the campaign tag is what earns the badge here.
        call("/share/v1/create", RequestBody.create(MediaType.parse("application/json"),
                "{\"title\": \"#harbourweek at the pier\", \"public\": true, \"items\": [{\"type\": \"photo\"}]}"));
        BadgeLinkActivity badge = campaignBadgeOf(me);

        // Once earned, the join button is hidden.
        assertEquals(View.GONE, badge.findViewById(R.id.community_badge_link_button).getVisibility());
        TextView time = badge.findViewById(R.id.community_badge_link_tv_time);
        // The earned time arrives after the page opens, so it is awaited rather than read at once.
        await(() -> time.getText().toString().startsWith("own time "));
    }

    @Test
    public void theChatButtonOfAFollowedUsersHomeOpensTheOneToOneChatWhereMessagesGoBothWaysUntilSignOut() throws Exception {
        int me = signIn();
        // The current user follows user 9004 first; the chat button only appears for a followed
        // user.
        call("/follow/v1/doFollow", new FormBody.Builder().add("user_id", "9004").build()); // Chen
        ApiFactory.getInstance().getCommunityApi().launchUserHomeActivity(host(), 9004, "Chen", null);
        Activity home = started();
        RecyclerView list = home.findViewById(R.id.user_home_list);
        // The list binds after the server replies, so the name and a visible chat button are
        // awaited together.
        await(() -> text(list, R.id.community_user_name).equals("Chen") && list.findViewById(R.id.community_user_chat) != null
                && list.findViewById(R.id.community_user_chat).getVisibility() == View.VISIBLE);

        ViewTexts.tap(list.findViewById(R.id.community_user_chat));
        P2PMessageActivity chat = started();
        // IM accounts are "user_" followed by the numeric user id.
        assertEquals("user_9004", chat.getIntent().getStringExtra("account"));
        assertEquals("Chen", ((Toolbar) chat.findViewById(com.melsatra.message.R.id.toolbar)).getTitle().toString());

        for (String text : new String[]{"Hi Chen", "Nice shot"}) {
            ((EditText) chat.findViewById(com.melsatra.message.R.id.editTextMessage)).setText(text);
            chat.findViewById(com.melsatra.message.R.id.buttonSendMessage).performClick();
        }
        List<String> inbox = new ArrayList<>();
        // Messages the IM server holds from the current user to user 9004.
        for (IMMessage message : ImServer.getInstance().messages("user_9004", "user_" + me)) {
            inbox.add(message.getContent());
        }
        assertEquals(Arrays.asList("Hi Chen", "Nice shot"), inbox);
        // A reply delivered from the other side must appear in the open chat, making three
        // messages in all.
        ImServer.getInstance().deliver("user_9004", MessageBuilder.createTextMessage("user_" + me, SessionTypeEnum.P2P, "Thanks!"));
        RecyclerView messages = chat.findViewById(com.melsatra.message.R.id.messageListView);
        await(() -> messages.getAdapter().getItemCount() == 3);

        LoginUser.clean();
        // Signing out of the app leaves no IM account.
        assertNull(ImSdkServices.account());
    }

    @Test
    public void messagesFromAnotherUserReachTheExploreBadgeAndTheSessionListShowsASharedPostsTitle() throws Exception {
        int me = signIn();
        FrameworksActivity host = host();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ApiFactory.getInstance().getCommunityApi().getCommunityFragment()).commitNow();
        ImServer.getInstance().deliver("user_9004", MessageBuilder.createTextMessage("user_" + me, SessionTypeEnum.P2P, "Look at this"));
        // A shared-post card as a custom message; its display title is what the session list
        // shows.
        ImServer.getInstance().deliver("user_9004", MessageBuilder.createCustomMessage("user_" + me, SessionTypeEnum.P2P,
                new SharePostAttachment(new CustomMsgBean<>(new SharePostDisplayData("Harbour at night", null), new SharePostActionData("p4")))));
        // Both messages count as unread, one text and one card.
        await(() -> badge(host).equals("2"));
        TextView count = host.findViewById(R.id.community_fragment_tab_message);
        // The badge must not only hold the text but be laid out with a visible line.
        assertTrue(count.isShown() && count.getWidth() > 0 && count.getLayout().getHeight() > 0); // its line is drawn

        ViewTexts.tap(host.findViewById(R.id.community_fragment_tab_iv_message));
        MessageActivity messages = started();
        ((TabLayout) messages.findViewById(R.id.community_message_tabs)).getTabAt(1).select();
        String row = texts(messages.findViewById(R.id.community_message_container)).get(0);
        // The row ends with the last message's title and the unread count in brackets.
        assertTrue(row, row.endsWith(": Harbour at night (2)"));
    }

    @Test
    public void aUserNotFollowedGetsNoChatButton() throws Exception {
        signIn();
        ApiFactory.getInstance().getCommunityApi().launchUserHomeActivity(host(), 9004, "Chen", null);
        Activity home = started();
        RecyclerView list = home.findViewById(R.id.user_home_list);
        // Waits for the name, so the header is bound before the button is checked.
        await(() -> texts(list).contains("Chen"));
        // Without a follow, the chat button is hidden outright.
        assertEquals(View.GONE, list.findViewById(R.id.community_user_chat).getVisibility());
    }

    /** Own home: the header's settings button shows, and a tap on it opens the profile. */
    @Test
    public void theSettingsButtonOfOwnHomeOpensTheProfile() throws Exception {
        // Opening the home with the signed-in user's own id makes it the own home.
        ApiFactory.getInstance().getCommunityApi().launchUserHomeActivity(host(), signIn(), "me", null);
        Activity home = started();
        // The header bar's extra button, from the frameworks module's resources.
        ImageView settings = home.findViewById(com.melsatra.insta360.frameworks.R.id.headerBar_extra_btn);
        // The button shows only after the header binds, so it is awaited.
        await(settings::isShown);
        // It must carry an icon, not be an empty view.
        assertNotNull(settings.getDrawable());
        ViewTexts.tap(settings);
        assertTrue(started() instanceof ProfileActivity);
    }
}
