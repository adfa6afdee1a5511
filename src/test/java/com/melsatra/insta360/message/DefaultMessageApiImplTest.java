/*
 * Drives DefaultMessageApiImpl through the NIM SDK under Robolectric, with RecordingDependency as
 * the app side. The signed-in user is whatever loginId holds when login is called. Tests switch
 * users by changing loginId and logging in again, send P2P text as one user, then sign in as the
 * recipient to read unread counts from the API and from SessionManager. Accounts take the form
 * user_ followed by the id, as the lookup test expects.
 */
package com.melsatra.insta360.message;

import com.melsatra.insta360.frameworks.StartedTestApplication;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.callback.GetIMUserCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

/** The IM API the app calls: IM user lookup, sign-in, unread total. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class DefaultMessageApiImplTest {

    /**
     * Signs in as from and then sends text to the account to. The switch has to come first because
     * the message goes out as whoever is signed in at that moment.
     */
    private static void send(RecordingDependency dependency, IMessageApi api, int from, String to, String text) {
        dependency.loginId = from;
        api.login();
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage(to, SessionTypeEnum.P2P, text), false);
    }

    @Test
    public void lookupGivesTheUsersIMAccount() {
        // Signed in as 101, the test looks up user 102 and expects the IM account user_102.
        IMessageApi api = new DefaultMessageApiImpl(new RecordingDependency(101));
        final AtomicReference<String> accid = new AtomicReference<>();
        api.getIMUserInfo(102, new GetIMUserCallback() {
            @Override
            public void getIMUserSuccess(IMUserData imUserData) {
                accid.set(imUserData.getAccid());
            }

            @Override
            public void getIMUserFailed(String msg) {
            }
        });
        ShadowLooper.idleMainLooper(); // the answer comes on the main thread
        assertEquals("user_102", accid.get());
    }

    @Test
    public void unreadTotalCountsTheSignedInUsersIncomingMessages() {
        RecordingDependency dependency = new RecordingDependency(111);
        IMessageApi api = new DefaultMessageApiImpl(dependency);
        // Three messages go to 111, one from 112 and two from 113. While 113 is still signed in
        // the sender has nothing unread, so the total is 0.
        send(dependency, api, 112, "user_111", "one");
        send(dependency, api, 113, "user_111", "two");
        send(dependency, api, 113, "user_111", "three");
        assertEquals(0, api.getTotalUnReadCount());

        // Signed in as 111, the total counts all three messages, and the session with user_113
        // holds two of them.
        dependency.loginId = 111;
        api.login();
        assertEquals(3, api.getTotalUnReadCount());
        assertEquals(2, SessionManager.getInstance().getRecentContactUnRead("user_113"));

        final AtomicInteger broadcasts = new AtomicInteger();
        Context context = RuntimeEnvironment.getApplication();
        // Counts local broadcasts on the action that SessionManager sends when unread counts
        // change.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter("session_unread_update_action"));
        // Clearing user_113's session drops the total from 3 to 1, the one message from 112 that
        // remains. Exactly one broadcast arrives, and only after the main looper runs.
        SessionManager.getInstance().clearUnread(context, "user_113");
        ShadowLooper.idleMainLooper();
        assertEquals(1, api.getTotalUnReadCount());
        assertEquals(1, broadcasts.get());
    }

    @Test
    public void signedOutUserHasNoUnreadMessages() {
        RecordingDependency dependency = new RecordingDependency(121);
        IMessageApi api = new DefaultMessageApiImpl(dependency);
        send(dependency, api, 122, "user_121", "hi");
        dependency.loginId = 121;
        api.login();
        // After logout the total is 0 even though a message for 121 came in.
        api.logout();
        assertEquals(0, api.getTotalUnReadCount());
    }
}
