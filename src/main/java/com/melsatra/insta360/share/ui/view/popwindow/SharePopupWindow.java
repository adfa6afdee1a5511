/*
 * Shows a bottom-anchored popup listing ShareModels through ShareModelAdapter and reports the one
 * the user taps. The constructor inflates the layout and wires the list and click handling. show()
 * resets the title, binds the list given at construction and displays the popup. Tapping a row
 * passes the chosen model to the listener and dismisses the window, so
 * setOnShareTargetSelectListener must be called before the user can tap.
 */
package com.melsatra.insta360.share.ui.view.popwindow;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.shareModel.ShareModel;

import java.util.List;

public class SharePopupWindow extends PopupWindow {

    private ShareModelAdapter mShareTargetAdapter;
    private OnShareModelSelectListener mOnShareModelSelectListener;
    private List<ShareModel> mShareModelList;
    private TextView mTitleTextView;

    public SharePopupWindow(List<ShareModel> shareModelList) {
        // The popup is 327dp wide, as tall as its content, and focusable.
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_share, null),
                FrameworksSystemUtils.dp2px(327.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mShareModelList = shareModelList;
        ((TextView) getContentView().findViewById(R.id.popup_share_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.export_title));
        mTitleTextView = (TextView) getContentView().findViewById(R.id.popup_share_title);
        RecyclerView recyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_share_recycler_view);
        setOutsideTouchable(true);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.share_popup_window_anim);
        mShareTargetAdapter = new ShareModelAdapter(recyclerView);
        recyclerView.setAdapter(mShareTargetAdapter);
        // A one-column grid lays the models out as a vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(FrameworksApplication.getInstance(), 1));
        mShareTargetAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                // Reads the model from the adapter's current data at the tapped position; a null
                // listener here throws.
                mOnShareModelSelectListener.onShareModelSelected(mShareTargetAdapter.getData().get(position));
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    private void setDataSource() {
        mShareTargetAdapter.setData(mShareModelList);
    }

    /**
     * Resets any title set through setTitle to the default export title and rebinds the list
     * before the popup is shown at the bottom of the activity's content view, 34dp up.
     */
    public void show(Activity activity) {
        setTitle(FrameworksStringUtils.getInstance().getString(R.string.export_title));
        setDataSource();
        showAtLocation((View) activity.getWindow().getDecorView().findViewById(android.R.id.content),
                Gravity.BOTTOM, 0, FrameworksSystemUtils.dp2px(34.0F));
    }

    public void setOnShareTargetSelectListener(OnShareModelSelectListener listener) {
        mOnShareModelSelectListener = listener;
    }

    /**
     * Writes the alpha into the given window's layout params and reapplies them, since changing
     * the returned params alone has no effect.
     */
    public void backgroundAlpha(float bgAlpha, Window window1) {
        //bgAlpha 1是不透明 0是透明
        WindowManager.LayoutParams lp = window1.getAttributes();
        lp.alpha = bgAlpha;
        window1.setAttributes(lp);
    }

    public interface OnShareModelSelectListener {
        void onShareModelSelected(ShareModel selectedShareTarget);
    }

}
