/*
 * Shows the recent conversations from SessionManager as plain text rows. Each row is the partner's
 * display name, a colon and the last message, with the unread count in parentheses when it is
 * above zero. onResume rebuilds mContacts and the rows in the same loop, so a row's position is
 * the index of the contact that the click handler opens in P2PMessageActivity.
 */
package com.melsatra.insta360.message.session;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melsatra.insta360.message.SessionManager;
import com.melsatra.insta360.message.p2p.P2PMessageActivity;
import com.melsatra.insta360.nim.custom.SharePostAttachment;
import com.melsatra.insta360.nim.custom.WebviewAttachment;
import com.melsatra.insta360.nim.custom.bean.CustomMsgBean;
import com.melsatra.insta360.nim.custom.bean.SharePostActionData;
import com.melsatra.insta360.nim.custom.bean.SharePostDisplayData;
import com.melsatra.insta360.nim.custom.bean.WebviewActionData;
import com.melsatra.insta360.nim.custom.bean.WebviewDisplayData;
import com.melsatra.insta360.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's sessions, latest first, each with its partner, last message and unread count; a click
 * opens the chat. Reloaded whenever the list is shown.
 */
public class SessionListFragment extends Fragment {

    private ListView mListView;
    /**
     * Kept in the same order as the adapter rows, so a clicked position maps straight to its
     * contact. The list is final and is refilled in place, never replaced.
     */
    private final List<RecentContact> mContacts = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built in code rather than inflated, and it gets its adapter only in onResume, so it is
        // empty until the fragment resumes.
        mListView = new ListView(getContext());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The contact id passed on is the partner's IM account id. The position is only
                // valid because mContacts and the rows were built together.
                P2PMessageActivity.start(getContext(), mContacts.get(position).getContactId(), null, "session_list");
            }
        });
        return mListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first stops each resume from appending a second copy of every contact.
        mContacts.clear();
        mContacts.addAll(SessionManager.getInstance().getRecentContacts());
        List<String> rows = new ArrayList<>();
        for (RecentContact contact : mContacts) {
            // For account user_7 whose name isn't cached and whose last message is "hi", the row
            // starts "user_7: hi", because UserInfoHelper falls back to the account id.
            String row = UserInfoHelper.getUserTitleName(contact.getContactId(), SessionTypeEnum.P2P) + ": " + content(contact);
            // A row "Name: hi" with 3 unread becomes "Name: hi (3)"; with 0 unread it stays as it
            // is.
            rows.add(contact.getUnreadCount() > 0 ? row + " (" + contact.getUnreadCount() + ")" : row);
        }
        // A fresh ArrayAdapter over the rebuilt strings replaces the previous adapter on every
        // resume.
        mListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }

    /** The last message as its cell in the chat shows it: the text, or the title of a shared post or web link. */
    private static String content(RecentContact contact) {
        // A shared post is shown by its display title. A missing bean, display or data yields an
        // empty string instead of throwing.
        if (contact.getAttachment() instanceof SharePostAttachment) {
            CustomMsgBean<SharePostDisplayData, SharePostActionData> bean = ((SharePostAttachment) contact.getAttachment()).getCustomMsgBean();
            return bean == null || bean.getDisplay() == null || bean.getDisplay().getData() == null ? "" : bean.getDisplay().getData().getTitle();
        }
        // A web link gets the same treatment, reading the title of its display data.
        if (contact.getAttachment() instanceof WebviewAttachment) {
            CustomMsgBean<WebviewDisplayData, WebviewActionData> bean = ((WebviewAttachment) contact.getAttachment()).getCustomMsgBean();
            return bean == null || bean.getDisplay() == null || bean.getDisplay().getData() == null ? "" : bean.getDisplay().getData().getTitle();
        }
        // Any other attachment, or none, falls back to the contact's content text.
        return contact.getContent();
    }
}
