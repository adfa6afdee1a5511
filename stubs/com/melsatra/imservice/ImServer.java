/* Stand-in for the IM vendor's cloud service (its server can't be had): keeps this machine's IM accounts
 * (account id, token, name), each account's copy of its one-to-one conversations, the unread counts and the
 * block lists, in memory for the life of the process. */
package com.melsatra.imservice;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ImServer {

    public static class Account {
        public final String accid;
        public final String token;
        public String name;
        public String avatar;

        Account(String accid, String token) {
            this.accid = accid;
            this.token = token;
        }
    }

    /** Told of every message put into an account's inbox. */
    public interface Listener {
        void onMessage(String owner, IMMessage message);
    }

    private static final ImServer sInstance = new ImServer();

    private final Map<String, Account> mAccounts = new HashMap<>();
    // owner -> peer -> that owner's copy of the conversation, peers in order of the last message
    private final Map<String, LinkedHashMap<String, List<IMMessage>>> mTalks = new HashMap<>();
    private final Map<String, Map<String, Integer>> mUnread = new HashMap<>();
    private final Map<String, Set<String>> mBlocks = new HashMap<>();
    private Listener mListener;

    public static ImServer getInstance() {
        return sInstance;
    }

    /** Finds the account, or opens it with a new token. */
    public synchronized Account register(String accid) {
        Account account = mAccounts.get(accid);
        if (account == null) {
            account = new Account(accid, UUID.randomUUID().toString());
            mAccounts.put(accid, account);
        }
        return account;
    }

    public synchronized Account account(String accid) {
        return mAccounts.get(accid);
    }

    public synchronized boolean checkToken(String accid, String token) {
        Account account = mAccounts.get(accid);
        return account != null && account.token.equals(token);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Keeps the sender's copy and, unless the receiver has blocked the sender, puts a copy in the receiver's
     * inbox as an unread incoming message. Returns whether it was delivered.
     */
    public boolean deliver(String from, IMMessage sent) {
        IMMessage copy;
        String to = sent.getSessionId();
        synchronized (this) {
            sent.setFromAccount(from);
            sent.setDirect(MsgDirectionEnum.Out);
            boolean blocked = isBlocked(to, from);
            sent.setStatus(blocked ? MsgStatusEnum.fail : MsgStatusEnum.success);
            talk(from, to, true).add(sent);
            if (blocked) {
                return false;
            }
            copy = sent.getAttachment() != null
                    ? MessageBuilder.createCustomMessage(from, SessionTypeEnum.P2P, sent.getContent(), sent.getAttachment())
                    : MessageBuilder.createTextMessage(from, SessionTypeEnum.P2P, sent.getContent());
            copy.setFromAccount(from);
            copy.setDirect(MsgDirectionEnum.In);
            copy.setStatus(MsgStatusEnum.success);
            talk(to, from, true).add(copy);
            Map<String, Integer> unread = unread(to);
            Integer count = unread.get(from);
            unread.put(from, count == null ? 1 : count + 1);
        }
        Listener listener = mListener;
        if (listener != null) {
            listener.onMessage(to, copy);
        }
        return true;
    }

    public synchronized List<IMMessage> messages(String owner, String peer) {
        return new ArrayList<>(talk(owner, peer, false));
    }

    public synchronized void clear(String owner, String peer) {
        talk(owner, peer, false).clear();
    }

    /** The owner's peers with messages, the one with the latest message first. */
    public synchronized List<String> peers(String owner) {
        List<String> peers = new ArrayList<>();
        LinkedHashMap<String, List<IMMessage>> talks = mTalks.get(owner);
        if (talks != null) {
            for (Map.Entry<String, List<IMMessage>> talk : talks.entrySet()) {
                if (!talk.getValue().isEmpty()) {
                    peers.add(talk.getKey());
                }
            }
        }
        Collections.reverse(peers);
        return peers;
    }

    public synchronized int unreadCount(String owner, String peer) {
        Integer count = unread(owner).get(peer);
        return count == null ? 0 : count;
    }

    public synchronized void clearUnread(String owner, String peer) {
        unread(owner).remove(peer);
    }

    public synchronized void setBlocked(String owner, String peer, boolean blocked) {
        Set<String> set = mBlocks.get(owner);
        if (set == null) {
            set = new HashSet<>();
            mBlocks.put(owner, set);
        }
        if (blocked) {
            set.add(peer);
        } else {
            set.remove(peer);
        }
    }

    public synchronized boolean isBlocked(String owner, String peer) {
        Set<String> set = mBlocks.get(owner);
        return set != null && set.contains(peer);
    }

    private List<IMMessage> talk(String owner, String peer, boolean latest) {
        LinkedHashMap<String, List<IMMessage>> talks = mTalks.get(owner);
        if (talks == null) {
            talks = new LinkedHashMap<>();
            mTalks.put(owner, talks);
        }
        // re-inserted on a new message so that the peers keep the order of their last message
        List<IMMessage> list = latest ? talks.remove(peer) : talks.get(peer);
        if (list == null) {
            list = new ArrayList<>();
        }
        if (latest || !talks.containsKey(peer)) {
            talks.put(peer, list);
        }
        return list;
    }

    private Map<String, Integer> unread(String owner) {
        Map<String, Integer> unread = mUnread.get(owner);
        if (unread == null) {
            unread = new HashMap<>();
            mUnread.put(owner, unread);
        }
        return unread;
    }
}
