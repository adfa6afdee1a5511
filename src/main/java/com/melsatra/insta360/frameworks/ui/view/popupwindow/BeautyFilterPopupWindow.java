/*
 * Shows a horizontal, single-selection strip of beauty levels inside a focusable popup that fills
 * the width and wraps its height. The window owns a RecyclerView whose adapter keeps the selected
 * index. Row taps, setPosition and setValue all go through the adapter's setPosition, which
 * reports the index and level to the listener and redraws every row. A level of 0 is drawn as an
 * icon rather than a number. An optional background color resource is stored by setBackgroundColor
 * and applied when the window is shown through showAtLocation.
 */
package com.melsatra.insta360.frameworks.ui.view.popupwindow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import java.util.List;

public class BeautyFilterPopupWindow extends PopupWindow {

    private final LinearLayout mLlContainer;
    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    /**
     * Holds a color resource id, not a color value; NO_COLOR (-1) means the layout keeps its own
     * background.
     */
    private int mBackgroundColor = NO_COLOR;
    private static final int NO_COLOR = -1;

    public BeautyFilterPopupWindow(List<Integer> levelList, RecyclerAdapter.IOnItemClickListener onItemClickListener) {
        // Inflated without a parent from the application context; the last argument makes the
        // popup focusable, which doNotDisappearWhenTouchOutside turns off again.
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_beauty_filter, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mLlContainer = getContentView().findViewById(R.id.popup_beauty_filter_container_ll);
        mRecyclerView = getContentView().findViewById(R.id.popup_beauty_filter_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(levelList, onItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {
        private List<Integer> mLevelList;
        private IOnItemClickListener mOnItemClickListener;
        private int mPosition;

        public RecyclerAdapter(List<Integer> levelList, IOnItemClickListener onItemClickListener) {
            mLevelList = levelList;
            mOnItemClickListener = onItemClickListener;
            // mPosition already holds its default of 0, so this call returns early: index 0 starts
            // selected with no listener callback and no redraw.
            setPosition(0);
        }

        public List<Integer> getData() {
            return mLevelList;
        }

        public void setPosition(int position) {
            // Selecting the current row again is ignored, so the listener fires only on a real
            // change.
            if (mPosition == position) {
                return;
            }
            mPosition = position;
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClick(position, mLevelList.get(position));
            }
            // Rebinds every row, because both the old and the new selection must change how they
            // look.
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_beauty_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            int value = mLevelList.get(position);
            // A level of 0 is shown by the image view and every other level as its number; for
            // example, levels [0, 20, 40] give an icon, "20" and "40".
            if (value == 0) {
                holder.mText.setVisibility(View.GONE);
                holder.mImage.setVisibility(View.VISIBLE);
            } else {
                holder.mText.setVisibility(View.VISIBLE);
                holder.mText.setText(value + "");
                holder.mImage.setVisibility(View.GONE);
            }

            // Unselected rows get a shadow radius of 3 and no background, while the selected row
            // drops the shadow and gets the focus background on both views; with mPosition 1 in
            // the example above, only "20" is highlighted.
            if (mPosition != position) {
                holder.mText.setShadowLayer(3, holder.mText.getShadowDx(), holder.mText.getShadowDy(), holder.mText.getShadowColor());
                holder.mText.setBackground(null);
                holder.mImage.setImageResource(R.drawable.ic_beauty_filter_none_unselect);
                holder.mImage.setBackground(null);
            } else {
                holder.mText.setShadowLayer(0, holder.mText.getShadowDx(), holder.mText.getShadowDy(), holder.mText.getShadowColor());
                holder.mText.setBackgroundResource(R.drawable.bg_beauty_filter_focus);
                holder.mImage.setImageResource(R.drawable.ic_beauty_filter_none_select);
                holder.mImage.setBackgroundResource(R.drawable.bg_beauty_filter_focus);
            }

            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's adapter position when the click happens, not the position
                    // it was bound at, so the click still selects the right row after the list
                    // changes.
                    int position = holder.getAdapterPosition();
                    setPosition(position);
                }
            });

            holder.mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    setPosition(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mLevelList.size();
        }

        public interface IOnItemClickListener {

            void onItemClick(int position, int level);
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView mImage;
            private TextView mText;

            private MyViewHolder(View itemView) {
                super(itemView);
                mImage = itemView.findViewById(R.id.recyclerview_beauty_filter_item_image);
                mText = itemView.findViewById(R.id.recyclerview_beauty_filter_item_text);
            }
        }
    }

    public void setPosition(int position) {
        mAdapter.setPosition(position);
        mRecyclerView.smoothScrollToPosition(position);
    }

    /**
     * Selects the first entry whose level equals value; the Integer is unboxed, so numbers are
     * compared, not references. If nothing matches, the selection and the scroll position stay as
     * they were.
     */
    public void setValue(int value) {
        List<Integer> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) == value) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                return;
            }
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    /**
     * 设置弹窗不获取焦点, 点击外面区域不关闭弹窗, 仍然可以响应其他view的操作
     */
    public void doNotDisappearWhenTouchOutside() {
        // PopupWindow applies these flags only on the next show or update(), so call this before
        // showing the window.
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The color is resolved here at show time, so a change made while the window is showing
        // takes effect on the next showAtLocation; other ways of showing the popup skip this step.
        if (mBackgroundColor != NO_COLOR) {
            mLlContainer.setBackgroundColor(FrameworksApplication.getInstance().getResources().getColor(mBackgroundColor));
        }
        super.showAtLocation(parent, gravity, x, y);
    }
}
