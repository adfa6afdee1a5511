/*
 * Shows one selected tag as text inside a FrameLayout inflated from view_simple_tag_selected.
 * Every constructor inflates that layout into this view, so setText works no matter which
 * constructor built it.
 */
package com.melsatra.insta360.share.ui.view.simpleTag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.insta360.share.R;

public class SimpleTagSelectedView extends FrameLayout {
    private TextView mTvTag;
    public SimpleTagSelectedView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public SimpleTagSelectedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SimpleTagSelectedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout and returns this view, so the lookup
        // searches the newly inflated children.
        View mRootView = LayoutInflater.from(context).inflate(R.layout.view_simple_tag_selected, this);
        mTvTag = (TextView) mRootView.findViewById(R.id.share_simple_tag_tag_text_tv);
    }

    public void setText(String text){
        mTvTag.setText(text);
    }
}
