/* Stand-in for the IM SDK's client core behind NIMClient.getService (the core runs in its own process, with
 * native push parts, against the vendor's server; none of these run here). install() puts proxy
 * implementations of AuthService, MsgService, MsgServiceObserve, FriendService and UserService into the SDK's
 * own service lookup; they serve the signed-in account from ImServer. The SDK's message classes
 * (MessageBuilder, IMMessage, enums) are the SDK's own. Methods the project doesn't call answer defaults. */
package com.melsatra.imservice;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImSdkServices {

    private static final Class<?>[] SERVICES = {AuthService.class, MsgService.class, MsgServiceObserve.class,
            FriendService.class, UserService.class};
    private static final int CODE_FAILED = 403;

    private static volatile String sAccount;
    private static final List<Observer<List<IMMessage>>> sReceivers = new CopyOnWriteArrayList<>();
    private static boolean sInstalled;

    /** Makes NIMClient.getService answer with the stand-in services. */
    @SuppressWarnings("unchecked")
    public static synchronized void install() {
        if (sInstalled) {
            return;
        }
        try {
            // the SDK's client singleton (com.netease.nimlib.b) holds the lookup (com.netease.nimlib.g.h) whose map
            // caches one implementation per service interface
            Class<?> core = Class.forName("com.netease.nimlib.b");
            Field instance = field(core, "p");
            Object client = instance.get(null);
            if (client == null) {
                Constructor<?> constructor = core.getDeclaredConstructor();
                constructor.setAccessible(true);
                client = constructor.newInstance();
                instance.set(null, client);
            }
            Field lookupField = field(core, "f");
            Object lookup = lookupField.get(client);
            if (lookup == null) {
                lookup = Class.forName("com.netease.nimlib.g.h").newInstance();
                lookupField.set(client, lookup);
            }
            Map<Class<?>, Object> map = (Map<Class<?>, Object>) field(lookup.getClass(), "a").get(lookup);
            InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    return call(method, args == null ? new Object[0] : args);
                }
            };
            for (Class<?> service : SERVICES) {
                map.put(service, Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, handler));
            }
        } catch (Exception e) {
            throw new IllegalStateException("IM SDK service lookup not found", e);
        }
        ImServer.getInstance().setListener(new ImServer.Listener() {
            @Override
            public void onMessage(String owner, IMMessage message) {
                if (owner.equals(sAccount)) {
                    for (Observer<List<IMMessage>> receiver : sReceivers) {
                        receiver.onEvent(Collections.singletonList(message));
                    }
                }
            }
        });
        sInstalled = true;
    }

    /** The account signed in through AuthService.login, or null. */
    public static String account() {
        return sAccount;
    }

    @SuppressWarnings("unchecked")
    private static Object call(Method method, Object[] args) {
        ImServer server = ImServer.getInstance();
        String me = sAccount;
        switch (method.getName()) {
            case "login": {
                LoginInfo info = (LoginInfo) args[0];
                if (!server.checkToken(info.getAccount(), info.getToken())) {
                    return failed(CODE_FAILED);
                }
                sAccount = info.getAccount();
                return done(info);
            }
            case "logout":
                sAccount = null;
                return null;
            case "sendMessage":
                if (me == null) {
                    return failed(CODE_FAILED);
                }
                return server.deliver(me, (IMMessage) args[0]) ? done(null) : failed(CODE_FAILED);
            // Only the anchor or account and the limit are read, so both queries always answer the
            // last limit messages of the conversation, oldest first, whatever the anchor, offset
            // or direction, unlike the SDK, whose queries page through the history from the anchor
            // or offset they are given.
            case "queryMessageListEx":
            case "queryMessageList": {
                IMMessage anchor = args[0] instanceof IMMessage ? (IMMessage) args[0] : null;
                String peer = anchor != null ? anchor.getSessionId() : (String) args[0];
                int limit = (Integer) args[anchor != null ? 2 : 3];
                List<IMMessage> list = me == null ? new ArrayList<IMMessage>() : server.messages(me, peer);
                return done(list.subList(Math.max(0, list.size() - limit), list.size()));
            }
            case "clearChattingHistory":
                if (me != null) {
                    server.clear(me, (String) args[0]);
                }
                return null;
            case "clearUnreadCount":
                if (me != null) {
                    server.clearUnread(me, (String) args[0]);
                }
                return null;
            case "getTotalUnreadCount": {
                int total = 0;
                if (me != null) {
                    for (String peer : server.peers(me)) {
                        total += server.unreadCount(me, peer);
                    }
                }
                return total;
            }
            case "queryRecentContactsBlock":
                return recentContacts(me);
            case "queryRecentContacts":
                return done(recentContacts(me));
            case "observeReceiveMessage":
                if ((Boolean) args[1]) {
                    sReceivers.add((Observer<List<IMMessage>>) args[0]);
                } else {
                    sReceivers.remove(args[0]);
                }
                return null;
            case "addToBlackList":
            case "removeFromBlackList":
                if (me == null) {
                    return failed(CODE_FAILED);
                }
                server.setBlocked(me, (String) args[0], method.getName().equals("addToBlackList"));
                return done(null);
            case "isInBlackList":
                return me != null && server.isBlocked(me, (String) args[0]);
            case "getUserInfo":
                return userInfo((String) args[0]);
            case "fetchUserInfo": {
                List<NimUserInfo> users = new ArrayList<>();
                for (String accid : (List<String>) args[0]) {
                    NimUserInfo user = userInfo(accid);
                    if (user != null) {
                        users.add(user);
                    }
                }
                return done(users);
            }
            case "updateUserInfo": {
                ImServer.Account account = me == null ? null : server.account(me);
                if (account == null) {
                    return failed(CODE_FAILED);
                }
                // Only the name and avatar entries are applied and any other field in the map is
                // dropped, whereas the SDK's updateUserInfo updates every field it is given.
                Map<UserInfoFieldEnum, Object> fields = (Map<UserInfoFieldEnum, Object>) args[0];
                if (fields.containsKey(UserInfoFieldEnum.Name)) {
                    account.name = (String) fields.get(UserInfoFieldEnum.Name);
                }
                if (fields.containsKey(UserInfoFieldEnum.AVATAR)) {
                    account.avatar = (String) fields.get(UserInfoFieldEnum.AVATAR);
                }
                return done(null);
            }
            default:
                return byDefault(method.getReturnType());
        }
    }

    private static List<RecentContact> recentContacts(String me) {
        List<RecentContact> contacts = new ArrayList<>();
        if (me == null) {
            return contacts;
        }
        ImServer server = ImServer.getInstance();
        for (String peer : server.peers(me)) {
            List<IMMessage> messages = server.messages(me, peer);
            IMMessage last = messages.get(messages.size() - 1);
            Map<String, Object> values = new HashMap<>();
            values.put("getContactId", peer);
            values.put("getFromAccount", last.getFromAccount());
            values.put("getSessionType", SessionTypeEnum.P2P);
            values.put("getRecentMessageId", last.getUuid());
            values.put("getMsgType", last.getMsgType());
            values.put("getMsgStatus", last.getStatus());
            values.put("getUnreadCount", server.unreadCount(me, peer));
            values.put("getContent", last.getContent());
            values.put("getTime", last.getTime());
            values.put("getAttachment", last.getAttachment());
            contacts.add(bean(RecentContact.class, values));
        }
        return contacts;
    }

    private static NimUserInfo userInfo(String accid) {
        ImServer.Account account = ImServer.getInstance().account(accid);
        if (account == null) {
            return null;
        }
        Map<String, Object> values = new HashMap<>();
        values.put("getAccount", account.accid);
        values.put("getName", account.name);
        values.put("getAvatar", account.avatar);
        return bean(NimUserInfo.class, values);
    }

    /** A read-only object of the interface whose getters answer from the map. */
    private static <T> T bean(Class<T> type, final Map<String, Object> values) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (values.containsKey(method.getName())) {
                    return values.get(method.getName());
                }
                if (method.getName().equals("equals")) {
                    return proxy == args[0];
                }
                if (method.getName().equals("hashCode")) {
                    return System.identityHashCode(proxy);
                }
                if (method.getName().equals("toString")) {
                    return type.getSimpleName() + values;
                }
                return byDefault(method.getReturnType());
            }
        }));
    }

    private static Object done(Object result) {
        return future(true, result, 0);
    }

    private static Object failed(int code) {
        return future(false, null, code);
    }

    /** A future that answers its callback as soon as it is set. */
    private static Object future(final boolean success, final Object result, final int code) {
        return Proxy.newProxyInstance(AbortableFuture.class.getClassLoader(), new Class<?>[]{AbortableFuture.class},
                new InvocationHandler() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("setCallback") && args[0] != null) {
                            RequestCallback<Object> callback = (RequestCallback<Object>) args[0];
                            if (success) {
                                callback.onSuccess(result);
                            } else {
                                callback.onFailed(code);
                            }
                            return null;
                        }
                        return byDefault(method.getReturnType());
                    }
                });
    }

    private static Object byDefault(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        return null;
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
