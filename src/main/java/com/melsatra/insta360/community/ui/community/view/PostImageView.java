/*
 * Shows one post as a tile. setPost stores the post and redraws the cover image, a lock mark, a
 * media type icon, hot or editor badges and a selection marker. The mode, select mode and selected
 * flag are only stored by their setters and take effect on the next setPost, so they must be set
 * before it. After construction the defaults are normal select mode, the Other mode and not
 * selected. Taps and long presses on the cover go to an optional listener.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class PostImageView extends LinearLayout {
    //type vs mediaType (1:图片 2:360视频   3：相册 4: 普通视频  5：全景相册)
    //mode :  1：post for user   2：post for other
    //select_mode   1: 普通模式   2：选择模式
    //selected   是否被选中

    public ImageView mIvMediaType;
    public FrameLayout mFlBackground;
    public ImageView mIvSelect;
    public ImageView mIvCover;
    public ImageView mIvLock;
    public LinearLayout mLlBackground;

    public ImageView mIvHot;

    public ImageView mIvEditor;


    /**
     * Display state read by updateGeneral and updateSelect; mPost must be set before either of
     * them runs.
     */
    private Post mPost;
    private Mode mMode;
    private SelectMode mSelectMode;
    private boolean mIsSelected;


    public PostImageView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PostImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PostImageView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mIsSelected = false;
        LayoutInflater.from(context).inflate(R.layout.recyclerview_item_community_post_image_view, this);
        mIvMediaType = (ImageView) findViewById(R.id.community_post_image_view_iv_media_type);
        mFlBackground = (FrameLayout) findViewById(R.id.community_post_image_view_fl);
        mIvSelect = (ImageView) findViewById(R.id.community_post_image_view_iv_select);
        mIvCover = (ImageView) findViewById(R.id.community_post_image_view_iv_cover);
        mIvLock = (ImageView) findViewById(R.id.community_post_image_view_iv_lock);
        mLlBackground = (LinearLayout) findViewById(R.id.community_post_image_view_ll);
        mIvHot = (ImageView) findViewById(R.id.community_post_image_hot);
        mIvEditor = (ImageView) findViewById(R.id.community_post_image_editor_choice);
        // Sets the defaults without redrawing, since no post is bound yet and updateUI needs one.
        setSelectMode(SelectMode.NORMAL);
        setMode(Mode.Other);
        mIvCover.setOnClickListener(view -> {
            if (this.mOnPostImageViewListener != null) {
                mOnPostImageViewListener.onClick(view);
            }
        });

        // With no listener the long press returns false, so the event is not consumed.
        mIvCover.setOnLongClickListener(view -> {
            if (this.mOnPostImageViewListener != null) {
                return mOnPostImageViewListener.onLongClick(view);
            }
            return false;
        });

    }

    public void setPost(Post post) {
        mPost = post;
        updateUI();
    }

    public void setSelectMode(SelectMode selectMode) {
        mSelectMode = selectMode;
    }

    /**
     * Stores the flag for updateSelect only. Super is not called, so View's own selected state is
     * left as it was, and nothing is redrawn until setPost.
     */
    @Override
    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * Redraws everything from mPost, mMode, mSelectMode and mIsSelected; setPost is its only
     * caller.
     */
    private void updateUI() {
        updateGeneral();
        updateSelect();
    }

    private void updateGeneral() {
        // 封面
        Glide.with(getContext()).load(mPost.getCover()).apply(new RequestOptions()
                .placeholder(R.drawable.community_post_image_placeholder).error(R.drawable.community_post_image_placeholder)).into(mIvCover);

        // 锁
        if (mMode == Mode.User) {
            // In User mode the lock shows for a post with no user, or for a post whose user id
            // CommunityUtils.isMySelf matches and that is not public. For example, such a private
            // post shows the lock, while another user's private post hides it. In Other mode the
            // lock is always hidden.
            if (mPost.getUser() != null) {
                if (!CommunityUtils.isMySelf(mPost.getUser().getUserId()) || mPost.isPublic()) {
                    mIvLock.setVisibility(GONE);
                } else {
                    mIvLock.setVisibility(VISIBLE);
                }
            } else {
                mIvLock.setVisibility(VISIBLE);
            }

        } else {
            mIvLock.setVisibility(GONE);
        }

        // 类型
        if (mPost.getType() == 3) {
            // Type 3 hides the icon. Types 1, 2, 4 and 5 get their icon from the switch below, and
            // any other type leaves the icon visible with whatever image it last had.
            mIvMediaType.setVisibility(GONE);
        } else {
            mIvMediaType.setVisibility(VISIBLE);
        }
        switch (mPost.getType()) {
            case 1:
                mIvMediaType.setImageResource(R.drawable.community_ic_360photo_n);
                break;
            case 2:
                mIvMediaType.setImageResource(R.drawable.community_ic_panovideo_n);
                break;
            case 4:
                mIvMediaType.setImageResource(R.drawable.community_ic_video_a);
                break;
            case 5:
                mIvMediaType.setImageResource(R.drawable.community_ic_albums_n);
                break;
        }

        // 热门与精选标记
        if (mMode == Mode.User) {
            // The badge check comes first, so a post with both a badge and the popular flag shows
            // only the editor mark. Both marks stay hidden outside User mode.
            if (mPost.isHasBadge()) {
                mIvEditor.setVisibility(VISIBLE);
                mIvHot.setVisibility(GONE);
            } else if (mPost.isPopular_flag()) {
                mIvHot.setVisibility(VISIBLE);
                mIvEditor.setVisibility(GONE);
            } else {
                mIvHot.setVisibility(GONE);
                mIvEditor.setVisibility(GONE);
            }
        } else {
            mIvHot.setVisibility(GONE);
            mIvEditor.setVisibility(GONE);
        }
    }

    private void updateSelect() {
        switch (mSelectMode) {
            case NORMAL:
                mIvSelect.setVisibility(GONE);
                break;
            case SELECT:
                mIvSelect.setVisibility(VISIBLE);
                break;
        }
        // The selected look is applied even while the marker is hidden in normal mode, so
        // switching to select mode shows the right state after the next setPost.
        if (mIsSelected) {
            mIvSelect.setImageResource(R.drawable.community_ic_following_n);
            mIvSelect.setBackgroundResource(R.drawable.circle_selected_button);
        } else {
            mIvSelect.setImageResource(R.color.transparent);
            mIvSelect.setBackgroundResource(R.drawable.circle_select_button);
        }
    }

    public void setOnPostImageViewListener(IOnPostImageViewListener onPostImageViewListener) {
        mOnPostImageViewListener = onPostImageViewListener;
    }

    /**
     * Optional. Both cover handlers check it for null at event time, so it can be set or cleared
     * at any point after construction.
     */
    private IOnPostImageViewListener mOnPostImageViewListener;

    public interface IOnPostImageViewListener {
        void onClick(View v);

        boolean onLongClick(View v);
    }

    public enum SelectMode {
        NORMAL,
        SELECT,
    }

    public enum Mode {
        User,
        Other,
    }
}
