/*
 * Renders TemplateAnimationItem models as horizontal tabs showing a main icon, three side icons
 * and a title, and gives the tab at mSelectPosition a yellow ring background. Changing the
 * selection does not rebind anything by itself; a row reflects the new selection only when it is
 * rebound. Row padding depends on whether the row is first, last or in between.
 */
package com.melsatra.insta360.share.ui.single;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.TemplateAnimationItem;

import java.util.List;

public class TemplateAnimationItemAdapter extends BGARecyclerViewAdapter<TemplateAnimationItem> {

    /**
     * Defaults to 0, so the first item shows as selected until this is set.
     */
    private int mSelectPosition;

    public TemplateAnimationItemAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_template_animation_tab);
    }

    public void setSelectPosition(int selectPosition) {
        mSelectPosition = selectPosition;
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    /**
     * Only sets visibilities: the main icon is shown and the three side icons are hidden. The
     * context and flag arguments are not read.
     */
    public void playAnimation(View iconView, View iconLeft, View iconMiddle, View iconRight, Context context, boolean isUpFix) {
        iconView.setVisibility(View.VISIBLE);
        iconLeft.setVisibility(View.GONE);
        iconMiddle.setVisibility(View.GONE);
        iconRight.setVisibility(View.GONE);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, TemplateAnimationItem model) {
        ImageView ivAnimationBg = helper.getImageView(R.id.iv_animation_bg);
        ImageView ivAnimationIcon = helper.getImageView(R.id.iv_animation_icon);
        ImageView ivIconLeft = helper.getImageView(R.id.iv_icon_left);
        ImageView ivIconMiddle = helper.getImageView(R.id.iv_icon_middle);
        ImageView ivIconRight = helper.getImageView(R.id.iv_icon_right);
        TextView tvAnimationTitle = helper.getTextView(R.id.tv_animation_title);
        LinearLayout llAnimationParentContainer = helper.getView(R.id.ll_animation_parent_container);

        ivAnimationIcon.setImageResource(model.getIcon());
        ivIconLeft.setImageResource(model.getLeftIcon());
        ivIconMiddle.setImageResource(model.getMiddleIcon());
        ivIconRight.setImageResource(model.getRightIcon());
        tvAnimationTitle.setText(model.getTitle());

        // Only unselected rows reset icon visibility. A selected row keeps whatever visibility its
        // views already had.
        if (mSelectPosition == position) {
            ivAnimationBg.setBackground(FrameworksApplication.getInstance().getResources().getDrawable(R.drawable.rectangle_yellow_ring_bg));
        } else {
            ivAnimationBg.setBackground(null);
            ivAnimationIcon.setVisibility(View.VISIBLE);
            ivIconLeft.setVisibility(View.GONE);
            ivIconMiddle.setVisibility(View.GONE);
            ivIconRight.setVisibility(View.GONE);
        }
        // The first row gets 24dp left and 6dp right padding, and the last gets the reverse. Rows
        // in between get 6dp on each side, so neighbours are 12dp apart. A single item is position
        // 0 and gets 24dp left and 6dp right.
        List<TemplateAnimationItem> data = getData();
        if (data != null) {
            if (position == 0) {
                llAnimationParentContainer.setPadding(FrameworksSystemUtils.dp2px(24), 0, FrameworksSystemUtils.dp2px(6), 0);
            } else if (position == data.size() - 1) {
                llAnimationParentContainer.setPadding(FrameworksSystemUtils.dp2px(6), 0, FrameworksSystemUtils.dp2px(24), 0);
            } else {
                llAnimationParentContainer.setPadding(FrameworksSystemUtils.dp2px(6), 0, FrameworksSystemUtils.dp2px(6), 0);
            }
        }
    }
}
