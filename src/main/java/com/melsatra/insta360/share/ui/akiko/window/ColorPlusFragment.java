/*
 * Shows a dialog with one checkbox that switches the ColorPlus effect in the share effect preset
 * list, plus an illustration tip. On creation it reads ShareManager's effect presets and unchecks
 * the box when the ColorPlus preset is off. Toggling the box flips that preset's effectSwitch and
 * passes the list to the callback. A boolean preference, true by default, decides whether the tip
 * appears while the box is unchecked, and checking the box by tap clears it.
 */
package com.melsatra.insta360.share.ui.akiko.window;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.EffectPreset;

import java.util.List;

public class ColorPlusFragment extends DialogFragment {

    /**
     * Preference key. True, the default, means the tip may still be shown.
     */
    private static final String SP_COLOR_PLUS_RECORDER = "color_plus_recorder";
    private CheckBox mCheckBox;
    private TextView mTextView;
    private ImageView mImageView;
    private checkCallback mCheckcallback;
    private List<EffectPreset> mEffectPresetList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.export_effect_colorplus_checkbox, container, false);
        mCheckBox = root.findViewById(R.id.color_plus_checkbox);
        mCheckBox.setText(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_config_color_plus));
        mImageView = root.findViewById(R.id.illustrate_image);
        mTextView = root.findViewById(R.id.illustrate_tips);
        mTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_color_plus_illustrate_title));
        mEffectPresetList = ShareManager.getInstance().getEffectPresetList();
        // Only a ColorPlus preset that is switched off changes the initial state. Otherwise the
        // checkbox and tip keep the state from the layout.
        for (EffectPreset preset : mEffectPresetList) {
            if (preset.paramsName.equals("ColorPlus")) {
                if (preset.effectSwitch == 0) {
                    mCheckBox.setChecked(false);
                    mImageView.setVisibility(shouldShowTips() ? View.VISIBLE : View.GONE);
                    mTextView.setVisibility(shouldShowTips() ? View.VISIBLE : View.GONE);
                    break;
                }
            }
        }

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without a callback, toggling changes neither the preset nor the tip visibility,
                // so setCallBack must be called before the user interacts.
                if (mCheckcallback == null) {
                    return;
                }
                // Only the first preset named "ColorPlus" is updated. The callback then receives
                // the whole list.
                for (EffectPreset preset : mEffectPresetList) {
                    if (preset.paramsName.equals("ColorPlus")) {
                        preset.effectSwitch = isChecked ? 1 : 0;
                        break;
                    }
                }
                mCheckcallback.checked(mEffectPresetList);
                // The image and the text are shown only while the box is unchecked and the
                // preference is still true.
                mImageView.setVisibility(!isChecked && shouldShowTips() ? View.VISIBLE : View.GONE);
                mTextView.setVisibility(isChecked || !shouldShowTips() ? View.GONE : View.VISIBLE);
            }
        });

        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles the box before this runs, so the checked-change listener has
                // already hidden the tip. Once the box is checked by hand, the preference is
                // cleared and the tip never shows again.
                if (mCheckBox.isChecked()) {
                    SharedPreferenceUtils.setBoolean(SP_COLOR_PLUS_RECORDER, false);
                }
            }
        });
        return root;
    }

    public void init(){}

    /**
     * Defaults to true, so the tip appears until the preference has been cleared.
     */
    private boolean shouldShowTips() {
        return SharedPreferenceUtils.getBoolean(SP_COLOR_PLUS_RECORDER, true);
    }

    public void hideTips() {
        // The views are null before onCreateView, so an earlier call does nothing.
        if (mImageView == null || mTextView == null) {
            return;
        }
        mImageView.setVisibility(View.GONE);
        mTextView.setVisibility(View.GONE);
    }

    public interface checkCallback {
        void checked(List<EffectPreset> effectPresetList);
    }

    public void setCallBack(checkCallback callback) {
        mCheckcallback = callback;
    }


}
