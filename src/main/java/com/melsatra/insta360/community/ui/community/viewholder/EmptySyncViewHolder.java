/*
 * Empty-state row with a sync button. It exposes the root layout and the button so the adapter can
 * show, hide or attach clicks to them. The constructor sets all three fixed texts once.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class EmptySyncViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout mEmptySyncView;
    public Button mBtnSync;

    public EmptySyncViewHolder(View itemView) {
        super(itemView);

        // The row's root must be a LinearLayout; any other root type makes this cast throw a
        // ClassCastException.
        mEmptySyncView = (LinearLayout) itemView;
        mBtnSync = itemView.findViewById(R.id.community_empty_sync_btn);

        TextView tv1 = itemView.findViewById(R.id.recyclerview_item_community_empty_sync_tv1);
        tv1.setText(FrameworksStringUtils.getInstance().getString(R.string.community_content_published));

        TextView tv2 = itemView.findViewById(R.id.recyclerview_item_community_empty_sync_tv2);
        tv2.setText(FrameworksStringUtils.getInstance().getString(R.string.welcome_to_community_description));

        // Looks up the same view as mBtnSync again. A Button is a TextView, so this call sets the
        // button's own label.
        TextView tvSync = itemView.findViewById(R.id.community_empty_sync_btn);
        tvSync.setText(FrameworksStringUtils.getInstance().getString(R.string.recovery_share));
    }

}
