/*
 * A FrameLayout that shows one selected tag as text. Every constructor inflates the tag layout
 * into itself and caches its TextView, and setText then only updates that cached view.
 */
package com.melsatra.insta360.share.ui.single.simple;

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
        // Passing this as the root attaches the inflated layout to the frame and returns the frame
        // itself, so the lookup below searches the frame's children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_simple_tag_selected, this);
        mTvTag = view.findViewById(R.id.share_simple_tag_tag_text_tv);
    }


    public void setText(String text){
        mTvTag.setText(text);
    }
}
