/*
 * Shows export progress and then the export result, and for non-photo exports a row that opens a
 * resolution picker. onCreateView inflates the layout, then calls init to pull the share model,
 * resolution presets and current effect and resolution presets from ShareManager before building
 * the resolution row. The host drives the dialog afterwards through updateExportProgress and
 * updateExportResult, and it receives resolution changes through onPresetSelectedListener. A
 * second listener supplies the picker with a fresh resolution list on demand. Both listeners are
 * stored fields that the host sets through their setters.
 */
package com.melsatra.insta360.share.ui.akiko.window;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.shareModel.ShareModel;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.EffectPreset;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.ResolutionPreset;

import java.util.Collections;
import java.util.List;

public class ExportDetailDialog extends DialogFragment {
    private static final String RESOLUTION_SELECT_DIALOG = "resolution_select_dialog";

    private TextView mTvExportTitle;
    private TextView mTvSingleExportPb;
    private TextView mTvExportPb;
    private ImageView mIvExportResult;
    private ProgressBar mPbExport;
    private RelativeLayout mResolutionContainer;

    /**
     * Set to true at the end of onCreateView and reset by init; updateExportResult does nothing
     * while it is false.
     */
    private boolean mIsViewCreate;
    private ShareModel mShareModel;
    private List<ResolutionPreset> mResolutionPresetList;
    private List<ResolutionPreset> mResolutionTempList;
    private EffectPreset mCurrentExportEffectPreset;
    private ResolutionPreset mCurrentExportResolutionPreset;

