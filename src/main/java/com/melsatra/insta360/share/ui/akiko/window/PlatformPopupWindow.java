/*
 * Shows a full-width popup at the bottom of an activity with a four-column grid of share
 * platforms, built from the list returned for ExportType.ONLY_WE_CHAT. show reloads that list into
 * the adapter every time before displaying the popup. Tapping a platform icon goes from the holder
 * through the adapter's click listener to the popup, which dismisses itself and hands the listener
 * a share target built by ShareTargetAkikoFactory. The close button and touches outside the popup
 * also dismiss it.
 */
package com.melsatra.insta360.share.ui.akiko.window;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;
import com.melsatra.insta360.share.ui.akiko.shareTarget.ShareAkikoUtils;
import com.melsatra.insta360.share.ui.akiko.shareTarget.ShareTargetAkiko;
import com.melsatra.insta360.share.ui.akiko.shareTarget.ShareTargetAkikoFactory;
import com.bumptech.glide.Glide;

import java.util.List;

public class PlatformPopupWindow extends PopupWindow {
    private TextView mTitleTextView;
    private ImageButton mCloseButton;

    private ShareTargetAdapter mShareTargetAdapter;

    private OnShareTargetSelectListener mOnShareTargetSelectListener;

    public PlatformPopupWindow() {
        // Inflates with the application context and no parent, using full width, content height
        // and a focusable window so it can take touches and the back key.
        super(LayoutInflater.from(FrameworksApplication.getInstance())
                        .inflate(R.layout.popup_platform_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        //初始文案
        TextView popupPlatformTitle = getContentView().findViewById(R.id.popup_platform_title);
        // Gives the title a default text; setTitle replaces it later through the same view held in
        // mTitleTextView.
        popupPlatformTitle.setText(FrameworksStringUtils.getInstance()
                .getString(R.string.share_to));

        TextView popupPlatformTv1 = getContentView().findViewById(R.id.popup_platform_tv1);
        popupPlatformTv1.setText(FrameworksStringUtils.getInstance()
                .getString(R.string.installed_platform_only));

        //初始视图
        mTitleTextView = getContentView().findViewById(R.id.popup_platform_title);
        mCloseButton = getContentView().findViewById(R.id.popup_platform_close);
        RecyclerView mScrollRecyclerView = getContentView().findViewById(R.id.popup_platform_recycler_view);

        //设置点击外部的操作
        setOutsideTouchable(true);
        //设置窗口入场动画
        setAnimationStyle(R.style.share_popup_window_anim);
        //设置背景
        setBackgroundDrawable(new BitmapDrawable());

        //初始化适配器
        mShareTargetAdapter = new ShareTargetAdapter(new OnItemClickListener() {
            @Override
            public void onItemClicked(SharePlatform sharePlatform) {
                // With no listener set, a tap does nothing and the popup stays open.
                if (mOnShareTargetSelectListener != null) {
                    // Dismisses first, so the popup is already closing when the listener starts
                    // acting on the target.
                    dismiss();
                    mOnShareTargetSelectListener.onShareTargetSelected(
                            ShareTargetAkikoFactory.createShareTarget(sharePlatform));
                }
            }
        });
        mScrollRecyclerView.setAdapter(mShareTargetAdapter);
        // Four columns, so six platforms fill one full row and a second row of two.
        mScrollRecyclerView.setLayoutManager(new GridLayoutManager(FrameworksApplication.getInstance(), 4));

        //设置关闭按钮的点击监听器
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    private void setDataSource() {
        // Replaces the adapter data on every show, so the platforms shown reflect the list at the
        // moment the popup opens.
        mShareTargetAdapter.setData(ShareAkikoUtils.getSharePlatformList(ExportType.ONLY_WE_CHAT));
    }


    /**
     * The popup is anchored to the activity's content view, so the activity's window must already
     * have its content set.
     */
    public void show(Activity activity) {
        setDataSource();

        View container = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        showAtLocation(container, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setOnShareTargetSelectListener(OnShareTargetSelectListener listener) {
        mOnShareTargetSelectListener = listener;
    }

    public interface OnShareTargetSelectListener {
        void onShareTargetSelected(ShareTargetAkiko shareTagAkiko);
    }

    public interface OnItemClickListener {
        void onItemClicked(SharePlatform sharePlatform);
    }

    public static class ShareTargetAdapter extends RecyclerView.Adapter<ShareTargetHolder> {
        List<SharePlatform> sharePlatformList;

        OnItemClickListener listener;

        /**
         * Stores the given list without copying it and redraws every item.
         */
        public void setData(List<SharePlatform> data) {
            sharePlatformList = data;
            notifyDataSetChanged();
        }

        ShareTargetAdapter(OnItemClickListener listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public ShareTargetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ShareTargetHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.view_platform_popup_item, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(@NonNull ShareTargetHolder holder, int position) {
            holder.bind(sharePlatformList.get(position), listener);
        }

        @Override
        public int getItemCount() {
            // The list is null until setData runs, so setData must be called before the grid is
            // laid out; show does this.
            return sharePlatformList.size();
        }
    }

    static class ShareTargetHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;

        ShareTargetHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.platform_popup_item_image);
            textView = itemView.findViewById(R.id.platform_popup_item_text);
        }


        /**
         * Only the icon gets the click handler, so taps on the name text do nothing. The icon is
         * loaded by Glide from the platform's resource id, using the image view's own context.
         */
        void bind(SharePlatform sharePlatform, OnItemClickListener
                clickListener) {
            textView.setText(sharePlatform.getName());
            Glide.with(imageView.getContext())
                    .load(sharePlatform.getIconResId())
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClicked(sharePlatform);
                }
            });
        }
    }
}
