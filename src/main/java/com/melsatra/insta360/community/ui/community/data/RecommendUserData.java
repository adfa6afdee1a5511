/*
 * Wraps a list of users as a single community feed item of type 18 with no header id. setUsers
 * stores the list in an inner RecommendUser holder. size reports one item only when that holder
 * has a non-empty list, and get returns the holder whatever position is asked.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.User;

import java.util.List;

public class RecommendUserData implements ICommunityData {

    public void setUsers(List<User> users){
        mRecommendUser = new RecommendUser(users);
    }

    public class RecommendUser implements ICommunityDataInfo{
        private List<User> mUsers;

        public RecommendUser(List<User> users){
            mUsers = users;
        }

        public List<User> getUsers() {
            return mUsers;
        }
    }

    private RecommendUserData.RecommendUser mRecommendUser;
    @Override
    public int getType() {
        return 18;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    @Override
    public int size() {
        // A null holder, a null list or an empty list all count as zero items, so an empty
        // recommendation takes no feed slot.
        return (mRecommendUser!=null&&mRecommendUser.getUsers()!=null&&mRecommendUser.getUsers().size()!=0)?1:0;
    }

    @Override
    public ICommunityDataInfo get(int pos) {
        return mRecommendUser;
    }

    @Override
    public void remove(int pos) {

    }

    @Override
    public boolean isVisible() {
        // Always reports invisible, and setVisible and remove leave the holder unchanged.
        return false;
    }

    @Override
    public void setVisible(boolean visible) {

    }
}
