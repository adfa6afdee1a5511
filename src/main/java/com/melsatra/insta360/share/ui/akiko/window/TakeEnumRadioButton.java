/*
 * A radio button that carries an enum constant next to its checked state, so code handling a radio
 * group can map the selected button back to a value; the constant is null until setTakeEnum or the
 * public field assigns it.
 */
package com.melsatra.insta360.share.ui.akiko.window;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class TakeEnumRadioButton extends RadioButton {

    public Enum mTakeEnum;

    public TakeEnumRadioButton(Context context) {
        // Null attributes give the plain default-styled button.
        this(context, null);
    }

    public TakeEnumRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TakeEnumRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TakeEnumRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public Enum getTakeEnum() {
        return mTakeEnum;
    }

    public void setTakeEnum(Enum takeEnum) {
        mTakeEnum = takeEnum;
    }
}
