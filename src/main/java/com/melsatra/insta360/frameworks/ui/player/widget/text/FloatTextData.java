/*
 * Holds one timed text overlay: its time window, string, pixel size, colour, gravity, margin rect
 * and font choice. getFont turns the font choice into a shared TextFont through TextFontCreator,
 * and FloatTextView reads all of these values each time it refreshes a view.
 */
package com.melsatra.insta360.frameworks.ui.player.widget.text;

import android.graphics.Rect;

import com.melsatra.insta360.frameworks.ui.player.widget.text.font.TextFont;
import com.melsatra.insta360.frameworks.ui.player.widget.text.font.TextFontCreator;
import com.melsatra.insta360.frameworks.ui.player.widget.text.font.TextFontEnum;

public class FloatTextData {

    /**
     * FloatTextView compares start and end inclusively against the frame time passed to its
     * update, so both must be in that same unit.
     */
    private long mStartTime;
    private long mEndTime;
    private String mText;
    private int mTextSize;
    private TextFontEnum mTextFontEnum = TextFontEnum.FONT_LEAGUE_GOTHIC_REGULAR;  // default
    private int mGravity;
    private Rect mMargin;
    private int mTextColor;

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    /**
     * Resolves the stored enum on every call; each font class returns a single shared instance, so
     * the same enum always yields the same TextFont object.
     */
    public TextFont getFont() {
        return TextFontCreator.getTextFont(mTextFontEnum);
    }

    public TextFontEnum getTextFontEnum() {
        return mTextFontEnum;
    }

    public void setTextFontEnum(TextFontEnum textFontEnum) {
        mTextFontEnum = textFontEnum;
    }

    public int getGravity() {
        return mGravity;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public Rect getMargin() {
        return mMargin;
    }

    public void setMargin(Rect margin) {
        mMargin = margin;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    /**
     * Copies field by field; the margin Rect is the same object in both, so changing its fields
     * through one is seen by the other. The copy is a new object, so FloatTextView treats it as
     * different data from the original.
     */
    public FloatTextData copy() {
        FloatTextData data = new FloatTextData();
        data.mTextFontEnum = mTextFontEnum;
        data.mTextSize = mTextSize;
        data.mText = mText;
        data.mTextColor = mTextColor;
        data.mEndTime = mEndTime;
        data.mGravity = mGravity;
        data.mStartTime = mStartTime;
        data.mMargin = mMargin;
        return data;
    }
}
