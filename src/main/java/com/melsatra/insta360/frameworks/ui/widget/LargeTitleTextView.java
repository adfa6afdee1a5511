package com.melsatra.insta360.frameworks.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class LargeTitleTextView extends AppCompatTextView{
    public LargeTitleTextView(Context context) {
        super(context);
        initView();
    }

    public LargeTitleTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LargeTitleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // At least 56dp tall (a title that wraps takes the lines it needs), full width, with 24dp side
        // margins and 8dp top. These params stay only if the view is added without params of its own.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setMinHeight(FrameworksSystemUtils.dp2px(56));
        layoutParams.leftMargin = FrameworksSystemUtils.dp2px(24);
        layoutParams.topMargin = FrameworksSystemUtils.dp2px(8);
        layoutParams.rightMargin = FrameworksSystemUtils.dp2px(24);
        setLayoutParams(layoutParams);
        // Opaque black in ARGB.
        setTextColor(0xff000000);
        // The one-argument setTextSize is in sp.
        setTextSize(28);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
