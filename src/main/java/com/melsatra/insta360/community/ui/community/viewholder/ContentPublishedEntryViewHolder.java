/*
 * Row that only shows a fixed label. The constructor fills its text view with the
 * community_content_published string, and no field is kept because nothing on this row is set at
 * bind time.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class ContentPublishedEntryViewHolder extends RecyclerView.ViewHolder {

    public ContentPublishedEntryViewHolder(View itemView) {
        super(itemView);

        TextView tv1 = itemView.findViewById(R.id.recyclerview_item_community_content_published_entry_tv1);
        tv1.setText(FrameworksStringUtils.getInstance().getString(R.string.community_content_published));
    }

}
