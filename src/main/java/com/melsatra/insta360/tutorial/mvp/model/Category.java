package com.melsatra.insta360.tutorial.mvp.model;

/**
 * One tutorial category (a tab). modifyTime is the server's; lastModifyTime is the one the user has
 * seen, so the category has news while the two differ.
 */
public class Category {

    private long mId;
    private String mCategoryName;
    private long mModifyTime;
    private long mLastModifyTime;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    public long getModifyTime() {
        return mModifyTime;
    }

    public void setModifyTime(long modifyTime) {
        mModifyTime = modifyTime;
    }

    public long getLastModifyTime() {
        return mLastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        mLastModifyTime = lastModifyTime;
    }

    public boolean hasNew() {
        return mModifyTime > mLastModifyTime;
    }

    /**
     * Marks the current server time as seen.
     */
    public void read() {
        mLastModifyTime = mModifyTime;
    }
}
