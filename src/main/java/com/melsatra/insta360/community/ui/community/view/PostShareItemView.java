/*
 * Builds its layout in code, with no XML. It is a horizontal row, vertically centred, with 12 dp
 * padding all round, holding a 24×24 dp icon followed by a wrap-content label. The label gets a
 * further 12 dp on its left to separate it from the icon. setText and setRes fill in the two views
 * after construction.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

/** One album entry of the post-share sheet: an icon and its label in a row. */
public class PostShareItemView extends LinearLayout {

    private final ImageView mIvIcon;
    private final TextView mTvText;

    public PostShareItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // One 12 dp value, in pixels, is used for the outer padding and for the gap before the
        // text.
        int padding = FrameworksSystemUtils.dp2px(12);
        setPadding(padding, padding, padding, padding);
        mIvIcon = new ImageView(context);
        addView(mIvIcon, new LayoutParams(FrameworksSystemUtils.dp2px(24), FrameworksSystemUtils.dp2px(24)));
        mTvText = new TextView(context);
        // Left-only padding puts the gap between icon and text without adding space elsewhere.
        mTvText.setPadding(padding, 0, 0, 0);
        addView(mTvText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        mTvText.setText(text);
    }

    public void setRes(int resId) {
        mIvIcon.setImageResource(resId);
    }
}
