/*
 * A tab cell that inflates an icon, a label and a red-dot badge into itself and styles them from
 * XML attributes. The constructor inflates and caches the children, then initView reads tab
 * height, icon, text colour list and text size into them. Only the AttributeSet constructor
 * exists, so the view is built from layout XML or with attributes supplied by code. setSelect
 * marks icon and label selected together so state-based drawables and colours switch as one.
 */
package com.melsatra.insta360.frameworks.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class MainTabItem extends RelativeLayout {
    ConstraintLayout mContianer;
    ImageView mImage;
    TextView mText;
    View mRedDot;

    public MainTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_main_tab_item, this);

        mContianer = findViewById(R.id.main_tab_container);
        mImage = findViewById(R.id.main_tab_image);
        mText = findViewById(R.id.main_tab_text);
        mRedDot = findViewById(R.id.main_tab_red_dot);

        // Must run after the children are cached, because it writes to them.
        initView(context, attrs);
    }

    /**
     * @desc: 初始化组件
     * @param: [context, attrs]
     * @return: void
     */
    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MainTabItem);
        ViewGroup.LayoutParams layoutParams = mContianer.getLayoutParams();
        // tabHeight falls back to 56 dp in pixels; the pixel value is truncated to int and applied
        // to the inner container, not this view.
        layoutParams.height = (int) typedArray.getDimension(R.styleable.MainTabItem_tabHeight, FrameworksSystemUtils.dp2px(56));
        mContianer.setLayoutParams(layoutParams);

        // With tabImage unset this is null, which leaves the icon empty.
        mImage.setImageDrawable(typedArray.getDrawable(R.styleable.MainTabItem_tabImage));

        // A colour state list lets the label colour follow the selected state that setSelect sets.
        ColorStateList colorStateList = typedArray.getColorStateList(R.styleable.MainTabItem_tabTextColor);
        mText.setTextColor(colorStateList);
        float textSize = typedArray.getDimension(R.styleable.MainTabItem_tabTextSize, 12f);
        // Applied as raw pixels because getDimension already converted units; the fallback 12f is
        // therefore 12 px, not 12 sp.
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        typedArray.recycle();
    }

    /**
     * @desc: 设置文字
     * @param: [text]
     * @return: void
     */
    public void setText(String text) {
        mText.setText(text);
    }

    /**
     * @desc: 设置是否被选中
     * @param: [isSelect]
     * @return: void
     */
    public void setSelect(boolean isSelect) {
        // Only the two children change state; this view's own selected state is left as it is.
        mImage.setSelected(isSelect);
        mText.setSelected(isSelect);
    }

    /**
     * @desc: 设置红点可见性
     * @param: [visible]
     * @return: void
     * 可选值：View.VISIBLE/View.INVISIBLE/View.GONE
     */
    public void setRedDotVisibility(int visible) {
        // Passed straight through: INVISIBLE keeps the badge's space, GONE frees it.
        mRedDot.setVisibility(visible);
    }
}
