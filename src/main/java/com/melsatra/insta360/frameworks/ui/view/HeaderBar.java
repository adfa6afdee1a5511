/*
 * A top bar for screens: a back icon, a centred title with an optional subtitle, an optional
 * right-hand icon or text, and a bottom divider line. The constructor inflates one of two layouts
 * according to the app-wide HeaderTheme, reads the HeaderBar XML attributes for colours and icons,
 * and applies them once; later setters each change a single view. Clicking the back icon or the
 * title goes through onBackClicked, which calls a registered listener or else hides the keyboard
 * and calls the hosting Activity's onBackPressed. setExtraBtnText and onLayout work together to
 * keep the title clear of the right-hand text.
 */
package com.melsatra.insta360.frameworks.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;

/**
 * 通用页面顶部Bar
 *
 */
public class HeaderBar extends RelativeLayout {

    public static final int DEFAULT_BACKGROUND_COLOR = Color.WHITE;
    public static final int DEFAULT_BOTTOM_LINE_COLOR = 0xFFCCCCCC;

    /**
     * Chooses the layout initView inflates: Bigger selects view_bigger_header_bar, and any other
     * value selects view_header_bar.
     */
    public enum HeaderTheme {
        Normal,
        Bigger
    }

    ImageView mBtnBack;
    ImageView mBtnExtra;
    TextView mTitle;
    TextView mTvExtra;
    TextView mSubTitle;
    RelativeLayout mLayout;
    View mLine;

    private int mBackgroundColor;
    private int bottomLineColor;
    private String extraBtnText;
    private Drawable extraBtnResources;
    private Drawable backBtnResources;
    private boolean mBackBtnVisible;
    private String mTitleText;
    private int mTitleColor;
    /**
     * When set, this replaces the default back handling in onBackClicked entirely; setting it back
     * to null restores the default.
     */
    private IOnHeaderBarBackClickedListener mOnHeaderBarBackClickedListener;

    public interface IOnHeaderBarBackClickedListener {
        void onBackPressed();
    }

    public HeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        //区分normal和bigger
        int layoutRes = FrameworksApplication.getInstance().getFrameworksConfig().getHeaderTheme()
                == HeaderTheme.Bigger ? R.layout.view_bigger_header_bar : R.layout.view_header_bar;
        // Inflating with this view as root attaches the layout's views directly to the bar, so
        // both layouts need every id that is looked up below.
        View view = LayoutInflater.from(context).inflate(layoutRes, this);

        mTitle = (TextView) view.findViewById(R.id.headerBar_title);
        mSubTitle = (TextView) view.findViewById(R.id.headerBar_sub_title);
        mLayout = (RelativeLayout) view.findViewById(R.id.headerBar_layout);
        mLine = view.findViewById(R.id.headerBar_line);
        mBtnExtra = (ImageView) view.findViewById(R.id.headerBar_extra_btn);
        mTvExtra = (TextView) view.findViewById(R.id.headerBar_extra_text);
        mBtnBack = (ImageView) view.findViewById(R.id.headerBar_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
        // The title is a second back target, so tapping it behaves exactly like tapping the back
        // icon.
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
        // Attributes missing from the XML fall back to a white background, a 0xFFCCCCCC line, a
        // black title and a visible back button; the array is recycled only after every read below
        // has finished.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HeaderBar);
        mBackgroundColor = typedArray.getColor(R.styleable.HeaderBar_hb_bg_color, DEFAULT_BACKGROUND_COLOR);
        bottomLineColor = typedArray.getColor(R.styleable.HeaderBar_hb_bottom_line_color, DEFAULT_BOTTOM_LINE_COLOR);
        extraBtnResources = typedArray.getDrawable(R.styleable.HeaderBar_hb_extra_btn);
        backBtnResources = typedArray.getDrawable(R.styleable.HeaderBar_hb_back_btn);
        mBackBtnVisible = typedArray.getBoolean(R.styleable.HeaderBar_hb_back_btn_visible, true);
        mTitleColor = typedArray.getColor(R.styleable.HeaderBar_hb_title_color, Color.BLACK);
        typedArray.recycle();

        //apply theme
        mLayout.setBackgroundColor(mBackgroundColor);
        mTitle.setTextColor(mTitleColor);
        // The right-hand text has no colour attribute of its own and takes the title colour.
        mTvExtra.setTextColor(mTitleColor);
        mLine.setBackgroundColor(bottomLineColor);
        // Without an hb_back_btn drawable, the icon from the inflated layout is kept.
        if (backBtnResources != null) {
            mBtnBack.setImageDrawable(backBtnResources);
        }

        if (!mBackBtnVisible) {
            mBtnBack.setVisibility(View.GONE);
        } else {
            mBtnBack.setVisibility(View.VISIBLE);
        }

        // The extra icon is shown only when hb_extra_btn supplies a drawable;
        // setBtnExtraVisibility can override this later.
        if (extraBtnResources != null) {
            mBtnExtra.setVisibility(VISIBLE);
            mBtnExtra.setImageDrawable(extraBtnResources);
        } else {
            mBtnExtra.setVisibility(GONE);
        }
        // The right-hand text always starts hidden and appears only once setExtraBtnText receives
        // non-empty text.
        mTvExtra.setVisibility(GONE);
    }

