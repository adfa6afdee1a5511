/*
 * Holds cover-tile rows, one PostImageInfo per post, with a select mode and a display mode fixed
 * when the group is built. Unlike most groups, it takes a header id from the caller for a sticky
 * header. addPosts appends and getPostList copies the posts back out in order.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.community.view.PostImageView;

import java.util.ArrayList;
import java.util.List;

/** Post cover tiles of a user home (three to a row). */
public class PostImageData extends BaseData<PostImageData.PostImageInfo> {

    public static class PostImageInfo implements ICommunityDataInfo {
        private final Post mPost;

        PostImageInfo(Post post) {
            mPost = post;
        }

        public Post getPost() {
            return mPost;
        }
    }

    private final PostImageView.SelectMode mSelectMode;
    private final PostImageView.Mode mMode;

    public PostImageData(boolean visible, PostImageView.SelectMode selectMode, PostImageView.Mode mode, int headerId) {
        super(visible, headerId);
        mSelectMode = selectMode;
        mMode = mode;
    }

    public PostImageView.SelectMode getSelectMode() {
        return mSelectMode;
    }

    public PostImageView.Mode getMode() {
        return mMode;
    }

    /**
     * Appends without clearing, so AdapterUtils.setPostImageData clears first for a replace. Null
     * input is not accepted here; the AdapterUtils callers check for it.
     */
    public void addPosts(List<Post> posts) {
        for (Post post : posts) {
            add(new PostImageInfo(post));
        }
    }

    /**
     * A fresh list is returned each time, so editing it leaves the group unchanged.
     */
    public List<Post> getPostList() {
        List<Post> posts = new ArrayList<>();
        for (PostImageInfo info : mList) {
            posts.add(info.getPost());
        }
        return posts;
    }

    @Override
    public int getType() {
        return CommunityDataType.POST_IMAGE;
    }
}
