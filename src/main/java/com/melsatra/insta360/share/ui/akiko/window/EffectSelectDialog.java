/*
 * Shows a bottom-anchored dialog that lists effect presets in one column, marks the preset equal
 * to the current one with a check image, and reports the tapped preset through a listener before
 * closing. The package-private constructor supplies the list and current preset, and the listener
 * is set afterwards through its setter. The adapter copies the list when the dialog is built. Each
 * row gets its own view type, so the mark and the divider are decided once per position when the
 * holder is created.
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
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.EffectPreset;

import java.util.ArrayList;
import java.util.List;

public class EffectSelectDialog extends DialogFragment {
    /**
     * Optional; when it is null a tap still closes the dialog but reports nothing.
     */
    private OnEffectPresetSelectedListener mOnEffectPresetSelectedListener;

    private List<EffectPreset> mEffectPresetList;
    private EffectPreset mCurrentEffectPreset;

    /**
     * Fragments need a public no-argument constructor for system recreation; a copy made this way
     * has null presets, which is why onCreate dismisses it.
     */
    public EffectSelectDialog() {
    }

    /**
     * Keeps the caller's list reference; the adapter takes its own copy only when onCreateDialog
     * runs.
     */
    EffectSelectDialog(List<EffectPreset> effectPresetList, EffectPreset effectPreset) {
        mEffectPresetList = effectPresetList;
        mCurrentEffectPreset = effectPreset;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presets and listener live only in fields set in code, so a copy the system
        // recreates closes itself.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext());

        AkikoShareTypeAdapter adapter = new AkikoShareTypeAdapter();
        // The ArrayList copy inside setAdapterList throws a NullPointerException if the preset
        // list was never supplied.
        adapter.setAdapterList(mEffectPresetList);

        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setAdapter(adapter);
        // A grid with a span count of 1 lays the rows out as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(FrameworksApplication.getInstance(), 1));

        Window win = dialog.getWindow();

        WindowManager.LayoutParams windowParams = win.getAttributes();

        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.BOTTOM;
        // verticalMargin is a fraction of the screen height, so on a 2000 px tall screen the
        // dialog sits about 80 px above the bottom edge.
        windowParams.verticalMargin = 0.04F;

        win.setAttributes(windowParams);

        win.setBackgroundDrawableResource(R.drawable.share_popup_circularbg);

        // Clears the decor padding so the 24 dp side margins below are the only inset between the
        // list and the window edges.
        win.getDecorView().setPadding(0, 0, 0, 0);

        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        //设置左右间距
        marginLayoutParams.leftMargin = FrameworksSystemUtils.dp2px(24);
        marginLayoutParams.rightMargin = FrameworksSystemUtils.dp2px(24);
        marginLayoutParams.topMargin = FrameworksSystemUtils.dp2px(8);
        marginLayoutParams.bottomMargin = FrameworksSystemUtils.dp2px(8);

        dialog.addContentView(recyclerView, marginLayoutParams);

        return dialog;
    }

    private class AkikoShareTypeAdapter extends RecyclerView.Adapter<AdapterHolder> {
        private List<EffectPreset> list;

        private void setAdapterList(List<EffectPreset> list) {
            this.list = new ArrayList<>(list);
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row a unique view type, so a holder is never
            // reused for another position and its mark and divider set at creation stay correct.
            return position;
        }

        @Override
        @NonNull
        public AdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_share_listview_item,
                    parent, false);

            AdapterHolder holder = new AdapterHolder(view);

            // viewType equals the row position here, so the check mark shows only on the row whose
            // preset equals the current one.
            holder.itemHook.setVisibility(list.get(viewType).equals(mCurrentEffectPreset) ? View.VISIBLE : View.GONE);

            // Hides the divider on the last row; with three presets, only viewType 2 loses its
            // line.
            holder.bottomLine.setVisibility(viewType == getItemCount() - 1 ? View.GONE : View.VISIBLE);

            holder.viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnEffectPresetSelectedListener != null) {
                        // Reads the position at click time rather than capturing viewType.
                        mOnEffectPresetSelectedListener.onEffectPresetSelected(list.get(holder.getAdapterPosition()));
                    }
                    dismiss();
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull AdapterHolder holder, int position) {
            // Only the title is bound here; mark and divider visibility were already fixed in
            // onCreateViewHolder.
            holder.itemTitle.setText(list.get(position).getParamsTile());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    private static class AdapterHolder extends RecyclerView.ViewHolder {
        ImageView itemHook;
        TextView itemTitle;
        View bottomLine;
        ViewGroup viewGroup;

        AdapterHolder(@NonNull View itemView) {
            super(itemView);

            itemHook = itemView.findViewById(R.id.item_hook);
            itemTitle = itemView.findViewById(R.id.item_title);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            viewGroup = itemView.findViewById(R.id.linear_group);
        }
    }

    public void setOnEffectPresetSelectedListener(OnEffectPresetSelectedListener listener) {
        mOnEffectPresetSelectedListener = listener;
    }

    public interface OnEffectPresetSelectedListener {
        void onEffectPresetSelected(EffectPreset effectPreset);
    }
}
