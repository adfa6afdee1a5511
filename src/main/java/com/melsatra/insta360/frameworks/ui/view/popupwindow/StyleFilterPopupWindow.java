/*
 * Shows a horizontal strip of StyleFilter thumbnails in a focusable, full-width popup, with a
 * button that jumps to a random, different filter. The adapter holds the selected index. Row taps
 * and the random button select through setPosition and stamp the filter's last-used time, while
 * setValue selects a given filter without stamping it. Each change is reported to the listener
 * together with its StyleFilter and redraws all rows, which mark the selection with two mask
 * views. A background color resource set by setBackgroundColor is applied when showAtLocation is
 * called.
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
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;

import java.util.Date;
import java.util.List;

public class StyleFilterPopupWindow extends PopupWindow {

    private LinearLayout mLlContainer;
    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;
    private ImageView mRandom;

    /**
     * Color resource id applied in showAtLocation; NO_COLOR (-1) keeps the layout's own
     * background.
     */
    private int mBackgroundColor = NO_COLOR;
    private static final int NO_COLOR = -1;

    public StyleFilterPopupWindow(List<StyleFilter> styleList, RecyclerAdapter.IOnItemClickListener onItemClickListener) {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_style_filter, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mLlContainer = getContentView().findViewById(R.id.popup_style_filter_container_ll);
        mRecyclerView = getContentView().findViewById(R.id.popup_style_filter_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(styleList, onItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
        mRandom = getContentView().findViewById(R.id.popup_style_filter_random);
        mRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no other filter to switch to
                if (mAdapter.getItemCount() <= 1) {
                    return;
                }
                int position;
                // Draws again until the index differs from the current one; the guard above
                // prevents an endless loop when there are one or zero items. For example, with 3
                // items and current index 1, Math.random() * 3 lies in [0, 3), the cast truncates
                // it to 0, 1 or 2, and a result of 1 is drawn again.
                do {
                    position = (int) (Math.random() * mAdapter.getItemCount());
                } while (position == mAdapter.getCurrentPosition());
                // Goes through the private setPosition, so the chosen filter gets its last-used
                // time stamped and the strip scrolls to it.
                setPosition(position);
            }
        });
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {
        private List<StyleFilter> mStyleFilterList;
        private IOnItemClickListener mOnItemClickListener;
        private int mPosition;

        public RecyclerAdapter(List<StyleFilter> styleFilterList, IOnItemClickListener onItemClickListener) {
            mStyleFilterList = styleFilterList;
            mOnItemClickListener = onItemClickListener;
            // mPosition already defaults to 0, so this call returns early: the first filter starts
            // selected with no timestamp, no callback and no redraw.
            setPosition(0, false);
        }

        public List<StyleFilter> getData() {
            return mStyleFilterList;
        }

        public void setPosition(int position, boolean isUpdateLastUsedTime) {
            // Selecting the current filter again does nothing, so its last-used time is not
            // refreshed either.
            if (mPosition == position) {
                return;
            }
            mPosition = position;
            // The time, in milliseconds since the epoch, is set before the listener runs, so the
            // callback already sees the new value.
            if (isUpdateLastUsedTime) {
                mStyleFilterList.get(position).setLastUsedTime(new Date().getTime());
            }
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClick(position, mStyleFilterList.get(position));
            }
            notifyDataSetChanged();
        }

        public int getCurrentPosition() {
            return mPosition;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_style_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            StyleFilter filter = mStyleFilterList.get(position);
            holder.mImage.setImageResource(filter.getImageResId());
            holder.mText.setText(filter.getText());

            if (mPosition != position) {
                // mMask1 becomes INVISIBLE and keeps its space in the layout, while mMask2 becomes
                // GONE and gives its space up.
                holder.mMask1.setVisibility(View.INVISIBLE);
                holder.mMask2.setVisibility(View.GONE);
            } else {
                holder.mMask1.setVisibility(View.VISIBLE);
                holder.mMask2.setVisibility(View.VISIBLE);
            }

            holder.mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    // A holder that is being removed or is not yet laid out reports NO_POSITION,
                    // so such clicks are dropped instead of trying to select index -1.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    setPosition(position, true);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mStyleFilterList.size();
        }

        public interface IOnItemClickListener {

            void onItemClick(int position, StyleFilter filter);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView mImage;
            public View mMask1;
            public View mMask2;
            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mImage = itemView.findViewById(R.id.recyclerview_style_filter_item_image);
                mMask1 = itemView.findViewById(R.id.recyclerview_style_filter_item_mask1);
                mMask2 = itemView.findViewById(R.id.recyclerview_style_filter_item_mask2);
                mText = itemView.findViewById(R.id.recyclerview_style_filter_item_text);
            }
        }
    }

    /**
     * Used by the random button; the selection counts as a use, so the last-used time is stamped.
     */
    private void setPosition(int position) {
        mAdapter.setPosition(position, true);
        mRecyclerView.smoothScrollToPosition(position);
    }

    public void setValue(StyleFilter styleFilter) {
        List<StyleFilter> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            // Compares references, so only the same StyleFilter instance held in the list matches,
            // never an equal copy; no last-used time is stamped for this selection.
            if (data.get(i) == styleFilter) {
                mAdapter.setPosition(i, false);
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
        setOutsideTouchable(false);
        // Undoes the focusable flag passed in the constructor; PopupWindow applies the change on
        // the next show or update().
        setFocusable(false);
        setTouchable(true);
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The color resource is resolved at show time, and only showAtLocation does this, so other
        // ways of showing the popup keep the layout's background.
        if (mBackgroundColor != NO_COLOR) {
            mLlContainer.setBackgroundColor(FrameworksApplication.getInstance().getResources().getColor(mBackgroundColor));
        }
        super.showAtLocation(parent, gravity, x, y);
    }
}