    public void setTitle(String title) {
        mTitleText = title;
        mTitle.setText(mTitleText);
    }

    public void setExtraBtnText(String extraBtnText) {
        this.extraBtnText = extraBtnText;
        if (TextUtils.isEmpty(this.extraBtnText)) {
            mTvExtra.setVisibility(View.GONE);
            mTvExtra.setText("");
        } else {
            mTvExtra.setVisibility(View.VISIBLE);
            mTvExtra.setText(this.extraBtnText);
        }
        // The title's room ends where a right-hand text wider than the layout's 48dp margin begins (see onLayout).
        mTvExtra.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        LayoutParams title = (LayoutParams) mTitle.getLayoutParams();
        // Example: a back icon 120px wide and a visible text measuring 150px give an end margin of
        // 150px; with empty text the margin falls back to 120px.
        title.setMarginEnd(Math.max(mBtnBack.getLayoutParams().width, mTvExtra.getVisibility() == VISIBLE ? mTvExtra.getMeasuredWidth() : 0));
        mTitle.setLayoutParams(title);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example: a text whose left edge is at 850px and a title whose right edge is at 900px
        // shift the title 50px left; at 950px the result is clamped to 0 and the title stays put.
        // Translation is applied after layout, so the margin set in setExtraBtnText is left
        // unchanged.
        super.onLayout(changed, l, t, r, b);
        // The title stays centred unless that runs it under the right-hand text; then it moves left to clear it.
        mTitle.setTranslationX(mTvExtra.getVisibility() == VISIBLE ? Math.min(0, mTvExtra.getLeft() - mTitle.getRight()) : 0);
    }

    /**
     * Only the right-hand text is enabled or disabled; the extra icon is not touched.
     */
    public void setExtraBtnEnable(boolean enable) {
        mTvExtra.setEnabled(enable);
    }

    public void setTitleTextColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setOnHeaderBarBackClickedListener(IOnHeaderBarBackClickedListener listener) {
        mOnHeaderBarBackClickedListener = listener;
    }

    /**
     * With no listener and a context that is not an Activity, a click does nothing. Otherwise the
     * keyboard is hidden first, and then onBackPressed is called on that same Activity.
     */
    private void onBackClicked() {
        if (mOnHeaderBarBackClickedListener != null) {
            mOnHeaderBarBackClickedListener.onBackPressed();
        } else {
            Context context = getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                KeyboardUtils.hideKeyboard(activity);
                activity.onBackPressed();
            }
        }
    }

    public void setSubTitle(String text) {
        // Null or empty text hides the subtitle but leaves its previous text in place.
        if (TextUtils.isEmpty(text)) {
            mSubTitle.setVisibility(View.GONE);
        } else {
            mSubTitle.setVisibility(View.VISIBLE);
            mSubTitle.setText(text);
        }

    }

    public void setBtnExtraVisibility(boolean isVisibility) {
        if (isVisibility) {
            mBtnExtra.setVisibility(VISIBLE);
        } else {
            mBtnExtra.setVisibility(GONE);
        }
    }

    /**
     * The extra icon and the extra text take separate click listeners.
     */
    public void setOnClickBtnExtraListener(OnClickListener onClickBtnExtraListener) {
        mBtnExtra.setOnClickListener(onClickBtnExtraListener);
    }

    public void setOnClickTextExtraListener(OnClickListener onClickTextExtraListener) {
        mTvExtra.setOnClickListener(onClickTextExtraListener);
    }

}
