/*
 * Same compound input field as AccountEditText, built on its own layout: an EditText with a clear
 * button and an optional password toggle, with only setText, setHint and getText exposed. A
 * password attribute read in the constructor decides whether the toggle shows and whether input
 * starts masked. Every edit posts EdittextChangeEvent on the default EventBus three times, from
 * before, during and after the change, including edits from setText and the clear button.
 * Listening screens use these events to re-validate their inputs. The clear button is visible only
 * while the field is non-empty.
 */
package com.melsatra.insta360.account.mvp.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.event.EdittextChangeEvent;

import org.greenrobot.eventbus.EventBus;

public class AccountV2EditText extends RelativeLayout {

    /**
     * Found in the inflated layout by id; the click listeners below assume each lookup succeeds.
     */
    ImageView mClear;
    ImageView mPasswordVisible;
    EditText mEditText;

    /**
     * Tracks masking; updated only in setPasswordVisible so the input type and icon match it.
     */
    private boolean mIsPasswordVisible;
    /**
     * Read once from attributes; when false, the toggle is hidden and its click is ignored.
     */
    private boolean mIsUsedForPassword;

    public AccountV2EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // This view is the inflation root, so the layout's children become its direct children.
        View thisView = inflater.inflate(R.layout.view_account_v2_edittext, this);
        mClear = (ImageView) thisView.findViewById(R.id.account_edittext_clear);
        mPasswordVisible = (ImageView) thisView.findViewById(R.id.account_edittext_password_visible);
        mEditText = (EditText) thisView.findViewById(R.id.account_edittext_edittext);
        mClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also runs the TextWatcher and posts change events; hiding the
                // button here matches the empty-text case there.
                mEditText.setText("");
                mClear.setVisibility(View.GONE);
            }
        });

        mPasswordVisible.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsUsedForPassword) {
                    setPasswordVisible(!mIsPasswordVisible);
                }
            }
        });

        // Runs last because it needs the child views already assigned.
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AccountEditText);
        // The flag falls back to false when unset. The TypedArray is recycled right after and is
        // not read again.
        mIsUsedForPassword = typedArray.getBoolean(R.styleable.AccountV2EditText_password, false);
        typedArray.recycle();

        // Empty at start, so the clear button starts hidden until afterTextChanged sees text.
        mClear.setVisibility(View.GONE);
        if (mIsUsedForPassword) {
            setPasswordVisible(false);
            mPasswordVisible.setVisibility(View.VISIBLE);
        } else {
            mPasswordVisible.setVisibility(View.GONE);
        }

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                EventBus.getDefault().post(new EdittextChangeEvent());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EventBus.getDefault().post(new EdittextChangeEvent());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: entering "ab" gives length 2 and shows the button; clearing back to ""
                // gives 0 and hides it.
                int length = s.toString().length();
                if (length == 0) {
                    mClear.setVisibility(View.GONE);
                } else {
                    mClear.setVisibility(View.VISIBLE);
                }
                EventBus.getDefault().post(new EdittextChangeEvent());
            }
        });
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public void setHint(CharSequence hint) {
        mEditText.setHint(hint);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    /**
     * The two input types share TYPE_CLASS_TEXT and differ only in the password variation; the
     * icon resource swaps to match.
     */
    private void setPasswordVisible(boolean visible) {
        mIsPasswordVisible = visible;
        if (visible) {
            mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            mPasswordVisible.setImageResource(R.drawable.account_edittext_password_invisible);
        } else {
            mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            mPasswordVisible.setImageResource(R.drawable.account_edittext_password_visible);
        }
    }
}
