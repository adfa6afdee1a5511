/*
 * Shows one post's comments and lets the user add one; both flows go through CommunityController
 * and come back as events handled on the main thread. Loading stores a new id in
 * mGetCommentsEventId, and the matching CommunityGetCommentsEvent replaces the whole mComments
 * list that the inline adapter binds row by row. Sending stores a new id in mCreateCommentEventId;
 * the matching CommunityEvent either calls the editor's submitSuccess() and reloads, or calls
 * submitFail() and shows an error. Each handler ignores events whose id is not the one it last
 * asked for.
 */
package com.melsatra.insta360.community.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityGetCommentsEvent;
import com.melsatra.insta360.community.model.struct.Comment;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.view.CommentEditor;
import com.melsatra.insta360.community.ui.community.viewholder.CommentViewHolder;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The comments of a post, newest first, with an editor to add one. */
public class CommentActivity extends FrameworksActivity {

    private String mPostId;
    private int mGetCommentsEventId;
    private int mCreateCommentEventId = -1; // no comment sent yet: the 0-id replies of fire() are not ours
    private CommentEditor mEditor;
    /**
     * Backing list of the adapter below; it only changes in onCommunityGetCommentsEvent, where it
     * is replaced as a whole and followed by notifyDataSetChanged().
     */
    private final List<Comment> mComments = new ArrayList<>();
    private final RecyclerView.Adapter<CommentViewHolder> mAdapter = new RecyclerView.Adapter<CommentViewHolder>() {
        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_community_comment, parent, false));
        }

        @Override
        public void onBindViewHolder(CommentViewHolder holder, int position) {
            Comment comment = mComments.get(position);
            // A comment without a user still binds every view: title cleared and avatar set from a
            // null URL, so a recycled row never keeps the previous author.
            if (comment.getUser() != null) {
                holder.mTvTitle.setText(comment.getUser().getUsername());
                CommunityUtils.setAvatar(CommentActivity.this, comment.getUser().getAvatarUrl(), holder.mIvAvatar, 32);
            } else {
                holder.mTvTitle.setText("");
                CommunityUtils.setAvatar(CommentActivity.this, null, holder.mIvAvatar, 32);
            }
            holder.mTvContent.setText(comment.getContent());
            // new Date() reads getCreateTime() as milliseconds since the epoch; the text uses the
            // default time zone and a fixed US locale, so digits do not change with the device
            // language.
            holder.mTvTimeStamp.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(comment.getCreateTime())));
            // The more button is hidden on every row, so this screen offers no per-comment
            // actions.
            holder.mIvMore.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return mComments.size();
        }
    };

    /** Opens the comments of a post; false when no post id is given. */
    public static boolean launch(Activity activity, String postId, int userId, String adapterName, boolean focusToEdit) {
        // A null or empty post id opens nothing and returns false, leaving the caller to react.
        if (TextUtils.isEmpty(postId)) {
            return false;
        }
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("user_id", userId);
        intent.putExtra("adapter_name", adapterName);
        intent.putExtra("focus_to_edit", focusToEdit);
        activity.startActivity(intent);
        return true;
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_community_comment);
        mPostId = getIntent().getStringExtra("post_id");
        ((HeaderBar) findViewById(R.id.community_comment_header_bar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.comment));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.community_comment_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        mEditor = (CommentEditor) findViewById(R.id.community_comment_editor);
        // Each send takes a new event id, so a late reply to an earlier send is ignored by
        // onCommunityEvent.
        mEditor.setOnClickSendListener(comment -> {
            mCreateCommentEventId = FrameworksApplication.getInstance().getEventId();
            CommunityController.getInstance().createComment(mCreateCommentEventId, mPostId, comment, 0);
        });
        // Focus is requested only when the caller passed focus_to_edit as true; a missing extra
        // defaults to false.
        if (getIntent().getBooleanExtra("focus_to_edit", false)) {
            mEditor.mEdComment.requestFocus();
        }
        loadComments();
    }

    private void loadComments() {
        // Each load gets a new id, so after a reload triggered by a send, the reply of an older
        // load is dropped.
        mGetCommentsEventId = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().getComments(mGetCommentsEventId, mPostId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetCommentsEvent(CommunityGetCommentsEvent event) {
        if (event.getEventId() != mGetCommentsEventId) {
            return;
        }
        if (event.getErrorCode() == 0) {
            // Clearing before adding makes the reply replace the list instead of merging, so a
            // reload after sending shows the new comment without duplicating the old ones.
            mComments.clear();
            mComments.addAll(event.getComments());
            mAdapter.notifyDataSetChanged();
        } else {
            // On error the current list is left unchanged.
            CommunityUtils.showErrorToast(this, event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityEvent(CommunityEvent event) {
        if (event.getEventId() != mCreateCommentEventId) {
            return;
        }
        if (event.getErrorCode() == 0) {
            // On success the list is fetched again instead of the sent comment being inserted
            // locally.
            mEditor.submitSuccess();
            loadComments();
        } else {
            mEditor.submitFail();
            CommunityUtils.showErrorToast(this, event);
        }
    }
}
