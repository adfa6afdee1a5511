/*
 * Binds each ShareTarget to one grid cell of the share popup using the item layout given to the
 * superclass. It puts the target's name in the text view and has Glide load the target's icon
 * resource into the image view.
 */
package com.melsatra.insta360.share.ui.view.popupwindow;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.bumptech.glide.Glide;

public class ShareTargetAdapter extends BGARecyclerViewAdapter<ShareTarget> {

    public ShareTargetAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_share_popup_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, ShareTarget model) {
        helper.getTextView(R.id.share_popup_item_text).setText(model.getName());
        // Glide replaces any earlier load on the recycled image view, so a reused cell does not
        // show a stale icon.
        Glide.with(mContext).load(model.getIconResId()).into(helper.getImageView(R.id.share_popup_item_image));
    }

}
