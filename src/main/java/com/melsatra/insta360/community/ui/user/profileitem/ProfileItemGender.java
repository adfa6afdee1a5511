/*
 * Profile row for the user's gender: it turns the stored code into a readable label and opens
 * GenderActivity with that code when tapped, always showing its arrow and base line.
 */
package com.melsatra.insta360.community.ui.user.profileitem;

import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.user.GenderActivity;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class ProfileItemGender extends ProfileItem{

    private int mIntValue;

    public ProfileItemGender() {
        mShowArrow = true;
        mType = 1;
        mPrimaryText = FrameworksStringUtils.getInstance().getString(R.string.gender);
    }

    @Override
    public void setValue(String s) {
        // The string must be numeric or Integer.valueOf throws NumberFormatException. The parsed
        // code is kept for onClick, while the label below is chosen from the same string: "0" is
        // male, "1" is female and anything else is not set.
        mIntValue = Integer.valueOf(s);
        switch (s) {
            case "0":
                mValue = FrameworksStringUtils.getInstance().getString(R.string.male);
                break;
            case "1":
                mValue = FrameworksStringUtils.getInstance().getString(R.string.female);
                break;
            default:
                mValue = FrameworksStringUtils.getInstance().getString(R.string.not_set);
                break;
        }
    }

    @Override
    public void onClick(Context context) {
        Intent intent = new Intent(context, GenderActivity.class);
        intent.putExtra("gender", mIntValue);
        context.startActivity(intent);
    }

    @Override
    public boolean isShowBaseLine() {
        return true;
    }
}
