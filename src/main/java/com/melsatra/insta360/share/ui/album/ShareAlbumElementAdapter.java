/*
 * Binds each ShareAlbumElement to a recycled row that shows a thumbnail, a one-based index, either
 * an upload percentage or a retry control, and an editable description. A row in Fail status that
 * has a thumbnail path shows a retry image and a retry view, and both send taps to the registered
 * IOnRetryClickListener. Other rows show the progress text. Description edits flow back into the
 * element through one MyTextWatcher per element, kept in watcherMap and stored as the EditText's
 * tag, so a recycled view can detach the previous element's watcher before the next one is
 * attached.
 */
package com.melsatra.insta360.share.ui.album;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.share.R;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

public class ShareAlbumElementAdapter extends BGARecyclerViewAdapter<ShareAlbumElement> {
    public static final Logger logger = Logger.getLogger(ShareAlbumElementAdapter.class);
    /**
     * Upper bound on description lines; onTextChanged trims the text whenever the EditText lays
     * out more lines than this.
     */
    private static final int MAXLINES = 3;

    private IOnRetryClickListener mRetryClickListener;
    /**
     * One watcher per element, reused across rebinds so that an element always feeds the same
     * watcher; keyed by the element's equals/hashCode, and this adapter adds entries but does not
     * remove them.
     */
    private Map<ShareAlbumElement, MyTextWatcher> watcherMap = new HashMap<>();

    public ShareAlbumElementAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_share_album_item);
        // Stable ids let RecyclerView match rows across notify calls; the ids come from getItemId.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the element's hashCode rather than its position, so the id follows the
        // element if the list is reordered.
        return mData.get(position).hashCode();
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, final ShareAlbumElement element) {
        if (element.mThumbnailPath != null) {
            // Fail with a known thumbnail: the thumbnail slot shows a retry drawable and itself
            // becomes a retry button.
            if (element.mStatus == ShareAlbumElement.Status.Fail) {
                Glide.with(mContext)
                        .load(R.drawable.album_retry_selector)
                        .into(helper.getImageView(R.id.share_album_item_thumbnail));
                helper.getImageView(R.id.share_album_item_thumbnail).setOnClickListener(v -> {
                    if (mRetryClickListener != null) {
                        mRetryClickListener.onRetryClick(element);
                    }
                });
            } else {
                Glide.with(FrameworksApplication.getInstance())
                        .load(element.mThumbnailPath)
                        .into(helper.getImageView(R.id.share_album_item_thumbnail));
                // The listener is cleared because the ImageView may be recycled from a row that
                // was in Fail status.
                helper.getImageView(R.id.share_album_item_thumbnail).setOnClickListener(null);
            }
        } else {
            // With no thumbnail path the default drawable is shown whatever the status, and the
            // image is not clickable.
            Glide.with(mContext)
                    .load(R.drawable.album_ic_default)
                    .into(helper.getImageView(R.id.share_album_item_thumbnail));
            helper.getImageView(R.id.share_album_item_thumbnail).setOnClickListener(null);
        }
        // The index is one-based: position 0 shows "1".
        helper.getTextView(R.id.share_album_item_index).setText(position + 1 + "");
        // This is the same condition that picks the retry thumbnail, so the retry view and the
        // retry image always appear together.
        if (element.mStatus == ShareAlbumElement.Status.Fail
                && element.mThumbnailPath != null) {
            helper.getTextView(R.id.share_album_item_progress).setVisibility(View.GONE);
            helper.getView(R.id.share_album_item_retry).setVisibility(View.VISIBLE);
            helper.getView(R.id.share_album_item_retry).setOnClickListener(v -> {
                if (mRetryClickListener != null) {
                    mRetryClickListener.onRetryClick(element);
                }
            });
        } else {
            // For example, mProgress 42 displays "42%".
            helper.getTextView(R.id.share_album_item_progress).setText(element.mProgress + "%");
            helper.getTextView(R.id.share_album_item_progress).setVisibility(View.VISIBLE);
            helper.getView(R.id.share_album_item_retry).setVisibility(View.GONE);
        }
        EditText editText = helper.getView(R.id.share_album_item_description);
        // The tag holds the watcher last attached to this EditText, which may belong to the
        // element it showed before recycling; removing it first stops setText below and later
        // typing from writing into that other element.
        Object oldWatcher = editText.getTag(R.id.share_album_item_description);
        if (oldWatcher instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) oldWatcher);
        }

        // Skipping setText while the field is focused keeps the user's in-progress text and
        // cursor; the element still receives the text through afterTextChanged.
        if (!editText.isFocused()) {
            editText.setHint(element.mHintText);
            editText.setText(element.mEditText);
        }
        MyTextWatcher textWatcher = watcherMap.get(element);
        if (null == textWatcher) {
            textWatcher = new MyTextWatcher(element);
            watcherMap.put(element, textWatcher);
        }
        // Rebinding the watcher to the current EditText makes its line-count check read the view
        // it is attached to.
        textWatcher.setEditText(editText);
        editText.addTextChangedListener(textWatcher);
        // Stored under the same id so that the next bind of this view can find and remove it.
        editText.setTag(R.id.share_album_item_description, textWatcher);
    }

    // 因item会复用，内容改变需重新赋值
    private class MyTextWatcher implements TextWatcher {

        /**
         * Element whose mEditText receives every change.
         */
        private ShareAlbumElement item;
        /**
         * Set on every bind before the watcher is added, because onTextChanged reads it.
         */
        private EditText editText;

        private MyTextWatcher(ShareAlbumElement item) {
            this.item = item;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // When the text lays out beyond MAXLINES, one character is dropped. With a plain caret
            // inside the text (1 <= caret < length), the character before the caret goes, so
            // "abcd" with the caret at 2 becomes "acd". Otherwise the last character is removed.
            if (editText.getLineCount() > MAXLINES) {
                String et = s.toString();
                String result;
                int getSelectionStart = editText.getSelectionStart();
                // 如果是插入
                if ((getSelectionStart == editText.getSelectionEnd())
                        && (getSelectionStart < et.length())
                        && (getSelectionStart >= 1)) {
                    result = et.substring(0, getSelectionStart - 1)
                            + et.substring(getSelectionStart, et.length());
                } else {
                    result = et.substring(0, s.length() - 1);
                }
                // setText notifies this watcher again, including afterTextChanged, so the trimmed
                // text is what ends up stored in the element; the caret is then placed at the end.
                editText.setText(result);
                editText.setSelection(editText.getText().length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Copies each change, trims included, into the element so a later rebind restores it.
            item.mEditText = s.toString();
        }

        public void setEditText(EditText editText) {
            this.editText = editText;
        }
    }

    public void setRetryClickListener(IOnRetryClickListener listener) {
        mRetryClickListener = listener;
    }

    public interface IOnRetryClickListener {
        void onRetryClick(ShareAlbumElement item);
    }
}
