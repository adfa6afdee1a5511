/*
 * Supplies the phone album empty state with a buy button that opens a store page in
 * WebviewActivity. The layout is inflated against the given parent without attaching it, so the
 * holder wraps that inflated view rather than this frame.
 */
package com.melsatra.insta360go.view.album;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.app.WebviewActivity;

public class PhoneAlbumEmptyView extends FrameLayout implements IAlbumDependency.IEmptyView {

    private PhoneAlbumEmptyViewHolder mPhoneAlbumEmptyViewHolder;

    public PhoneAlbumEmptyView(FrameworksActivity activity, ViewGroup parent) {
        super(activity, null);
        // With attachToRoot false the inflated view is added to neither parent nor this frame;
        // parent only supplies its layout params.
        View view = LayoutInflater.from(activity).inflate(R.layout.recycler_view_item_album_type_all_album_empty, parent, false);
        init(view);
    }

    private void init(View view) {
        TextView tvBuy = view.findViewById(R.id.tv_buy);
        tvBuy.setText(FrameworksStringUtils.getInstance().getString(R.string.buy));
        // Looks up the same button a second time to attach the click handler; the second argument
        // to launch is an empty string.
        view.findViewById(R.id.tv_buy).setOnClickListener(v -> {
            WebviewActivity.launch(view.getContext(), "https://store.example/product/go?utm_source=app_go&utm_medium=inactive", "");
        });
        mPhoneAlbumEmptyViewHolder = new PhoneAlbumEmptyViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        return mPhoneAlbumEmptyViewHolder;
    }

    public class PhoneAlbumEmptyViewHolder extends RecyclerView.ViewHolder {
        public PhoneAlbumEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
