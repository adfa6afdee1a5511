/*
 * Shows a bottom-anchored list of export presets and reports the one the user taps. A caller
 * builds it with newInstance, then sets the selection listener and the list supplier before
 * showing it, because the click handlers read both fields. onCreateDialog hosts a RecyclerView
 * whose adapter builds one holder per row. That holder ticks the row equal to the current preset
 * and gives the last row an edit icon. The icon opens SingleExportCustomDialog. Its saved result
 * replaces the entry named Custom in this dialog's list and is then passed to the selection
 * listener.
 */
package com.melsatra.insta360.share.ui.akiko.window;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.shareModel.ShareModel;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.ResolutionPreset;

import java.util.List;

public class ResolutionSelectDialog extends DialogFragment {
    /**
     * Held by reference from newInstance, so the set call in the custom-save callback changes the
     * caller's list too.
     */
    private List<ResolutionPreset> mResolutionPresetList;
    /**
     * Compared with equals against each row's preset to decide which row shows the tick.
     */
    private ResolutionPreset mCurrentExportPreset;
    private OnResolutionPresetSelectedListener mOnResolutionPresetSelectedListener;
    private ShareModel mShareModel;
    private SingleExportCustomDialog mExportCustomerPopWindow;
    /**
     * Read only when the last row's edit icon is tapped, and it must be set by then.
     */
    private onGetResolutionList mOnGetResolutionList;

    private ResolutionSelectDialog(ShareModel shareModel, List<ResolutionPreset> list, ResolutionPreset currentPreset) {
        mResolutionPresetList = list;
        mCurrentExportPreset = currentPreset;
        mShareModel = shareModel;
    }

    public ResolutionSelectDialog() {
    }

    public static ResolutionSelectDialog newInstance(ShareModel shareModel, List<ResolutionPreset> list, ResolutionPreset currentPreset) {
        return new ResolutionSelectDialog(shareModel, list, currentPreset);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presets and listeners live only in fields set in code, so a copy the system
        // recreates closes itself.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    /**
     * getItemViewType returns the position, so every row has its own view type and
     * onCreateViewHolder can use viewType as the row index for one-time setup.
     */
    private class AkikoShareTypeAdapter extends RecyclerView.Adapter<AdapterHolder> {


        @NonNull
        @Override
        public AdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_share_listview_item, parent, false);
            AdapterHolder holder = new AdapterHolder(view);
            // The tick is decided at creation rather than on bind, and this works because viewType
            // equals the row's position.
            holder.itemHook.setVisibility(mResolutionPresetList.get(viewType).equals(mCurrentExportPreset) ? View.VISIBLE : View.GONE);
            // Only the last row gets the edit icon and loses its divider. With three presets, that
            // is viewType 2.
            if (viewType == getItemCount() - 1) {
                holder.setStroke.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.GONE);
                holder.setStroke.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the editor on the supplier's list rather than
                        // mResolutionPresetList, and the editor edits a clone of that list's
                        // Custom entry.
                        mExportCustomerPopWindow = SingleExportCustomDialog.newInstance(mShareModel, mOnGetResolutionList.getList());
                        mExportCustomerPopWindow.setOnCustomerSaveButtonClick(new SingleExportCustomDialog.OnCustomerSaveButtonClick() {
                            @Override
                            public void onSaveButtonClick(ResolutionPreset resolutionPreset) {
                                // Replaces every entry whose paramsName is Custom with the saved
                                // preset, reports it and closes. If no entry matches, nothing is
                                // reported.
                                for (int i = 0; i < mResolutionPresetList.size(); i++) {
                                    if ("Custom".equals(mResolutionPresetList.get(i).paramsName)) {
                                        mResolutionPresetList.set(i, resolutionPreset);
                                        mOnResolutionPresetSelectedListener.onResolutionPreSetSelected(mResolutionPresetList.get(i));
                                        dismiss();
                                    }
                                }
                            }
                        });
                        mExportCustomerPopWindow.show(getFragmentManager(), null);
                        dismiss();
                    }
                });
            }
            holder.viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured when the holder was made.
                    mOnResolutionPresetSelectedListener.onResolutionPreSetSelected(mResolutionPresetList.get(holder.getAdapterPosition()));
                    dismiss();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull AdapterHolder holder, int position) {
            holder.itemTitle.setText(mResolutionPresetList.get(position).getParamsTitle());
        }

        @Override
        public int getItemCount() {
            return mResolutionPresetList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

    }

    private static class AdapterHolder extends RecyclerView.ViewHolder {
        ImageView itemHook;
        ImageView setStroke;
        TextView itemTitle;
        View bottomLine;
        ViewGroup viewGroup;


        AdapterHolder(@NonNull View itemView) {
            super(itemView);
            itemHook = itemView.findViewById(R.id.item_hook);
            setStroke = itemView.findViewById(R.id.set_stroke);
            itemTitle = itemView.findViewById(R.id.item_title);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            viewGroup = itemView.findViewById(R.id.linear_group);
        }
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Builds the dialog in code. A one-column grid RecyclerView is added with 24dp side
        // margins and 8dp top and bottom margins, and the window is widened to full width, sized
        // to its content and pinned to the bottom.
        final Dialog dialog = new Dialog(getContext());
        AkikoShareTypeAdapter adapter = new AkikoShareTypeAdapter();
        RecyclerView mProjectRecyclerLL = new RecyclerView(getActivity());
        mProjectRecyclerLL.setAdapter(adapter);
        mProjectRecyclerLL.setLayoutManager(new GridLayoutManager(FrameworksApplication.getInstance(), 1));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        // verticalMargin is a fraction of the container height, so on a 1920px-tall container the
        // bottom-anchored window is lifted by 0.04 × 1920, about 77px.
        params.verticalMargin = 0.04f;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.drawable.share_popup_circularbg);
        window.getDecorView().setPadding(0, 0, 0, 0);
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        margin.leftMargin = pd2Px(24);
        margin.rightMargin = pd2Px(24);
        margin.topMargin = pd2Px(8);
        margin.bottomMargin = pd2Px(8);
        dialog.addContentView(mProjectRecyclerLL, margin);
        return dialog;
    }

    /**
     * Converts dp to pixels and adds 0.5 before the int cast to round to nearest. For example, 8dp
     * at density 1.33 gives 10.64 + 0.5 = 11.14, which becomes 11. It needs the fragment to be
     * attached, because getResources needs it.
     */
    private int pd2Px(int pd) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (pd * density + 0.5f);
    }

    /**
     * Set this before any row or custom save is clicked, because both handlers call the listener
     * without a null check.
     */
    public void setOnPreSetSelectListener(OnResolutionPresetSelectedListener listener) {
        this.mOnResolutionPresetSelectedListener = listener;
    }

    public void setOnGetResolutionList(onGetResolutionList oGetResolutionList) {
        this.mOnGetResolutionList = oGetResolutionList;
    }

    public interface OnResolutionPresetSelectedListener {
        void onResolutionPreSetSelected(ResolutionPreset item);
    }

    public interface onGetResolutionList {
        List<ResolutionPreset> getList();
    }

}
