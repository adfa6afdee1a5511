/*
 * Highlights every #tag in the text and makes deleting the last character of a tag remove the
 * whole tag. onTextChanged records where the caret should go and whether a one-character deletion
 * hit a known tag end. afterTextChanged then deletes the rest of that tag, or re-scans for tags,
 * and calls setText only when highlighting must change. getTitleSpan rebuilds mTags on every scan,
 * so the map always reflects the last scanned text. mIsChanged blocks the watcher from reacting to
 * its own edits, since delete and setText fire it again.
 */
package com.melsatra.insta360.share.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.melsatra.insta360.share.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("AppCompatCustomView")
public class TagEditText extends EditText {

    /**
     * True while afterTextChanged is editing, so the nested watcher calls its own edits cause do
     * nothing.
     */
    private boolean mIsChanged;
    /**
     * Maps the offset of a tag's last character to {tag start, that offset}; cleared and refilled
     * by each getTitleSpan call.
     */
    private HashMap<Integer, Integer[]> mTags = new HashMap<>();
    /**
     * Key into mTags of a tag whose last character was just deleted; -1 means no deletion is
     * pending.
     */
    private int mDeleteEnd = -1;
    private int mCursorPosition;


    public TagEditText(Context context) {
        super(context);
        initView();
    }

    public TagEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TagEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!mIsChanged) {
                    // a single character removed right at the end of a tag deletes the whole tag
                    if (before == 1 && count == 0
                            && mTags.containsKey(start)) {
                        mDeleteEnd = start;
                    }
                    // Caret to restore after the text is replaced, e.g. typing one character at
                    // offset 5 gives 6.
                    mCursorPosition = start + count;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    return;
                }
                if (mIsChanged) {
                    return;
                }

                mIsChanged = true;

                // The tag's last character is already gone, so delete(tag[0], tag[1]) removes the
                // rest: in "#ab c", deleting 'b' at 2 leaves "#a c", and delete(0, 2) leaves " c"
                // with the caret at 0.
                if (mDeleteEnd != -1) {
                    Integer[] tag = mTags.get(mDeleteEnd);
                    editable.delete(tag[0], tag[1]);
                    mCursorPosition = tag[0];
                    mTags.remove(mDeleteEnd);
                    mDeleteEnd = -1;
                    SpannableString span = getTitleSpan(editable.toString());
                    setText(span);
                } else {
                    // mTags is copied before getTitleSpan clears and refills it, so the sizes can
                    // be compared; setText runs only when the number of tags changed, and ordinary
                    // typing keeps the current Editable.
                    HashMap<Integer, Integer[]> tags = (HashMap) mTags.clone();
                    SpannableString span = getTitleSpan(editable.toString());
                    if (tags.size() != mTags.size()) {
                        setText(span);
                    }
                }

                mIsChanged = false;
                setSelection(mCursorPosition);
                invalidate();
            }
        });
    }

    /**
     * Scans the text for tags and returns a copy with each tag coloured by a TextClickableSpan,
     * recording every match in mTags.
     */
    private SpannableString getTitleSpan(String editableText) {
        // a trailing separator lets a tag at the very end of the text match too
        String matchText = editableText + ",";
        SpannableString span = new SpannableString(editableText);

        // A tag is '#' followed by one or more characters other than '#', '|' or whitespace, ended
        // lazily by the first whitespace or listed ASCII or full-width punctuation character.
        String regex =
                "#([^#|\\s]+?)[\\s\\《\\》\\、\\】\\【\\）\\（\\……\\…\\￥\\！\\，\\。\\？\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]\\{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\,\\.\\|\\?]";
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(matchText);
        if (mTags != null) {
            mTags.clear();
        }
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // end is one past the separator, so end - 2 is the tag's last character; for "#ab,"
            // start is 0, end is 4, the key is 2, and the span covers 0 to 3, leaving the
            // separator uncoloured.
            mTags.put(end - 2, new Integer[]{start, end - 2});
            span.setSpan(new TextClickableSpan(null, getResources().getColor(R.color.follow)), start,
                    end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