    private onPresetSelectedListener mOnPresetSelectedListener;
    /**
     * Queried by the child resolution picker through a forwarding callback whenever the picker
     * asks for its list.
     */
    private onGetResolutionList mOnGetResolutionList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.export_detail_popup_window, container, false);

        mTvExportTitle = view.findViewById(R.id.share_akiko_edit_share_export_title_tv);
        mTvSingleExportPb = view.findViewById(R.id.share_akiko_edit_share_export_single_progress_tv);
        mTvExportPb = view.findViewById(R.id.share_akiko_edit_share_export_progress_tv);
        mIvExportResult = view.findViewById(R.id.share_akiko_edit_share_export_result_iv);
        mPbExport = view.findViewById(R.id.share_akiko_edit_share_export_progress_bar);
        mResolutionContainer = view.findViewById(R.id.resolution_container);

        // Must run before the checks below, which read the model and preset fields that init
        // loads.
        init();

        if (mResolutionPresetList != null && !mResolutionPresetList.isEmpty()) {
            if (!mIsViewCreate) {
                // Photo exports never show the resolution row.
                if (!mShareModel.getExportType().isPhoto()) {
                    // The first preset's shouldShow flag decides whether the whole row appears.
                    if (mResolutionPresetList.get(0).shouldShow) {
                    TextView resolutionItem = view.findViewById(R.id.resolution_item);

                    // The label starts with the current selection, or with the largest preset by
                    // the presets' natural ordering when there is none. Collections.max needs
                    // ResolutionPreset to be comparable and the list to be non-empty, which the
                    // outer check ensures.
                    resolutionItem.setText((mCurrentExportResolutionPreset != null ? mCurrentExportResolutionPreset
                            : Collections.max(mResolutionPresetList)).getParamsTitle());

                    mResolutionContainer.setVisibility(View.VISIBLE);

                    if (!mShareModel.getExportType().isPhoto()) {
                        mResolutionContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The picker gets the share model, the full preset list and the
                                // current selection.
                                ResolutionSelectDialog dialog = ResolutionSelectDialog.newInstance(mShareModel, mResolutionPresetList, mCurrentExportResolutionPreset);
                                dialog.setOnGetResolutionList(new ResolutionSelectDialog.onGetResolutionList() {
                                    @Override
                                    public List<ResolutionPreset> getList() {
                                        // Forwards to the host's listener, so setGetResolutionList
                                        // must have been called before the row is tapped.
                                        return mOnGetResolutionList.getList();
                                    }
                                });
                                dialog.setOnPreSetSelectListener(new ResolutionSelectDialog.OnResolutionPresetSelectedListener() {
                                    @Override
                                    public void onResolutionPreSetSelected(ResolutionPreset resolutionPreset) {
                                        // Picking the preset already selected changes nothing and
                                        // fires no callback; this line calls equals on the current
                                        // preset, so one must be set.
                                        if (mCurrentExportResolutionPreset.equals(resolutionPreset)) return;

                                        mCurrentExportResolutionPreset = resolutionPreset;
                                        resolutionItem.setText(resolutionPreset.getParamsTitle());
                                        if (mOnPresetSelectedListener != null) {
                                            // Reports the new resolution together with the
                                            // unchanged effect preset.
                                            mOnPresetSelectedListener.onPresetSelected(mCurrentExportResolutionPreset, mCurrentExportEffectPreset);
                                        }
                                    }
                                });

                                dialog.show(getActivity().getSupportFragmentManager(), RESOLUTION_SELECT_DIALOG);
                            }
                        });
                    }
                    }
                }
            }
        }

        mIsViewCreate = true;

        return view;
    }

    public void init() {
        // Uses the first share model only, so the manager's model list must not be empty when the
        // view is created.
        mShareModel = ShareManager.getInstance().getShareModelList().get(0);
        mResolutionPresetList = ShareManager.getInstance().getResolutionPresetList();
        mCurrentExportEffectPreset = ShareManager.getInstance().getCurrentEffectPreset();
        mCurrentExportResolutionPreset = ShareManager.getInstance().getCurrentResolutionPreset();
        mIsViewCreate = false;
    }

    public void updateExportResult(int result, String errMsg) {
        // Calls made before the view exists are dropped.
        if (mIsViewCreate) {
            // A result of 0 means success; otherwise the code, plus ":" and the message when one
            // is given, fills the failure title, e.g. result 3 with "timeout" gives "3:timeout".
            mTvExportTitle.setText(result == 0 ? FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_export_success_title) :
                    FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_export_fail_title,
                            result + (TextUtils.isEmpty(errMsg) ? "" : (":" + errMsg))));
            mTvExportPb.setVisibility(View.GONE);
            mTvSingleExportPb.setVisibility(View.GONE);
            mPbExport.setVisibility(View.GONE);
            mIvExportResult.setVisibility(View.VISIBLE);
            mIvExportResult.setImageResource(result == 0 ? R.drawable.share_ic_dialog_simple_export_success :
                    R.drawable.share_ic_dialog_simple_export_fail);
        }
    }

    /**
     * Has no view-created guard, so it must only be called after onCreateView. For a progress of
     * 45.6 the label reads "45.6%" and the bar is set to 456; the bar's range comes from the
     * layout.
     */
    public void updateExportProgress(int count, int totalCount, float progress) {
        // A single-item export shows only the percentage; a batch also shows the item count, e.g.
        // "2/5".
        if (totalCount == 1) {
            mTvSingleExportPb.setText(String.format("%s%%", progress));
            mTvSingleExportPb.setVisibility(View.VISIBLE);
        } else {
            mTvSingleExportPb.setVisibility(View.VISIBLE);
            mTvExportPb.setVisibility(View.VISIBLE);
            mTvSingleExportPb.setText(String.format("%s%%", progress));
            mTvExportPb.setText(String.format("%s/%s", count, totalCount));
        }

        mTvExportTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.share_simple_edit_exporting));

        mPbExport.setVisibility(View.VISIBLE);
        mPbExport.setProgress((int) (progress * 10));
        mIvExportResult.setVisibility(View.GONE);
    }

    public interface onPresetSelectedListener {
        void onPresetSelected(ResolutionPreset resolutionPreset, EffectPreset effectPreset);
    }

    public void setPresetSelectedListener(onPresetSelectedListener listener) {
        mOnPresetSelectedListener = listener;
    }

    public interface onGetResolutionList {
        List<ResolutionPreset> getList();
    }

    public void setGetResolutionList(onGetResolutionList listener) {
        mOnGetResolutionList = listener;
    }
}
