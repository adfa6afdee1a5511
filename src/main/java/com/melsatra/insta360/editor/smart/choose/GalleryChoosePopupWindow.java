/*
 * Focusable popup that lists gallery choices in a vertical RecyclerView, with the entry matching
 * the given GalleryEnum preselected. Picking an entry passes its data to the caller's listener and
 * then dismisses the popup.
 */
package com.melsatra.insta360.editor.smart.choose;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import java.util.List;

public class GalleryChoosePopupWindow extends PopupWindow {

    private List<GalleryChooseItemData> mListData;
    private RecyclerView mRecyclerView;

    public interface OnGalleryChooseItemClickListener {
        void onItemClickListener(GalleryChooseItemData data);
    }


    public GalleryChoosePopupWindow(List<GalleryChooseItemData> dataList, GalleryEnum selectedItem, OnGalleryChooseItemClickListener listener) {
        // Inflated from the application context with no parent, sized to wrap its content. The
        // true argument makes the popup focusable.
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.editor_gallery_choose_popup_layout, null),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        mListData = dataList;

        mRecyclerView = getContentView().findViewById(R.id.gallery_choose_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContentView().getContext(), RecyclerView.VERTICAL, false));
        GalleryChoosePopupWindowAdapter adapter = new GalleryChoosePopupWindowAdapter(mListData);

        // Falls back to index 0 when nothing matches, e.g. entries [A, B, C] with B selected give
        // 1, and with an absent value give 0.
        int defaultSelectedItem = 0;
        for (int i = 0; i < mListData.size(); i++) {
            if (mListData.get(i).getGalleryEnum() == selectedItem) {
                defaultSelectedItem = i;
                // Stopping at the first match means the first of any duplicate entries is the one
                // selected.
                break;
            }
        }
        adapter.updateSelected(defaultSelectedItem, false);

        adapter.setItemClickListener(data -> {
            // The caller's listener runs before dismiss, and it must be non-null, since it is
            // called without a check.
            listener.onItemClickListener(data);
            dismiss();
        });
        mRecyclerView.setAdapter(adapter);
    }


}
