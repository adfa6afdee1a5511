/*
 * Binds each ShareModel to a row of the export popup list, showing its title and an icon chosen by
 * model type, with a divider under every row but the last.
 */
package com.melsatra.insta360.share.ui.view.popwindow;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.shareModel.ShareModel;
import com.melsatra.insta360.share.model.shareModel.ShareModelVr360PanoVideo;

public class ShareModelAdapter extends BGARecyclerViewAdapter<ShareModel> {

    public ShareModelAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_export_popup_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, ShareModel shareModel) {
        // Only the last row hides its divider, so the list has no line below the final entry.
        helper.getView(R.id.bottom_line).setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        // A 360 panorama video model gets the 360 icon; any other model gets the flat video icon.
        helper.getImageView(R.id.share_popup_item_image).setBackground(helper.getConvertView().getResources().getDrawable(shareModel
                instanceof ShareModelVr360PanoVideo ? R.drawable.video_360 : R.drawable.video_plat));
        helper.getTextView(R.id.share_popitem_text)
                .setText(shareModel.getTitle());
    }

}
