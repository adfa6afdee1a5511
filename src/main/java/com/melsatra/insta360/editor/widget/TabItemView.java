package com.melsatra.insta360.editor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.melsatra.insta360.editor.R;

public class TabItemView extends RelativeLayout {

    private ImageView mImageView;
    private TextView mTextView;

    public TabItemView(Context context) {
        super(context);
        initView(context, null);
    }

    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public TabItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Because attachToRoot is true, the inflated root is this view itself, and the image and
        // text children are looked up inside it.
        View rootView = inflater.inflate(R.layout.editor_tab_item, this, true);
        mImageView = rootView.findViewById(R.id.image);
        mTextView = rootView.findViewById(R.id.text);

        // The single-argument constructor passes null, so the layout's own defaults are kept for
        // the image and the text.
        if (attrs == null) {
            return;
        }

        // A missing image or text attribute gives null, which clears that child's image or text.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabItemView);
        Drawable imageDrawable = typedArray.getDrawable(R.styleable.TabItemView_image);
        mImageView.setImageDrawable(imageDrawable);
        String str = typedArray.getString(R.styleable.TabItemView_text);
        mTextView.setText(str);
        typedArray.recycle();
    }

    /**
     * Changes the text or image after inflation, taking a resource id instead of the XML
     * attributes.
     */
    public void setText(@StringRes int textRes) {
        mTextView.setText(textRes);
    }

    public void setImage(@DrawableRes int imageRes) {
        mImageView.setImageResource(imageRes);
    }
}
