package com.melsatra.insta360.message.p2p;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.message.SessionManager;
import com.melsatra.insta360.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.melsatra.insta360.nim.uikit.business.session.module.list.MsgAdapter;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.List;

/**
 * The messages of one P2P session (argument "account") and the input to send text. Messages of the session
 * that arrive while it is shown are added and count as read.
 */
public class MessageFragment extends Fragment {

    private static final int HISTORY_LIMIT = 100;

    private String mAccount;
    private RecyclerView mMessageListView;
    private EditText mInputEt;
    private MsgAdapter mAdapter;

    private final Observer<List<IMMessage>> mIncomingObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            boolean ours = false;
            for (IMMessage message : messages) {
                if (message.getSessionId().equals(mAccount)) {
                    showMessage(message);
                    ours = true;
                }
            }
            if (ours) {
                SessionManager.getInstance().clearUnread(requireContext(), mAccount);
            }
        }
    };

    private final MessageListPanelHelper.LocalMessageObserver mClearObserver = new MessageListPanelHelper.LocalMessageObserver() {
        @Override
        public void onClearMessages(String account) {
            if (account.equals(mAccount)) {
                refreshMessageList();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nim_message_fragment, container, false);
        mAccount = getArguments().getString("account");
        mAdapter = new MsgAdapter();
        mMessageListView = (RecyclerView) view.findViewById(R.id.messageListView);
        mMessageListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mMessageListView.setAdapter(mAdapter);
        mInputEt = (EditText) view.findViewById(R.id.editTextMessage);
        view.findViewById(R.id.buttonSendMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(mIncomingObserver, true);
        MessageListPanelHelper.getInstance().registerObserver(mClearObserver, true);
        refreshMessageList();
        return view;
    }

    @Override
    public void onDestroyView() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(mIncomingObserver, false);
        MessageListPanelHelper.getInstance().registerObserver(mClearObserver, false);
        super.onDestroyView();
    }

    /** Nothing of this fragment takes the back key. */
    public boolean onBackPressed() {
        return false;
    }

    /** Reloads the session's latest messages and marks them read. */
    public void refreshMessageList() {
        if (mAdapter == null) {
            return;
        }
        IMMessage anchor = MessageBuilder.createEmptyMessage(mAccount, SessionTypeEnum.P2P, System.currentTimeMillis());
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, HISTORY_LIMIT, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                        if (code == 200 && messages != null) {
                            mAdapter.setNewData(messages);
                            scrollToEnd();
                        }
                    }
                });
        SessionManager.getInstance().clearUnread(requireContext(), mAccount);
    }

    public void onInputPanelExpand() {
        if (mInputEt != null) {
            mInputEt.requestFocus();
        }
    }

    private void sendText() {
        String text = mInputEt.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final IMMessage message = MessageBuilder.createTextMessage(mAccount, SessionTypeEnum.P2P, text);
        mInputEt.setText("");
        // shown whatever the outcome: the message's status tells a failed send
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                showMessage(message);
            }
        });
    }

    private void showMessage(IMMessage message) {
        mAdapter.addData(message);
        scrollToEnd();
    }

    private void scrollToEnd() {
        if (mAdapter.getItemCount() > 0) {
            mMessageListView.scrollToPosition(mAdapter.getItemCount() - 1);
        }
    }
}
