/*
 * Comment input bar inflated from comment_editor. Tapping send with non-blank text hides the send
 * button, shows a spinner and hands the text to the registered listener. The caller then calls
 * submitSuccess, which clears the text and restores the button, or submitFail, which restores the
 * button but keeps the text. Until one is called the button stays hidden.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;

public class CommentEditor extends LinearLayout {
    private IOnClickSendListener mOnClickSendListener;

    public CommentEditor(Context context) {
        super(context);

        init(context);
    }

    public CommentEditor(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public CommentEditor(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        // attachToRoot is true, so the layout's views become children of this LinearLayout and
        // findViewById on this finds them.
        View view = LayoutInflater.from(context).inflate(R.layout.comment_editor, this, true);
        ((TextView)findViewById(R.id.comment_text)).setHint(FrameworksStringUtils.getInstance().getString(R.string.comment_hint));
        ((TextView)findViewById(R.id.comment_submit)).setText(FrameworksStringUtils.getInstance().getString(R.string.send));

        mEdComment = (EditText) view.findViewById(R.id.comment_text);
        mBtnSend = (Button) view.findViewById(R.id.comment_submit);
        mCircularProgress = (CircularProgress) view.findViewById(R.id.comment_circular);

        mBtnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is ignored without showing the spinner.
                if (mEdComment.getText().toString().trim().equals("")){
                    return;
                }
                mBtnSend.setVisibility(GONE);
                mCircularProgress.setVisibility(VISIBLE);

                // With no listener set the spinner still shows and nothing here resets it.
                if (mOnClickSendListener!=null) {
                    // The text is sent as typed, leading and trailing spaces included.
                    mOnClickSendListener.onClickSend(mEdComment.getText().toString());
                }
            }
        });
    }

    /**
     * Public so callers can reach the inner views directly; they are assigned in init during
     * construction.
     */
    public EditText mEdComment;
    public Button mBtnSend;
    public CircularProgress mCircularProgress;

    public void submitSuccess(){
        mEdComment.setText("");
        mBtnSend.setVisibility(VISIBLE);
        mCircularProgress.setVisibility(GONE);
    }

    public void submitFail(){
        mBtnSend.setVisibility(VISIBLE);
        mCircularProgress.setVisibility(GONE);
    }

    public void setOnClickSendListener(IOnClickSendListener listener){
        this.mOnClickSendListener = listener;
    }

    public interface IOnClickSendListener{
        void onClickSend(String comment);
    }
}
