/*
 * Tag detail row showing the initiator's avatar and nickname, the tag cover and an expandable
 * description. The constructor fixes the text width from the screen size and registers an expand
 * listener. Each expand or shrink flips isExpanded and calls setDescription again with the stored
 * text, so the view is laid out afresh in the new state.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.ui.community.listener.TextClickableSpan;
import com.melsatra.insta360.community.ui.community.view.ExpandableTextView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class TagInfoViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIvAvatar;
    public ImageView mIvTagCover;
    public TextView mTvNickName;
    public ExpandableTextView mTvDescription;
    public RelativeLayout mRlInitiator;

    public String mDescription = "";
    public int mExpandableTextViewWidth;
    /**
     * This flag belongs to the holder, so the expanded state carries over when RecyclerView reuses
     * the holder for another tag.
     */
    public boolean isExpanded = false;

    public TagInfoViewHolder(View itemView) {
        super(itemView);
        mIvAvatar = itemView.findViewById(R.id.tag_initiator_avatar);
        mIvTagCover = itemView.findViewById(R.id.tag_image);
        mTvNickName = itemView.findViewById(R.id.tag_initiator_nickname);
        mTvDescription = itemView.findViewById(R.id.tag_initiator_description);
        mRlInitiator = itemView.findViewById(R.id.tag_initiator);

        // Width given to the description: the first value from getScreenSize() minus 32dp. For
        // example, at density 3 dp2px(32) is 96, so a value of 1080 gives 984 px.
        mExpandableTextViewWidth = CommunityUtils.getScreenSize()[0] - FrameworksSystemUtils.dp2px(32.0F);

        mTvDescription.setExpandListener(new ExpandableTextView.OnExpandListener() {
            @Override
            public void onExpand(ExpandableTextView view) {
                // The flag must be set before setDescription runs, because that call reads it to
                // pick the expanded mode.
                isExpanded = true;
                setDescription(mDescription);
                CommunityUmengAnalytics.Community_SearchPageClickMore();
                CommunityUmengAnalytics.Community_SearchPageDescription();
            }

            @Override
            public void onShrink(ExpandableTextView view) {
                isExpanded = false;
                setDescription(mDescription);
                // Shrinking logs only the description event, while expanding also logs the
                // click-more event.
                CommunityUmengAnalytics.Community_SearchPageDescription();
            }
        });
    }


    public void setDescription(String description) {

        // Null or empty text returns early and leaves mDescription and the view's current text
        // unchanged.
        if (TextUtils.isEmpty(description)) {
            return;
        }
        mDescription = description;
        SpannableString spannableDescription = new SpannableString(description);

        // Builds a span over the full text, from 0 to description.length(). The span uses the
        // black_45 colour and logs the description event when clicked.
        TextClickableSpan span = new TextClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityUmengAnalytics.Community_SearchPageDescription();
            }
        }, FrameworksApplication.getInstance().getResources().getColor(R.color.black_45));
        spannableDescription.setSpan(span, 0, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Passes mode 1 when expanded and 0 otherwise, together with the fixed width, so the view
        // measures the text again on each bind or toggle.
        if (isExpanded) {
            mTvDescription.updateForRecyclerView(description, mExpandableTextViewWidth, 1);
        } else {
            mTvDescription.updateForRecyclerView(description, mExpandableTextViewWidth, 0);
        }
    }

}
