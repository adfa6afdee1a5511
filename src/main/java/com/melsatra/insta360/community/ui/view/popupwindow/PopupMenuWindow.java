/*
 * Builds a drop-down menu from MenuItem entries, one icon-and-title row each stacked vertically,
 * and reports which row was tapped. setItems must run first because it builds the rows, sizes the
 * window and records the clickable containers that setOnItemClickListener later wires by index.
 * Every show method also reads the item count to resize. Each show override lets PopupWindow place
 * the window and then reapplies the computed size.
 */
package com.melsatra.insta360.community.ui.view.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.community.bean.MenuItem;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuWindow extends PopupWindow {

    private List<MenuItem> items;
    private Context mContext;
    /**
     * Clickable row containers in the same order as items, so entry i of this list is the row for
     * items.get(i).
     */
    private List<LinearLayout> linearLayouts;

    public PopupMenuWindow(Context context) {
        super(context);
        mContext = context;
        linearLayouts = new ArrayList<>();
    }

    public void setItems(List<MenuItem> menuItems) {
        items = menuItems;
        LinearLayout mll = new LinearLayout(mContext);
        mll.setOrientation(LinearLayout.VERTICAL);
        for (MenuItem item : items) {
            final View view = LayoutInflater.from(mContext).inflate(R.layout.menu_item, null);
            LinearLayout linearLayout = view.findViewById(R.id.ll_menu_item);
            linearLayouts.add(linearLayout);
            ((ImageView) view.findViewById(R.id.iv_menu_item)).setImageResource(item.getResourceId());
            ((TextView) view.findViewById(R.id.tv_menu_item)).setText(item.getTitle());
            mll.addView(view);
        }
        setContentView(mll);
        // Sized before showing, so the drop-down is placed to fit inside the screen.
        setWidth(FrameworksSystemUtils.dp2px(200.0f));
        // Height is 48dp per entry, so three items give 144dp before conversion to pixels.
        setHeight(FrameworksSystemUtils.dp2px(48.0f) * items.size());
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.popup_shape));
        setElevation(3.0f);
        // Outside touches and focus let a tap elsewhere or the back key dismiss the menu.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Only rows built by an earlier setItems get a listener. The size check guards the lookup, so
     * a row index past the end of items is ignored.
     */
    public void setOnItemClickListener(final onClickItemListener listener) {
        for (int i = 0; i < linearLayouts.size(); i++) {
            final int finalI = i;
            linearLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (items.size() > finalI) {
                        listener.onClickItem(finalI, items.get(finalI));
                    }
                }
            });
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Resizing after super.showAtLocation keeps the window at the menu's computed width and
        // height.
        update(FrameworksSystemUtils.dp2px(200.0f), FrameworksSystemUtils.dp2px(48.0f)*items.size());
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        update(FrameworksSystemUtils.dp2px(200.0f), FrameworksSystemUtils.dp2px(48.0f)*items.size());
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        update(FrameworksSystemUtils.dp2px(200.0f), FrameworksSystemUtils.dp2px(48.0f)*items.size());
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        update(FrameworksSystemUtils.dp2px(200.0f), FrameworksSystemUtils.dp2px(48.0f)*items.size());
    }

    /**
     * Receives the tapped row's index and its MenuItem.
     */
    public interface onClickItemListener {
        void onClickItem(int pos, MenuItem item);
    }
}
