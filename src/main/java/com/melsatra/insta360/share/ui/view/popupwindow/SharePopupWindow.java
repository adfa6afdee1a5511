/*
 * Shows a popup at the bottom of the screen that lists share targets in a four-column grid and
 * hands the tapped target to a listener. The caller picks which list to use with setType and then
 * calls show. If ShareTargetUtils reports the targets ready, the grid is filled at once. Otherwise
 * a loading view is shown and the popup subscribes to EventBus until a matching ready event fills
 * the grid. Every dismiss path, whether a tap on a target, the close button or a touch outside,
 * goes through the overridden dismiss, which drops that subscription.
 */
package com.melsatra.insta360.share.ui.view.popupwindow;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.event.ShareTargetsReadyEvent;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTargetUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SharePopupWindow extends PopupWindow {

    /**
     * Selects which ShareTargetUtils list setDataSource loads. The constructor sets it to PHOTO,
     * and it is read only when data is loaded, so setType must come before show, or before the
     * ready event, to take effect.
     */
    private IShareApi.ShareTargetType mType;
    private TextView mTitleTextView;
    private ImageButton mCloseButton;
    private ShareTargetAdapter mShareTargetAdapter;
    private RecyclerView mShareTargetRecyclerView;
    private FrameLayout mLoadingFrameLayout;
    private ScrollView mContentScrollView;

    public SharePopupWindow() {
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ((TextView)getContentView().findViewById(R.id.popup_share_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.shareto));
        ((TextView)getContentView().findViewById(R.id.popup_share_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.installed_platform_only));

        mType = IShareApi.ShareTargetType.PHOTO;
        mTitleTextView = getContentView().findViewById(R.id.popup_share_title);
        mCloseButton = getContentView().findViewById(R.id.popup_share_close);
        mLoadingFrameLayout = getContentView().findViewById(R.id.popup_share_loading);
        mContentScrollView = getContentView().findViewById(R.id.popup_share_content);
        mShareTargetRecyclerView = getContentView().findViewById(R.id.popup_share_recycler_view);
        // With outside touch enabled, a tap outside the window closes it through the overridden
        // dismiss below.
        setOutsideTouchable(true);
        setAnimationStyle(R.style.share_popup_window_anim);
        setBackgroundDrawable(new BitmapDrawable());

        mShareTargetAdapter = new ShareTargetAdapter(mShareTargetRecyclerView);
        mShareTargetRecyclerView.setAdapter(mShareTargetAdapter);
        mShareTargetRecyclerView.setLayoutManager(new GridLayoutManager(FrameworksApplication.getInstance(), 4));

        mShareTargetAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                // Dismiss runs before the listener, so the popup is already closed and
                // unsubscribed when the caller acts on the choice. The position indexes the
                // adapter's current data list.
                dismiss();
                if(mOnShareTargetSelectListener != null) {
                    mOnShareTargetSelectListener.onShareTargetSelected(mShareTargetAdapter.getData().get(position));
                }
            }
        });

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

    public void setType(IShareApi.ShareTargetType type) {
        this.mType = type;
    }

    /**
     * Replaces the adapter's data with the list that matches mType, one getter per enum value. A
     * value with no case leaves the current data unchanged.
     */
    private void setDataSource() {
        switch (mType) {
            case PHOTO:
                mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForPhoto());
                break;
            case VIDEO:
                mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForVideo());
                break;
            case ALBUM:
                mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForAlbum());
                break;
            case COMMUNITY:
                mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForRecommended());
                break;
            case LINK:
                mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForLink());
                break;
            case NORMAL_PHOTO:
                mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForNormalPhoto());
                break;
            case NORMAL_VIDEO:
                mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForNormalVideo());
                break;
            case VR180_PHOTO:
                mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForVr180Photo());
                break;
            case VR180_VIDEO:
                mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForVr180Video());
                break;
            default:
                break;
        }
    }

    /**
     * When targets are ready, the grid is filled and shown right away. Otherwise the loading view
     * is shown, the content is hidden, and the popup registers so that onShareTargetsReady can
     * finish the job. Either way the popup is anchored at the bottom of the activity's content
     * view.
     */
    public void show(Activity activity) {
        if(ShareTargetUtils.isShareTargetsReady()) {
            setDataSource();
            mLoadingFrameLayout.setVisibility(View.GONE);
            mContentScrollView.setVisibility(View.VISIBLE);
        }
        else {
            mLoadingFrameLayout.setVisibility(View.VISIBLE);
            mContentScrollView.setVisibility(View.GONE);
            EventBus.getDefault().register(this);
        }
        showAtLocation(activity.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        // Only the not-ready path of show registers, so this check avoids unregistering a
        // subscriber that was never added.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.dismiss();
    }

    /**
     * Runs on the main thread because the handler changes view visibility and adapter data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareTargetsReady(ShareTargetsReadyEvent event) {
        // Events with any other id are ignored and the loading view stays up; the subscription
        // lasts until dismiss.
        if(event.getEventId() == -102) {
            setDataSource();
            mLoadingFrameLayout.setVisibility(View.GONE);
            mContentScrollView.setVisibility(View.VISIBLE);
        }
    }

    public interface OnShareTargetSelectListener {
        void onShareTargetSelected(ShareTarget shareTarget);
    }

    /**
     * Optional; when it is null, tapping a target only closes the popup.
     */
    private OnShareTargetSelectListener mOnShareTargetSelectListener;
    public void setOnShareTargetSelectListener(OnShareTargetSelectListener listener) {
        mOnShareTargetSelectListener = listener;
    }
}
