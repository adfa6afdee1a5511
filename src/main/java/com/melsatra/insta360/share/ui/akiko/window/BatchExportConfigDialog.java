/*
 * Shows a dialog for picking batch export settings (resolution, bitrate, frame rate, color plus,
 * super night) and turns the choices into per-item export presets. On creation it loads the saved
 * choices from SpUtils, or falls back to defaults, and fills mDefaultConfigList in the same order
 * as the rows of sDetailList, so one adapter position indexes both. The adapter builds one row of
 * radio buttons per setting. Checking a button writes its enum into mSelectedBatchParams and into
 * mDefaultConfigList. Save asks PreSetUtils to build resolution and effect presets for
 * ShareManager's model lists, pairs them into SelectedParams lists for the listener, stores the
 * choices and dismisses.
 */
package com.melsatra.insta360.share.ui.akiko.window;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.EffectPreset;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.PreSetUtils;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.ResolutionPreset;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.SelectedParams;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.SpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BatchExportConfigDialog extends DialogFragment {

    private static final Logger sLogger = Logger.getLogger(BatchExportConfigDialog.class);

    private static final Radio DEFAULT_RADIO = Radio._1_1;
    private static final Bitrate DEFAULT_BITRATE = Bitrate._25;
    private static final FrameRate DEFAULT_FRAMERATE = FrameRate.ORINGIN;
    private static final Pixel DEFAULT_PIXEL = Pixel._1080;
    private static final BatchExportConfigDialog.ColorPlus DEFAULT_COLOR_PLUS = ColorPlus.OFF;
    private static final BatchExportConfigDialog.SuperNight DEFAULT_SUPER_NIGHT = SuperNight.OFF;

    /**
     * Built once when the class loads and shared by every instance. The row order is pixel,
     * bitrate, frame rate, color plus, super night, and it must stay aligned with the order
     * onCreateView uses to fill mDefaultConfigList.
     */
    private static List<BatchConfigDetail<Enum>> sDetailList = BatchConfigDetail.getList();
    /**
     * Holds one current enum choice per row, indexed by adapter position. It is updated whenever a
     * button is checked, so a recycled and rebound row shows the latest choice instead of the
     * loaded one.
     */
    private List<Enum> mDefaultConfigList;
    private OnExportConfigSelectedListener mOnExportConfigSelectedListener;
    /**
     * Filled only as rows are bound and buttons are checked. A setting whose row was never bound
     * stays null here when save hands this object to PreSetUtils and SpUtils.
     */
    private SelectedBatchParams mSelectedBatchParams = new SelectedBatchParams();

    public static BatchExportConfigDialog newInstance() {
        BatchExportConfigDialog fragment = new BatchExportConfigDialog();
        // STYLE_NO_TITLE with the full-screen platform Theme removes the dialog title bar.
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.activity_batch_export_config, container, false);
        // Null means nothing has been stored yet, so the defaults below are used. Either branch
        // adds five entries in row order.
        SelectedBatchParams local = SpUtils.getListFromLocal();
        mDefaultConfigList = new ArrayList<>();
        if (local == null) {
            mDefaultConfigList.add(DEFAULT_PIXEL);
            mDefaultConfigList.add(DEFAULT_BITRATE);
            mDefaultConfigList.add(DEFAULT_FRAMERATE);
            mDefaultConfigList.add(DEFAULT_COLOR_PLUS);
            mDefaultConfigList.add(DEFAULT_SUPER_NIGHT);
        } else {
            mDefaultConfigList.add(local.pixel);
            mDefaultConfigList.add(local.bitrate);
            mDefaultConfigList.add(local.frameRate);
            mDefaultConfigList.add(local.colorPlus);
            mDefaultConfigList.add(local.superNight);
        }

        TextView save = root.findViewById(R.id.save);
        RecyclerView detailContainer = root.findViewById(R.id.batch_export_config_recyclerview);
        TextView back = root.findViewById(R.id.back);
        back.setText(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_export_single_custom_back));
        detailContainer.setAdapter(new BatchConfigDetailAdapter(sDetailList));
        // A one-column grid stacks the rows vertically.
        detailContainer.setLayoutManager(new GridLayoutManager(FrameworksApplication.getInstance(), 1));
        save.setText(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_export_single_custom_save));
        // Presets are built only when a listener is set, but the choices are stored and the dialog
        // closed either way.
        save.setOnClickListener(v -> {
            if (mOnExportConfigSelectedListener != null) {
                PreSetUtils preSetUtils = PreSetUtils.getInstance();
                // buildSelectedParamsFromPreset pairs these two results by their outer index, so
                // both are built from the same model lists and the same params.
                List<List<ResolutionPreset>> resolutionPresets = preSetUtils.buildResolutionPresets(
                        ShareManager.getInstance().getShareModelListList(), mSelectedBatchParams);
                List<List<EffectPreset>> effectPresetList = preSetUtils.buildEffectPreset(
                        ShareManager.getInstance().getShareModelListList(), mSelectedBatchParams);
                mOnExportConfigSelectedListener.onShareItemsCallback(buildSelectedParamsFromPreset(resolutionPresets, effectPresetList));
            }
            SpUtils.putListToLocal(mSelectedBatchParams);
            dismiss();
        });
        back.setOnClickListener(v -> {
            dismiss();
        });

        return root;
    }

    /**
     * Dispatches on the runtime type of the button's enum to the matching setter. An enum of any
     * other type is ignored. It is called both from the checked-change listener and from the
     * bind-time pass.
     */
    private void setSelectedParamsFromRadioButton(TakeEnumRadioButton button) {
        if (button.getTakeEnum() instanceof Radio) mSelectedBatchParams.setRadio(((Radio)button.getTakeEnum()));
        else if (button.getTakeEnum() instanceof Pixel) mSelectedBatchParams.setPixel(((Pixel)button.getTakeEnum()));
        else if (button.getTakeEnum() instanceof ColorPlus) mSelectedBatchParams.setColorPlus(((ColorPlus) button.getTakeEnum()));
        else if (button.getTakeEnum() instanceof SuperNight) mSelectedBatchParams.setSuperNight(((SuperNight) button.getTakeEnum()));
        else if (button.getTakeEnum() instanceof FrameRate) mSelectedBatchParams.setFrameRate(((FrameRate) button.getTakeEnum()));
        else if (button.getTakeEnum() instanceof Bitrate) mSelectedBatchParams.setBitrate(((Bitrate) button.getTakeEnum()));
    }

    /**
     * Represents one settings row: a display title and the enum options shown as buttons, in
     * display order.
     */
    private static class BatchConfigDetail<T> {

        String itemTitle;

        List<T> item;

        BatchConfigDetail(String itemTitle, List<T> item) {
            this.itemTitle = itemTitle;
            this.item = item;
        }

        /**
         * Reads titles from string resources at call time, which is when the dialog class
         * initialises sDetailList.
         */
        static List<BatchConfigDetail<Enum>> getList() {
            List<BatchConfigDetail<Enum>> list = new ArrayList<>();
            list.add(new BatchConfigDetail<>(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_config_pixel), new ArrayList<>(Arrays.asList(Pixel._1080, Pixel._1920))));
            list.add(new BatchConfigDetail<>(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_config_bitrate), new ArrayList<>(Arrays.asList(Bitrate._25, Bitrate._50, Bitrate._75, Bitrate._100, Bitrate._125))));
            list.add(new BatchConfigDetail<>(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_config_frame_rate), new ArrayList<>(Arrays.asList(FrameRate._24, FrameRate._30, FrameRate._60, FrameRate.ORINGIN))));
            list.add(new BatchConfigDetail<>(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_config_color_plus), new ArrayList<>(Arrays.asList(ColorPlus.ON, ColorPlus.OFF))));
            list.add(new BatchConfigDetail<>(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_config_super_night), new ArrayList<>(Arrays.asList(SuperNight.ON, SuperNight.OFF))));
            return list;
        }

    }

    /**
     * Bitrate options. getBitrate gives the numeric value and toString gives the button label.
     */
    public enum Bitrate {
        _125("125", 125), _100("100", 100), _75("75", 75), _50("50", 50), _25("25", 25);

        String _name;
        int _bitrate;

        Bitrate(String name, int bitrate) {
            _name = name;
            _bitrate = bitrate;
        }

        public int getBitrate() {
            return _bitrate;
        }

        @NonNull
        @Override
        public String toString() {
            return _name;
        }

        /**
         * valueOf matches the constant name, not the label. For example, "_50" gives _50, while
         * "50" or null throws and falls back to _25.
         */
        public static Bitrate toBitrate(String name) {
            try {
                return valueOf(name);
            } catch (Exception e) {
                return _25;
            }
        }
    }

    /**
     * Declared as an inner class so bound buttons can reach mDefaultConfigList and the dialog's
     * selection.
     */
    public class BatchConfigDetailAdapter extends RecyclerView.Adapter<BatchConfigDetailAdapter.ConfigDetailViewHolder> {

        private List<BatchConfigDetail<Enum>> mDetailList;

        BatchConfigDetailAdapter(List<BatchConfigDetail<Enum>> mDetailList) {
            this.mDetailList = mDetailList;
        }

        // Each row gets its own view type, so onCreateViewHolder knows which row it builds
        @Override
        public int getItemViewType(int position) {
            // A row's view type equals its position.
            return position;
        }

        @NonNull
        @Override
        public ConfigDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.export_config_item, parent, false);
            ConfigDetailViewHolder holder = new ConfigDetailViewHolder(view);
            holder.tips.setText(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_custom_resolution_tips));
            // Because viewType equals position, the tips text is set visible only for the row at
            // position 1.
            holder.tips.setVisibility(viewType == 1 ? View.VISIBLE : View.GONE);
            return new ConfigDetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ConfigDetailViewHolder holder, int position) {
            holder.textView.setText(mDetailList.get(position).itemTitle);
            // Rows are recycled, so the old buttons are removed before the options are added
            // again.
            holder.radioGroup.removeAllViews();
            for (int i = 0; i < mDetailList.get(position).item.size(); i++) {

                TakeEnumRadioButton radioButton = new TakeEnumRadioButton(getContext());
                // Each button is 121 by 48 dp. Only buttons after the first get a 16 dp left gap.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameworksSystemUtils.dp2px(121.0F),
                        FrameworksSystemUtils.dp2px(48.0F));
                if (i != 0) {
                    params.leftMargin = FrameworksSystemUtils.dp2px(16.0F);
                }
                radioButton.setTextSize(14);
                // Removing the radio circle leaves config_item_bg as the only visual state of the
                // button.
                radioButton.setButtonDrawable(null);
                radioButton.setBackground(getContext().getDrawable(R.drawable.config_item_bg));
                radioButton.setText(mDetailList.get(position).item.get(i).toString());
                radioButton.setTakeEnum(mDetailList.get(position).item.get(i));
                radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                radioButton.setLayoutParams(params);
                radioButton.setGravity(Gravity.CENTER);
                // RadioGroup.check works by view id, and buttons created in code have no id until
                // one is given here.
                radioButton.setId(View.generateViewId());
                // Keeps mDefaultConfigList in step with the checked button. position is the bound
                // position captured when this listener is created.
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            setSelectedParamsFromRadioButton((TakeEnumRadioButton) buttonView);
                            mDefaultConfigList.set(position, radioButton.getTakeEnum());
                        }
                    }
                });
                holder.radioGroup.addView(radioButton);
            }
            // This second pass checks the button whose enum equals the row's current choice.
            // check() fires that button's listener, and the explicit call below writes the
            // selection as well. If no option equals the stored value, nothing is checked in that
            // row and mSelectedBatchParams keeps whatever it held for that setting.
            for (int i = 0; i < holder.radioGroup.getChildCount(); i++) {
                holder.radioGroup.getChildAt(i);
                if (mDefaultConfigList.get(position).equals(((TakeEnumRadioButton) holder.radioGroup.getChildAt(i)).getTakeEnum())) {
                    holder.radioGroup.check(holder.radioGroup.getChildAt(i).getId());
                    setSelectedParamsFromRadioButton((TakeEnumRadioButton) holder.radioGroup.getChildAt(i));
                }
            }
        }

        @Override
        public int getItemCount() {
            return mDetailList.size();
        }

        class ConfigDetailViewHolder extends RecyclerView.ViewHolder {

            TextView textView;
            RadioGroup radioGroup;
            TextView tips;

            ConfigDetailViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.item_title);
                radioGroup = itemView.findViewById(R.id.item_button_container);
                tips = itemView.findViewById(R.id.resolution_tips);
            }
        }

    }

    /**
     * Must be set before save is tapped. Otherwise save only stores the choices and closes.
     */
    public void setOnExportConfigSelectedListener(OnExportConfigSelectedListener listener) {
        mOnExportConfigSelectedListener = listener;
    }

    /**
     * Receives one list of SelectedParams per group built by buildSelectedParamsFromPreset.
     */
    public interface OnExportConfigSelectedListener {
        void onShareItemsCallback(List<List<SelectedParams>> shareItemList);
    }

    /**
     * ColorPlus labels are read from string resources when the enum initialises. getSwitch gives 1
     * for ON and 0 for OFF.
     */
    public enum ColorPlus {
        ON(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_on), 1),
        OFF(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_off), 0);

        String _name;
        int _effectSwitch;

        ColorPlus(String name, int effectSwitch) {
            _name = name;
            _effectSwitch = effectSwitch;
        }

        public int getSwitch() {
            return _effectSwitch;
        }

        @NonNull
        @Override
        public String toString() {
            return _name;
        }

        /**
         * Parses by constant name "ON" or "OFF", not by the localized label. Anything else falls
         * back to OFF.
         */
        public static ColorPlus toColorPlus(String name) {
            try {
                return valueOf(name);
            } catch (Exception e) {
                return OFF;
            }
        }
    }

    /**
     * SuperNight uses the same pattern as ColorPlus, but with fixed labels. getSwitch gives 1 for
     * ON and 0 for OFF.
     */
    public enum SuperNight {
        ON("ON", 1),
        OFF("OFF", 0);

        String _name;
        int _effectSwitch;

        SuperNight(String name, int effectSwitch) {
            _name = name;
            _effectSwitch = effectSwitch;
        }

        public int getSwitch() {
            return _effectSwitch;
        }

        @NonNull
        @Override
        public String toString() {
            return _name;
        }

        /**
         * Any name other than "ON" or "OFF", including null, falls back to OFF.
         */
        public static SuperNight toSuperNight(String name) {
            try {
                return valueOf(name);
            } catch (Exception e) {
                return OFF;
            }
        }
    }

    /**
     * ORINGIN stores -1 to mean "keep the source rate", and its label is "ORIGIN".
     */
    public enum FrameRate {
        _60("60", 60), _30("30", 30), _24("24", 24), ORINGIN("ORIGIN", -1);

        String _name;
        int _frameRate;

        FrameRate(String name, int frameRate) {
            _name = name;
            _frameRate = frameRate;
        }

        /**
         * Caps the source rate at the chosen value. For example, _30 with a source of 60 gives 30,
         * and with a source of 24 gives 24. ORINGIN returns the source unchanged.
         */
        public int getFrameRate(int originFrameRate) {
            if (_frameRate == -1) {
                return originFrameRate;
            } else {
                return originFrameRate > _frameRate ? _frameRate : originFrameRate;
            }
        }

        @NonNull
        @Override
        public String toString() {
            return _name;
        }

        /**
         * Lookup is by constant name, so the label "ORIGIN" throws and lands on the ORINGIN
         * fallback, as does any unknown name.
         */
        public static FrameRate toFrameRate(String name) {
            try {
                return valueOf(name);
            } catch (Exception e) {
                return ORINGIN;
            }
        }
    }

    /**
     * getHighestPixel returns the number the option is named after, 1920 or 1080.
     */
    public enum Pixel {
        _1920("1920", 1920), _1080("1080", 1080);

        String _name;
        int _HightestPixel;

        Pixel(String name, int HightestPixel) {
            _name = name;
            _HightestPixel = HightestPixel;
        }

        public int getHighestPixel() {
            return _HightestPixel;
        }

        @NonNull
        @Override
        public String toString() {
            return _name;
        }

        /**
         * Unknown names, and labels such as "1080" that are not constant names, fall back to
         * _1080.
         */
        public static Pixel toPixel(String name) {
            try {
                return valueOf(name);
            } catch (Exception e) {
                return _1080;
            }
        }
    }

    /**
     * Holds aspect width and height; for example, _16_9 gives 16 and 9. toRadio falls back to
     * _16_9 for unknown names.
     */
    public enum Radio {
        _16_9("16:9", 16, 9), _1_1("1:1", 1, 1), _9_16("9:16", 9, 16);

        String _name;
        int _width;
        int _height;

        Radio(String name, int width, int height) {
            _name = name;
            _width = width;
            _height = height;
        }

        public int getWidth() {
            return _width;
        }

        public int getHeight() {
            return _height;
        }

        @NonNull
        @Override
        public String toString() {
            return _name;
        }

        public static Radio toRadio(String name) {
            try {
                return valueOf(name);
            } catch (Exception e) {
                return _16_9;
            }
        }
    }

    /**
     * Holds one choice per setting, each null until set. It is also the type that SpUtils stores
     * and loads.
     */
    public static class SelectedBatchParams {
        private Radio radio;
        private Pixel pixel;
        private Bitrate bitrate;
        private FrameRate frameRate;
        private ColorPlus colorPlus;
        private SuperNight superNight;

        public Radio getRadio() {
            return radio;
        }

        void setRadio(Radio radio) {
            this.radio = radio;
        }

        public Pixel getPixel() {
            return pixel;
        }

        void setPixel(Pixel pixel) {
            this.pixel = pixel;
        }

        public ColorPlus getColorPlus() {
            return colorPlus;
        }

        void setColorPlus(ColorPlus colorPlus) {
            this.colorPlus = colorPlus;
        }

        public SuperNight getSuperNight() {
            return superNight;
        }

        public void setSuperNight(SuperNight superNight) {
            this.superNight = superNight;
        }

        public FrameRate getFrameRate() {
            return frameRate;
        }

        void setFrameRate(FrameRate frameRate) {
            this.frameRate = frameRate;
        }

        public Bitrate getBitrate() {
            return bitrate;
        }

        public void setBitrate(Bitrate bitrate) {
            this.bitrate = bitrate;
        }
    }

    /**
     * For each group i, creates one SelectedParams per resolution preset in that group and gives
     * each one the whole effect preset list i by reference. For example, groups of sizes 2 and 1
     * yield lists of 2 and 1 entries. effectPresetList needs at least as many groups as
     * resolutionPresetList, or get(i) throws.
     */
    private List<List<SelectedParams>> buildSelectedParamsFromPreset(List<List<ResolutionPreset>> resolutionPresetList, List<List<EffectPreset>> effectPresetList) {
        List<List<SelectedParams>> selectedParamsLists = new ArrayList<>();
        for (int i = 0; i < resolutionPresetList.size(); i++) {
            List<SelectedParams> ParamsList = new ArrayList<>();
            for (int j = 0; j < resolutionPresetList.get(i).size(); j++) {
                SelectedParams selectedParams = new SelectedParams();
                selectedParams.mResolutionPreset = resolutionPresetList.get(i).get(j);
                selectedParams.mEffectPresetList = effectPresetList.get(i);
                ParamsList.add(selectedParams);
            }
            selectedParamsLists.add(ParamsList);
        }
        return selectedParamsLists;
    }

}
