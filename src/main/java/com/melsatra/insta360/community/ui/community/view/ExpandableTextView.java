/*
 * Shows text collapsed to a fixed number of lines, ending in an ellipsis and a tappable expand
 * hint, or in full with a tappable shrink hint, and switches between the two on taps. setText
 * keeps the caller's text in originSpannable with a content span over all of it.
 * getNewTextByConfig then builds the displayed text for mCurrState from that copy, and
 * setTextInternal hands it to the superclass. The width used for line breaking comes from the
 * current layout, the measured view, or a width the caller supplies; if none is known yet, the
 * full text is shown and a one-time global layout listener rebuilds it once the view is measured.
 * Taps are routed by this view's own touch listener, which finds the span under the finger.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.melsatra.insta360.community.R;

public class ExpandableTextView extends AppCompatTextView {

    /**
     * Values of mCurrState; etv_InitState can set any integer, and getNewTextByConfig shows the
     * plain original text for values other than these two.
     */
    public static final int STATE_SHRINK = 0; // 内容收缩状态
    public static final int STATE_EXPAND = 1; // 内容展开状态

    private static final boolean SHOW_TO_EXPAND_HINT = true; // 收缩状态下结尾是否显示“展开”提示
    private static final boolean SHOW_TO_SHRINK_HINT = true; // 展开状态下最末端是否显示“收起”提示

    private static final String ELLIPSIS_HINT = ".."; // 收缩状态下结尾处的省略提示语
    private static final String GAP_TO_EXPAND_HINT = " "; // 收缩状态下"展开"提示距离内容文本的距离
    private static final String GAP_TO_SHRINK_HINT = " "; // 展开状态下"收起"提示距离内容文本的距离

    private static final int TO_EXPAND_HINT_COLOR = 0xff3498DB; // 收缩状态下“展开”提示语的颜色
    private static final int TO_SHRINK_HINT_COLOR = 0xffE74C3C; // 展开状态下“收起”提示语的颜色
    private static final int TO_EXPAND_HINT_COLOR_BG_PRESSED = 0x55999999; // 收缩状态下"展开"按下时的背景色
    private static final int TO_SHRINK_HINT_COLOR_BG_PRESSED = 0x55999999; // 展开状态下"收起"按下时的背景色
    private static final int MAX_LINES_ON_SHRINK = 2; // 收缩状态下默认展示的行数

    private String mEllipsisHint; // 收缩状态下结尾处的省略提示语
    private String mToExpandHint; // 收缩状态下结尾处用于提示展开的文字
    private String mToShrinkHint; // 展开状态下末尾用于提示收起的文字
    private String mGapToExpandHint = GAP_TO_EXPAND_HINT; // 收缩状态下"展开"提示距离内容文本的距离
    private String mGapToShrinkHint = GAP_TO_SHRINK_HINT; // 展开状态下"收起"提示距离内容文本的距离
    private boolean mShowToExpandHint = SHOW_TO_EXPAND_HINT; // 收缩状态下结尾是否展示“展开”提示语
    private boolean mShowToShrinkHint = SHOW_TO_SHRINK_HINT; // 展开状态下末尾是否展示“收起”提示语

    private int mMaxLinesOnShrink = MAX_LINES_ON_SHRINK; // 收缩状态下默认展示的行数
    private int mToExpandHintColor = TO_EXPAND_HINT_COLOR; // 收缩状态下结尾处“展开”提示语的颜色
    private int mToShrinkHintColor = TO_SHRINK_HINT_COLOR; // 展开状态下结尾处“收起”提示语的颜色
    private int mToExpandHintColorBgPressed = TO_EXPAND_HINT_COLOR_BG_PRESSED; // 收缩状态下"展开"按下时的背景色
    private int mToShrinkHintColorBgPressed = TO_SHRINK_HINT_COLOR_BG_PRESSED; // 展开状态下"收起"按下时的背景色

    private int mCurrState = STATE_SHRINK; // 当前展开/折叠状态, 0表示折叠，1表示展开
    /**
     * Every rebuild starts from this untruncated copy, so collapsing never loses text; it carries
     * mTouchContentSpan over its whole range.
     */
    private SpannableStringBuilder originSpannable; // 原始文本
    /**
     * The text actually displayed; the touch listener looks up spans in this, not in
     * originSpannable.
     */
    private SpannableStringBuilder internalSpannable; // 内部执行逻辑的文本
    /**
     * Kept from the last public setText so that rebuilds after a toggle pass the same buffer type
     * to the superclass.
     */
    private BufferType mBufferType = BufferType.SPANNABLE;
    /**
     * Once positive it is kept; later rebuilds only overwrite it from getLayout(), so the
     * fallbacks run only while it is still 0 or less.
     */
    private int mLayoutWidth = 0; // 控件的有效宽度
    /**
     * Replaced by a fresh DynamicLayout of the original text whenever a collapsed or expanded form
     * is computed; getValidLayout prefers it over the view's own layout.
     */
    private Layout mLayout; // 内容的layout

    private OnExpandListener mOnExpandListener;
    private TouchContentSpan mTouchContentSpan;
    private TouchEndSpan mTouchEndSpan;
    /**
     * When set, these replace the default toggling done by the end and content spans.
     */
    private IOnClickEndListener mClickEndListener;
    private IOnClickContentListener mClickContentListener;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init so that init only fills in hint strings the XML left
        // empty.
        initAttr(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs);
        init();
    }

    private void initAttr(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // getIndexCount and getIndex walk only the attributes actually set in XML, so every unset
        // attribute keeps its field default.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        if (typeArray == null) {
            return;
        }
        int indexCount = typeArray.getIndexCount();
        for (int index = 0; index < indexCount; index++) {
            int attr = typeArray.getIndex(index);
            if (attr == R.styleable.ExpandableTextView_etv_MaxLinesOnShrink) {
                mMaxLinesOnShrink = typeArray.getInteger(attr, MAX_LINES_ON_SHRINK);
            } else if (attr == R.styleable.ExpandableTextView_etv_EllipsisHint) {
                mEllipsisHint = typeArray.getString(attr);
            } else if (attr == R.styleable.ExpandableTextView_etv_ToExpandHint) {
                mToExpandHint = typeArray.getString(attr);
            } else if (attr == R.styleable.ExpandableTextView_etv_ToShrinkHint) {
                mToShrinkHint = typeArray.getString(attr);
            } else if (attr == R.styleable.ExpandableTextView_etv_ToExpandHintShow) {
                mShowToExpandHint = typeArray.getBoolean(attr, SHOW_TO_EXPAND_HINT);
            } else if (attr == R.styleable.ExpandableTextView_etv_ToShrinkHintShow) {
                mShowToShrinkHint = typeArray.getBoolean(attr, SHOW_TO_SHRINK_HINT);
            } else if (attr == R.styleable.ExpandableTextView_etv_ToExpandHintColor) {
                mToExpandHintColor = typeArray.getInteger(attr, TO_EXPAND_HINT_COLOR);
            } else if (attr == R.styleable.ExpandableTextView_etv_ToShrinkHintColor) {
                mToShrinkHintColor = typeArray.getInteger(attr, TO_SHRINK_HINT_COLOR);
            } else if (attr == R.styleable.ExpandableTextView_etv_ToExpandHintColorBgPressed) {
                mToExpandHintColorBgPressed = typeArray.getInteger(attr, TO_EXPAND_HINT_COLOR_BG_PRESSED);
            } else if (attr == R.styleable.ExpandableTextView_etv_ToShrinkHintColorBgPressed) {
                mToShrinkHintColorBgPressed = typeArray.getInteger(attr, TO_SHRINK_HINT_COLOR_BG_PRESSED);
            } else if (attr == R.styleable.ExpandableTextView_etv_InitState) {
                mCurrState = typeArray.getInteger(attr, STATE_SHRINK);
            } else if (attr == R.styleable.ExpandableTextView_etv_GapToExpandHint) {
                mGapToExpandHint = typeArray.getString(attr);
            } else if (attr == R.styleable.ExpandableTextView_etv_GapToShrinkHint) {
                mGapToShrinkHint = typeArray.getString(attr);
            }
        }
        // The TypedArray goes back to the framework pool here and must not be read afterwards.
        typeArray.recycle();
    }

    private void init() {
        // Both spans are created once and reused by every rebuild; they read the outer fields at
        // click and draw time, so they follow the current state without being recreated.
        mTouchEndSpan = new TouchEndSpan();
        mTouchContentSpan = new TouchContentSpan();
        setOnTouchListener(new SpannableClickListener());
        if (TextUtils.isEmpty(mEllipsisHint)) {
            mEllipsisHint = ELLIPSIS_HINT;
        }
        if (TextUtils.isEmpty(mToExpandHint)) {
            // With the shrink hint defaulting to an empty string, the expanded form appends only
            // the gap, and the end span covers zero characters.
            mToExpandHint = "More";
        }
        if (TextUtils.isEmpty(mToShrinkHint)) {
            mToShrinkHint = "";
        }
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the rebuild runs only on the first layout pass, when a real
                // width is available.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setTextInternal(getNewTextByConfig());
            }
        });
    }

    /**
     * Full expected view width including padding, used only while the view has not been measured;
     * 0 means unknown.
     */
    private int mFutureTextViewWidth = 0;

    /**
     * Call this method in your recyclerView Adapter's onBindViewHolder.
     */
    public void updateForRecyclerView(CharSequence text, int futureTextViewWidth, int state) {
        // Width and state must be set before setText, because setText rebuilds the displayed text
        // at once.
        mFutureTextViewWidth = futureTextViewWidth;
        mCurrState = state;
        setText(text);
    }

    public int getExpandState() {
        return mCurrState;
    }

    private SpannableStringBuilder getNewTextByConfig() {
        // Null or empty text needs no hint and is returned unchanged.
        if (TextUtils.isEmpty(originSpannable)) {
            return originSpannable;
        }
        mLayout = getLayout();
        if (mLayout != null) {
            mLayoutWidth = mLayout.getWidth();
        }
        // Width fallbacks, in order: the current layout's width, then the measured view width
        // minus padding, then the caller's future width minus padding.
        if (mLayoutWidth <= 0) {
            if (getWidth() == 0) {
                if (mFutureTextViewWidth == 0) {
                    // With no width known the full text is shown; the global layout listener from
                    // init rebuilds it after measurement.
                    return originSpannable;
                } else {
                    mLayoutWidth = mFutureTextViewWidth - getPaddingLeft() - getPaddingRight();
                }
            } else {
                mLayoutWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            }
        }
        TextPaint paint = getPaint();
        SpannableStringBuilder workingTextBuilder;
        switch (mCurrState) {
            case STATE_SHRINK:// 折叠
                // Lays out the whole original text at the available width, with spacing multiplier
                // 1, no extra spacing and no font padding, to count its lines independently of
                // what is currently displayed.
                mLayout = new DynamicLayout(originSpannable, paint, mLayoutWidth, Layout.Alignment.ALIGN_NORMAL, 1F, 0F, false);
                int lineCount = mLayout.getLineCount();
                // Text that already fits in the collapsed line count is shown as is, without any
                // hint.
                if (lineCount <= mMaxLinesOnShrink) {
                    return originSpannable;
                }
                // Lines are zero-based, so mMaxLinesOnShrink - 1 is the last line that stays
                // visible.
                int indexEnd = getValidLayout().getLineEnd(mMaxLinesOnShrink - 1); // 第MaxLine行,结束位置的index
                int indexBegin = getValidLayout().getLineStart(mMaxLinesOnShrink - 1); // 第MaxLine行,起始位置的index
                int endPos = indexEnd - getLengthOfString(mEllipsisHint) // 减去...的长度
                        - (mShowToExpandHint ? (getLengthOfString(mToExpandHint) + getLengthOfString(mGapToExpandHint)) : 0); // 减去gap + 展开的长度
                // If the character estimate would fall at or before the line start (a short last
                // line or a long hint), the cut starts from the full line end instead.
                int newIndexEnd = (endPos > indexBegin ? endPos : indexEnd);
                // Pixels left on the last visible line after the kept text, with + 0.5 rounding to
                // the nearest int.
                int aLineRemainWidth = getValidLayout().getWidth()
                        - (int) (paint.measureText(originSpannable.subSequence(indexBegin, newIndexEnd).toString()) + 0.5);
                float needWidth = paint.measureText(getContentOfString(mEllipsisHint) + (mShowToExpandHint ? (getContentOfString(mToExpandHint) + getContentOfString(mGapToExpandHint)) : ""));
                // Room to spare means the cut can move right, taking more characters; otherwise it
                // moves left until the hint fits.
                if (aLineRemainWidth > needWidth) {
                    // 4. aLineRemainWidth > space: 1) 在第MaxLine行，补齐省略符...,  2) 行尾部加上"展开"
                    int offset = 0;
                    int usedWidth = 0;
                    // Each pass measures one more character after the cut and stops once that
                    // extra width plus needWidth reaches the free space, or the text runs out.
                    while (aLineRemainWidth > needWidth + usedWidth) {
                        offset++;
                        if (newIndexEnd + offset > originSpannable.length()) {
                            break;
                        }
                        usedWidth = (int) (paint.measureText(originSpannable.subSequence(newIndexEnd, newIndexEnd + offset).toString()) + 0.5);
                    }
                    // The last measured character is the one that overflowed (or lay past the
                    // end), so one fewer is kept.
                    newIndexEnd = newIndexEnd + (offset - 1);
                } else {
                    // 3. aLineRemainWidth < space: 1) 在第MaxLine半行后断行, 2)缩短显示的文字使之大于省略符的空间, 3) 接着便是1，补齐省略符...,  4) 行尾部加上"展开"
                    int offset = 0;
                    int usedWidth = 0;
                    // Example: 10 px free, 30 px needed, characters 8 px wide: offsets -1 to -4
                    // free 8, 16, 24 and 32 px, and the loop stops at -4 because 10 + 32 is not
                    // below 30.
                    while (aLineRemainWidth + usedWidth < needWidth) {
                        offset--;
                        if (newIndexEnd + offset <= indexBegin) {
                            break;
                        }
                        usedWidth = (int) (paint.measureText(originSpannable.subSequence(newIndexEnd + offset, newIndexEnd).toString()) + 0.5);
                    }
                    // Unlike the growing branch, the whole offset is applied, since every measured
                    // character is being removed.
                    newIndexEnd = newIndexEnd + offset;
                }
                // The copy keeps the original spans, with the content span clipped by the delete;
                // trailing line breaks are stripped so the ellipsis continues the visible line
                // instead of starting a new one.
                workingTextBuilder = removeEndLineBreak(new SpannableStringBuilder(originSpannable).delete(newIndexEnd, originSpannable.length()));
                workingTextBuilder.append(mEllipsisHint);
                if (mShowToExpandHint) {
                    workingTextBuilder.append(getContentOfString(mGapToExpandHint)).append(getContentOfString(mToExpandHint));
                    // Only the hint characters get the end span; the appended ellipsis and gap lie
                    // outside the exclusive content span, so they carry no span.
                    workingTextBuilder.setSpan(mTouchEndSpan, workingTextBuilder.length() - getLengthOfString(mToExpandHint), workingTextBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case STATE_EXPAND:// 展开
                if (!mShowToShrinkHint) {
                    return originSpannable;
                }
                mLayout = new DynamicLayout(originSpannable, paint, mLayoutWidth, Layout.Alignment.ALIGN_NORMAL, 1F, 0F, false);
                // Text short enough never to be collapsed gets no shrink hint.
                if (mLayout.getLineCount() <= mMaxLinesOnShrink) {
                    return originSpannable;
                } else {
                    // Gap and shrink hint go after the complete text, and the end span covers only
                    // the hint.
                    workingTextBuilder = new SpannableStringBuilder(originSpannable).append(mGapToShrinkHint).append(mToShrinkHint);
                    workingTextBuilder.setSpan(mTouchEndSpan, workingTextBuilder.length() - getLengthOfString(mToShrinkHint), workingTextBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            default:
                return originSpannable;
        }
        return workingTextBuilder;
    }

    /**
     * Removes any number of trailing '\n' characters, one at a time.
     */
    private SpannableStringBuilder removeEndLineBreak(SpannableStringBuilder builder) {
        // 如果末尾有换行符
        while (builder.toString().endsWith("\n")) {
            builder = builder.delete(builder.length() - 1, builder.length());
        }
        return builder;
    }

    public void setExpandListener(OnExpandListener listener) {
        mOnExpandListener = listener;
    }

    private Layout getValidLayout() {
        // Falls back to the view's own layout when no DynamicLayout has been built yet.
        return mLayout != null ? mLayout : getLayout();
    }

    /**
     * Listeners are called after mCurrState changes, so getExpandState already returns the new
     * state, but before the text is rebuilt; for any other state value nothing flips, but the text
     * is still rebuilt.
     */
    private void toggle() {
        switch (mCurrState) {
            case STATE_SHRINK:
                mCurrState = STATE_EXPAND;
                if (mOnExpandListener != null) {
                    mOnExpandListener.onExpand(this);
                }
                break;
            case STATE_EXPAND:
                mCurrState = STATE_SHRINK;
                if (mOnExpandListener != null) {
                    mOnExpandListener.onShrink(this);
                }
                break;
        }
        setTextInternal(getNewTextByConfig());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Every TextView setText overload routes here, so all incoming text is copied, a null
        // becoming empty, and gets the content span over its full length so any tap on the body
        // reaches TouchContentSpan.
        originSpannable = new SpannableStringBuilder(text == null ? "" : text);
        originSpannable.setSpan(mTouchContentSpan, 0, originSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBufferType = type;
        setTextInternal(getNewTextByConfig());
    }

    private void setTextInternal(SpannableStringBuilder text) {
        internalSpannable = text;
        // Calls the superclass directly, so the display text does not pass back through the
        // overridden setText and overwrite originSpannable.
        super.setText(internalSpannable, mBufferType);
    }

    /**
     * Null counts as length 0, so null hints or gaps take no room in the cut calculation.
     */
    private int getLengthOfString(String string) {
        if (string == null) {
            return 0;
        }
        return string.length();
    }

    // 点击末尾展开/收起的实现
    private class TouchEndSpan extends ClickableSpan {

        /**
         * A custom end listener replaces toggling entirely; it gets the state at tap time, and the
         * view changes nothing itself.
         */
        @Override
        public void onClick(View widget) {
            if (mClickEndListener != null) {
                mClickEndListener.onClickEnd(mCurrState);
            } else {
                toggle();
            }
        }

        public void setPressed(boolean isSelected) {
            mIsPressed = isSelected;
        }

        private boolean mIsPressed;

        /**
         * The colour is chosen at draw time from mCurrState, so the one span instance draws in the
         * expand colour when collapsed and the shrink colour when expanded; the background gets
         * the pressed colour only while mIsPressed is set, otherwise 0.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            switch (mCurrState) {
                case STATE_SHRINK:// 折叠
                    ds.setColor(mToExpandHintColor);
                    ds.bgColor = (mIsPressed ? mToExpandHintColorBgPressed : 0);
                    break;
                case STATE_EXPAND:// 展开
                    ds.setColor(mToShrinkHintColor);
                    ds.bgColor = (mIsPressed ? mToShrinkHintColorBgPressed : 0);
                    break;
            }
            ds.setUnderlineText(false);
        }
    }

    // 点击内容收起的监听
    private class TouchContentSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            // Without a custom listener, tapping the body only collapses expanded text; on
            // collapsed text the tap does nothing.
            if (mClickContentListener != null) {
                mClickContentListener.onClickContent(mCurrState);
            } else {
                if (mCurrState == STATE_EXPAND) {
                    toggle();
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the body keeps the normal text colour instead of a link
            // colour; only the underline is turned off.
            ds.setUnderlineText(false);
        }
    }

    private String getContentOfString(String str) {
        // Null becomes an empty string so string concatenation and appends never insert the text
        // "null".
        return str == null ? "" : str;
    }

    //点击事件的监听，通过Touch事件来实现
    private class SpannableClickListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (internalSpannable == null) {
                return false;
            }
            boolean ret = false;
            int action = event.getAction();
            if (!(v instanceof TextView)) {
                return false;
            }
            TextView widget = (TextView) v;
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Converts view coordinates to layout coordinates by removing total padding and
                // adding the scroll position.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // A zero-length range returns every ClickableSpan touching that offset, possibly
                // both this view's spans and any spans in the caller's text.
                ClickableSpan[] links = internalSpannable.getSpans(off, off, ClickableSpan.class);
                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // A single span, the content span or the end span, is clicked directly.
                        if (links.length == 1) {
                            links[0].onClick(widget);
                        } else {
                            // With several spans, this view's own two are passed over and the
                            // first other ClickableSpan is clicked; if only this view's spans are
                            // present, nothing is clicked.
                            for (ClickableSpan span : links) {
                                // 点击最后的“点击更多/收起”时span也有两个，但是是内容span和"点击更多"的span
                                if (span instanceof TouchContentSpan || span instanceof TouchEndSpan) {
                                    continue;
                                }
                                span.onClick(widget);
                                break;
                            }
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        // On press, the first span's range is selected so it shows as highlighted.
                        Selection.setSelection(internalSpannable,
                                internalSpannable.getSpanStart(links[0]),
                                internalSpannable.getSpanEnd(links[0]));
                    }
                    // Returning true on ACTION_DOWN consumes the gesture so the matching ACTION_UP
                    // reaches this listener.
                    ret = true;
                } else {
                    // Off any span the selection is cleared and false is returned, leaving the
                    // event to normal handling.
                    Selection.removeSelection(internalSpannable);
                }
            }
            return ret;
        }
    }

    // 点击事件监听
    public interface IOnClickEndListener {
        /**
         * Receives mCurrState as it is at the moment of the tap.
         */
        void onClickEnd(int state);
    }

    public interface IOnClickContentListener {
        void onClickContent(int state);
    }

    /**
     * A non-null listener stops body taps from collapsing expanded text.
     */
    public void setOnClickContentListener(IOnClickContentListener listener) {
        mClickContentListener = listener;
    }

    /**
     * A non-null listener stops taps on the hint from toggling; the caller has to change the state
     * itself.
     */
    public void setOnClickEndListener(IOnClickEndListener listener) {
        mClickEndListener = listener;
    }

    // 状态监听
    public interface OnExpandListener {
        /**
         * Called after mCurrState has changed and before the text is rebuilt.
         */
        void onExpand(ExpandableTextView view);

        void onShrink(ExpandableTextView view);
    }
}
