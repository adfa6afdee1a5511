package com.melsatra.insta360.community.ui.user.profileitem;

import android.content.Context;

/**
 * One row of the profile screen: a label, an optional sub text and a value shown as text
 * (type 1) or as an avatar (type 2); a click opens the row's editor.
 */
public abstract class ProfileItem {

    public String mPrimaryText;
    public String mSubText;
    public String mValue;
    public int mType;
    public boolean mShowArrow;

    public String getPrimaryText() {
        return mPrimaryText;
    }

    public String getSubText() {
        return mSubText;
    }

    public String getValue() {
        return mValue;
    }

    public int getType() {
        return mType;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public boolean isShowBaseLine() {
        return false;
    }

    public abstract void onClick(Context context);
}
