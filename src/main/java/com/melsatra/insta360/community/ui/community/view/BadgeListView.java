/*
 * Builds a vertical list of badge categories entirely in code. For each non-empty category it adds
 * a bold title, then a grid of badge cells three per row, each an icon with its name beneath.
 * setBadgeInfos stores the categories and user id and rebuilds all children. Tapping an icon opens
 * BadgeDetailActivity for items whose type is "common" and BadgeLinkActivity for any other type,
 * passing the stored user id and the tapped item.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melsatra.insta360.community.model.network.result.struct.ApiBadgeCategory;
import com.melsatra.insta360.community.ui.community.BadgeDetailActivity;
import com.melsatra.insta360.community.ui.community.BadgeLinkActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class BadgeListView extends LinearLayout {
    private List<ApiBadgeCategory> mApiBadgeCategory;
    private int mUserId;

    public BadgeListView(Context context) {
        super(context);
    }

    public BadgeListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBadgeInfos(List<ApiBadgeCategory> apiBadgeCategory, int userId) {
        mApiBadgeCategory = apiBadgeCategory;
        mUserId = userId;

        updateUI();
    }

    private void updateUI() {
        // Clearing first makes repeated calls replace the content rather than append to it.
        removeAllViews();
        setOrientation(VERTICAL);
        for (ApiBadgeCategory category : mApiBadgeCategory) {
            // Empty categories get neither title nor grid; apiBadgeItems must be non-null for the
            // size check.
            if (category.apiBadgeItems.size() == 0) {
                continue;
            }

            TextView tv = new TextView(getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv.setTextColor(Color.BLACK);
            tv.getPaint().setFakeBoldText(true);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = FrameworksSystemUtils.dp2px(24);
            // indexOf gives the category's position in the full list, so only the category at
            // index 0 gets a 12dp top gap and every other gets 18dp, even when an earlier empty
            // category was skipped.
            lp.topMargin = mApiBadgeCategory.indexOf(category) == 0 ? FrameworksSystemUtils.dp2px(12) : FrameworksSystemUtils.dp2px(18);
            tv.setLayoutParams(lp);
            tv.setText(category.category);
            addView(tv);

            // Holds the rows of one category; its 18dp bottom margin separates it from the next
            // title.
            final LinearLayout canvas = new LinearLayout(getContext());
            canvas.setOrientation(VERTICAL);
            LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp2.bottomMargin = FrameworksSystemUtils.dp2px(18);
            canvas.setLayoutParams(lp2);

            // three badges per row, sharing the screen width minus the margins
            int width = (FrameworksSystemUtils.getScreenSize()[0] - FrameworksSystemUtils.dp2px(16) * 2 - FrameworksSystemUtils.dp2px(24) * 2) / 3;
            // Row count is (n-1)/3 inclusive, which is n/3 rounded up: for 7 items (7-1)/3 = 2
            // gives rows 0, 1 and 2. If dp2px(16) is 48 and dp2px(24) is 72 on a 1080-wide screen,
            // each cell is (1080-96-144)/3 = 280 wide.
            for (int j = 0; j <= (category.apiBadgeItems.size() - 1) / 3; j++) {
                final LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(HORIZONTAL);

                for (int k = 0; k < 3; k++) {
                    // index walks the items row by row; slots past the last item are not added, so
                    // with 7 items the third row holds one cell.
                    final int index = j * 3 + k;
                    if (index < category.apiBadgeItems.size()) {
                        LinearLayout ll = new LinearLayout(getContext());
                        ll.setOrientation(VERTICAL);
                        LayoutParams lp3 = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
                        // The first cell in each row is indented 24dp, the next two are spaced
                        // 16dp apart.
                        if (k == 0) {
                            lp3.leftMargin = FrameworksSystemUtils.dp2px(24);
                        } else {
                            lp3.leftMargin = FrameworksSystemUtils.dp2px(16);
                        }
                        lp3.topMargin = FrameworksSystemUtils.dp2px(12);
                        ll.setLayoutParams(lp3);

                        ImageView img = new ImageView(getContext());
                        img.setLayoutParams(new LayoutParams(width, width));
                        ll.addView(img);
                        RequestOptions options = new RequestOptions().centerCrop();
                        Glide.with(this).load(category.apiBadgeItems.get(index).icon).apply(options).into(img);
                        img.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // equals is called on the item's type, so type must be non-null;
                                // the item is read again at tap time from the captured category
                                // and index.
                                if (category.apiBadgeItems.get(index).type.equals("common")) {
                                    BadgeDetailActivity.launch(getContext(), mUserId, category.apiBadgeItems.get(index));
                                } else {
                                    BadgeLinkActivity.launch(getContext(), mUserId, category.apiBadgeItems.get(index));
                                }
                            }
                        });

                        // The label has the same fixed width as the icon and is centred, so long
                        // names wrap under it instead of widening the cell.
                        TextView textView = new TextView(getContext());
                        LayoutParams lp4 = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
                        lp4.topMargin = FrameworksSystemUtils.dp2px(12);
                        lp4.bottomMargin = FrameworksSystemUtils.dp2px(12);
                        textView.setLayoutParams(lp4);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        textView.setTextColor(Color.BLACK);
                        textView.setText(category.apiBadgeItems.get(index).name);
                        ll.addView(textView);

                        linearLayout.addView(ll);
                    }
                }
                canvas.addView(linearLayout);
            }
            addView(canvas);
        }
    }
}
