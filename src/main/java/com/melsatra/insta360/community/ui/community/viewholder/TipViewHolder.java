/*
 * Tip row with a close button and a tip label. The constructor sets the label once to the
 * favourite-post public tip string.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class TipViewHolder extends RecyclerView.ViewHolder {

    public ImageButton mTipClose;
    public TextView mTvTip;

    public TipViewHolder(View itemView) {
        super(itemView);

        mTipClose = itemView.findViewById(R.id.community_tip_close);
        mTvTip = itemView.findViewById(R.id.community_tip_tv);

        // Resolves the same view already held in mTvTip, so the text set here is what mTvTip
        // shows.
        TextView tv = itemView.findViewById(R.id.community_tip_tv);
        tv.setText(FrameworksStringUtils.getInstance().getString(R.string.favourite_post_public_tips));
    }

}
