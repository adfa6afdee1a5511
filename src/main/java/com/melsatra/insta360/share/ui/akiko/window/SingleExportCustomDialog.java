/*
 * Lets the user edit one custom export preset by choosing a resolution, a bitrate and a frame rate
 * from generated options. The constructor clones the preset named Custom twice, one copy to edit
 * and one to compare with, and initModelList builds the three option sections from the media
 * params and the remaining presets. onCreateView shows the sections in a RecyclerView whose
 * adapter turns each option into a radio button. Checking a button writes its value into the
 * working clone and enables Save only while the clone differs from the backup. Save hands the
 * clone to the listener and closes, and back closes without a callback.
 */
package com.melsatra.insta360.share.ui.akiko.window;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.shareModel.ShareModel;
import com.melsatra.insta360.share.ui.akiko.AkikoShareUtils;
import com.melsatra.insta360.share.ui.akiko.ShareAkikoEditActivity;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.ResolutionPreset;

import java.util.ArrayList;
import java.util.List;

public class SingleExportCustomDialog extends DialogFragment {
    /**
     * These titles are read once when the class loads. The check listener and
     * radioButtonShouldBeChecked find a row's section by comparing the row's displayed title with
     * them.
     */
    private static final String RESOLUTION_TITLE = FrameworksStringUtils.getInstance().getString(R.string.share_akiko_config_resolution);
    private static final String BITRATE_TITLE = FrameworksStringUtils.getInstance().getString(R.string.share_akiko_config_bitrate);
    private static final String FRAMRATE_TITLE = FrameworksStringUtils.getInstance().getString(R.string.share_akiko_config_frame_rate);

    /**
     * Filled once by the constructor, always in the order resolution, bitrate, frame rate. The
     * adapter shares this list, so position 0 is the resolution section.
     */
    private List<CustomConfigDetail> sModelList = new ArrayList<>();
    private OnCustomerSaveButtonClick mOnCustomerSaveButtonClick;
    /**
     * True only for a video source at least 3840 pixels wide. When true, the resolution section
     * shows a tip.
     */
    private boolean needShowTips = false;
    /**
     * The working clone that the radio buttons edit and that Save hands to the listener.
     */
    private ResolutionPreset mResolutionPreset;
    /**
     * A second, untouched clone. Save is enabled only while mResolutionPreset differs from it.
     */
    private ResolutionPreset mResolutionPresetBackup;
    /**
     * Assigned in onCreateView. The radio listener later greys it out or re-enables it.
     */
    private TextView mSaveButton;

    public static class Resolution {
        int width;
        int height;

        Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @NonNull
        @Override
        public String toString() {

            // This label is both the button text and what the adapter and
            // radioButtonShouldBeChecked split on '*'. For example, 1440 and 720 give "1440*720",
            // which parses back to width 1440 and height 720.
            return width + "*" + height;

        }
    }

    /**
     * One settings section: its title and its choices, where each choice's toString becomes a
     * button label.
     */
    private static class CustomConfigDetail<T> {
        String itemTitle;
        List<T> item;

        CustomConfigDetail(String itemTitle, List<T> item) {
            this.itemTitle = itemTitle;
            this.item = item;
        }
    }

    /**
     * Copies the list so the caller keeps its Custom entry, then removes only the first Custom
     * preset from the copy so it is not offered as a resolution. The loop bound is the original
     * size, but it breaks right after the removal, so the shrinking copy is never read past its
     * end.
     */
    private SingleExportCustomDialog(ShareModel shareModel, List<ResolutionPreset> presetList) {
        List<ResolutionPreset> list = new ArrayList<>(presetList);
        for (int i = 0; i < presetList.size(); i++) {
            if (list.get(i).paramsName.equals("Custom")) {
                mResolutionPreset = list.get(i).clone();
                mResolutionPresetBackup = list.get(i).clone();
                list.remove(i);
                break;
            }
        }
        initModelList(shareModel.getMediaParams(), list);
    }

    /**
     * this method must set after {@link #newInstance(ShareModel, List)} method call before show.
     *
     * @param onCustomerSaveButtonClick listener
     */
    void setOnCustomerSaveButtonClick(OnCustomerSaveButtonClick onCustomerSaveButtonClick) {
        mOnCustomerSaveButtonClick = onCustomerSaveButtonClick;
    }

    public SingleExportCustomDialog() {
    }

    public static SingleExportCustomDialog newInstance(ShareModel shareModel, List<ResolutionPreset> presetList) {
        SingleExportCustomDialog popWindow = new SingleExportCustomDialog(shareModel, presetList);
        // setStyle must run before the fragment creates its dialog, which is why it is called here
        // in the factory.
        popWindow.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme);
        return popWindow;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presets and save listener live only in fields set in code, so a copy the system
        // recreates closes itself.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout dialogView = (FrameLayout) inflater
                .inflate(R.layout.export_customer_export_config, container, false);
        mSaveButton = dialogView.findViewById(R.id.customer_save);
        mSaveButton.setText(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_export_single_custom_save));
        RecyclerView configRecyclerView = dialogView.findViewById(R.id.customer_export_config_recyclerview);
        TextView back = dialogView.findViewById(R.id.customer_back);
        back.setText(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_export_single_custom_back));
        configRecyclerView.setAdapter(new CustomerConfigDetailAdapter());
        configRecyclerView.setLayoutManager(new GridLayoutManager(FrameworksApplication.getInstance(), 1));
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the edited clone itself, then closes.
                mOnCustomerSaveButtonClick.onSaveButtonClick(mResolutionPreset);
                dismiss();
            }
        });
        // Back drops the edits. The listener is not called, and the caller's list still holds its
        // own Custom preset because only clones were edited.
        back.setOnClickListener(v -> {
            dismiss();
        });
        return dialogView;
    }

    /**
     * Any non-video params clear the flag. A 3840-wide video sets it, and a 2880-wide video does
     * not.
     */
    private void needShowTips(IMediaParams params) {
        if (params instanceof IVideoParams) {
            needShowTips = ((IVideoParams) params).getWidth() >= 3840;
        } else {
            needShowTips = false;
        }
    }

    /**
     * Climbs three parents from the button, so it depends on how deep the row layout nests the
     * radio group. It then reads the row title to choose which preset field to compare with the
     * button text. A "1920*1080" button matches only if width is 1920 and height is 1080, and a
     * title that matches no section gives false.
     */
    private boolean radioButtonShouldBeChecked(RadioButton radioButton, ResolutionPreset preset) {
        ViewGroup viewParent = (ViewGroup) radioButton.getParent().getParent().getParent();
        TextView textView = viewParent.findViewById(R.id.item_title);
        String text = radioButton.getText().toString();
        boolean result = false;
        if (textView.getText().toString().equals(RESOLUTION_TITLE)) {
            result = text.split("\\*")[0].equals(String.valueOf(preset.width)) && text.split("\\*")[1].equals(String.valueOf(preset.height));
        } else if (textView.getText().toString().equals(BITRATE_TITLE)) {
            result = text.equals(String.valueOf(preset.bitrate));
        } else if (textView.getText().toString().equals(FRAMRATE_TITLE)) {
            result = text.equals(String.valueOf(preset.frameRate));
        }
        return result;
    }

    /**
     * Images and videos take their resolution choices from the remaining presets' sizes. Any other
     * params are treated as a project, and its sizes come from its simplest screen ratio. Video
     * and project sources then get bitrate tiers from a computed maximum and frame rates from
     * their fps.
     */
    private void initModelList(IMediaParams params, List<ResolutionPreset> presetList) {
        double maxBitrate = 0;
        int projectExportFps = 0;
        needShowTips(params);
        if (params instanceof IImageParams) {
            //照片模式
            List<Resolution> resolutions = new ArrayList<>();
            for (ResolutionPreset preset : presetList) {
                resolutions.add(new Resolution(preset.width, preset.height));
            }
            CustomConfigDetail<Resolution> resolutionDetail = new CustomConfigDetail<>(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_config_resolution), resolutions);
            sModelList.add(resolutionDetail);
        } else if (params instanceof IVideoParams) {
            //视频模式
            List<Resolution> resolutions = new ArrayList<>();
            for (ResolutionPreset preset : presetList) {
                resolutions.add(new Resolution(preset.width, preset.height));
            }
            CustomConfigDetail<Resolution> resolutionDetail = new CustomConfigDetail<>(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_config_resolution), resolutions);
            // An uploadCustomConfig of 1 reduces the sizes to a single 1440*720 choice. Clearing
            // after the section is built still takes effect, because the section holds this same
            // list.
            if (ShareAkikoEditActivity.uploadCustomConfig == 1) {
                resolutions.clear();
                resolutions.add(new Resolution(1440, 720));
            }
            sModelList.add(resolutionDetail);
            // fps is rounded before the table lookup below, so 59.94 becomes 60 and offers 60 and
            // 30.
            projectExportFps = (int) Math.round(((IVideoParams) params).getFps());
            maxBitrate = AkikoShareUtils.getMaxBitrate(projectExportFps, presetList);
        } else {
            //project
            List<Resolution> resolutions = new ArrayList<>();
            // Params reaching this branch must implement IProjectParams, or the cast throws.
            IProjectParams iProjectParams = (IProjectParams) params;
            int[] ratio = AkikoShareUtils.getSimplestRatio(iProjectParams.getScreenRatio());
            // Square ratios give three square sizes. Otherwise the first ratio term picks the
            // list: 16 gives three landscape sizes, 9 gives two portrait sizes, 47 gives one size,
            // and any other value leaves the section empty.
            if (ratio[0] == ratio[1]) {
                resolutions.add(new Resolution(1440, 1440));
                resolutions.add(new Resolution(1080, 1080));
                resolutions.add(new Resolution(720, 720));
            } else {
                if (ratio[0] == 16) {
                    resolutions.add(new Resolution(2560, 1440));
                    resolutions.add(new Resolution(1920, 1080));
                    resolutions.add(new Resolution(1280, 720));
                } else if (ratio[0] == 9) {
                    resolutions.add(new Resolution(1080, 1920));
                    resolutions.add(new Resolution(720, 1280));
                } else if (ratio[0] == 47) {
                    resolutions.add(new Resolution(2256, 960));
                }
            }
            CustomConfigDetail<Resolution> resolutionDetail = new CustomConfigDetail<>(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_config_resolution), resolutions);
            sModelList.add(resolutionDetail);
            // The project rate comes from AkikoShareUtils and is used as is, with no rounding
            // here.
            projectExportFps = AkikoShareUtils.getProjectExportFps(iProjectParams);
            maxBitrate = AkikoShareUtils.getProjectMaxBitrate(presetList, projectExportFps);
        }

        // Bitrate and frame-rate choices depend on the source only when the params implement
        // IVideoParams or IProjectParams. Everything else gets the fixed lists below.
        if (params instanceof IVideoParams || params instanceof IProjectParams) {
            List<Integer> bitrates = new ArrayList<>();
            // 90 or more gives six choices from 125 down, 45 up to 90 gives four from 75, and
            // below 45 gives only 25 and 10. For example, a maximum of 60 offers 75, 50, 25 and
            // 10.
            if (maxBitrate >= 90) {
                bitrates.add(125);
                bitrates.add(100);
                bitrates.add(75);
                bitrates.add(50);
                bitrates.add(25);
                bitrates.add(10);
            } else if (maxBitrate >= 45) {
                bitrates.add(75);
                bitrates.add(50);
                bitrates.add(25);
                bitrates.add(10);
            } else {
                bitrates.add(25);
                bitrates.add(10);
            }
            // An uploadCustomConfig of 1 overrides every tier with the single value 15.
            if (ShareAkikoEditActivity.uploadCustomConfig == 1) {
                bitrates.clear();
                bitrates.add(15);
            }
            CustomConfigDetail<Integer> bitrateDetail = new CustomConfigDetail<>(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_config_bitrate), bitrates);
            sModelList.add(bitrateDetail);
            List<Integer> frameRate = new ArrayList<>();
            // Buttons appear in list order, so a 50 fps source shows 25 before 50. A rate not
            // listed here, such as 48 or 0, offers 30 and 25.
            if (projectExportFps == 200) {
                frameRate.add(200);
                frameRate.add(100);
                frameRate.add(50);
                frameRate.add(25);
            } else if (projectExportFps == 120) {
                frameRate.add(120);
                frameRate.add(60);
                frameRate.add(30);
                frameRate.add(24);
            } else if (projectExportFps == 100) {
                frameRate.add(100);
                frameRate.add(50);
                frameRate.add(25);
            } else if (projectExportFps == 60) {
                frameRate.add(60);
                frameRate.add(30);
            } else if (projectExportFps == 50) {
                frameRate.add(25);
                frameRate.add(50);
            } else if (projectExportFps == 30) {
                frameRate.add(30);
            } else if (projectExportFps == 25) {
                frameRate.add(25);
            } else if (projectExportFps == 24) {
                frameRate.add(24);
            } else {
                frameRate.add(30);
                frameRate.add(25);
            }
            // An uploadCustomConfig of 2 replaces the frame rates with 7 alone, while a value of 1
            // leaves them as computed.
            if (ShareAkikoEditActivity.uploadCustomConfig == 2) {
                frameRate.clear();
                frameRate.add(7);
            }
            CustomConfigDetail<Integer> frameRateDetail = new CustomConfigDetail<>(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_config_frame_rate), frameRate);
            sModelList.add(frameRateDetail);
        } else {
            List<Integer> bitrates = new ArrayList<>();
            bitrates.add(100);
            bitrates.add(75);
            bitrates.add(50);
            bitrates.add(25);
            bitrates.add(10);
            CustomConfigDetail<Integer> bitrateDetail = new CustomConfigDetail<>(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_config_bitrate), bitrates);
            sModelList.add(bitrateDetail);

            List<Integer> frameRate = new ArrayList<>();
            frameRate.add(30);
            CustomConfigDetail<Integer> frameRateDetail = new CustomConfigDetail<>(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_config_frame_rate), frameRate);
            sModelList.add(frameRateDetail);
        }
    }

    public class CustomerConfigDetailAdapter extends RecyclerView.Adapter<CustomerConfigDetailHolder> {
        /**
         * Uses sModelList by reference. The constructor has already filled it before any view
         * exists.
         */
        private List<CustomConfigDetail> mCustomConfigDetailList = sModelList;

        @NonNull
        @Override
        public CustomerConfigDetailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.export_config_item, parent, false);
            CustomerConfigDetailHolder holder = new CustomerConfigDetailHolder(view);
            // viewType equals the position, so only the resolution section at position 0 can show
            // the tip.
            if (viewType == 0 && needShowTips) {
                holder.tips.setText(FrameworksStringUtils.getInstance().getString(R.string.share_akiko_custom_resolution_tips));
                holder.tips.setVisibility(View.VISIBLE);
            } else {
                holder.tips.setVisibility(View.GONE);
            }
            return holder;

        }

        @Override
        public void onBindViewHolder(@NonNull CustomerConfigDetailHolder holder, int position) {

            // Creates one fixed-size radio button per choice, labelled with that choice's
            // toString, and adds it to the row's RadioGroup.
            holder.textView.setText(mCustomConfigDetailList.get(position).itemTitle);
            for (int i = 0; i < mCustomConfigDetailList.get(position).item.size(); i++) {
                RadioButton radioButton = new RadioButton(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameworksSystemUtils.dp2px(121.0F), FrameworksSystemUtils.dp2px(48.0F));
                // Only buttons after the first get the 16dp left gap.
                if (i != 0) {
                    layoutParams.leftMargin = FrameworksSystemUtils.dp2px(16.0F);
                }
                radioButton.setTextSize(14f);
                radioButton.setButtonDrawable(null);
                radioButton.setBackground(getContext().getDrawable(R.drawable.config_item_bg));
                radioButton.setText(mCustomConfigDetailList.get(position).item.get(i).toString());
                radioButton.setTextColor(Color.BLACK);
                radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                radioButton.setLayoutParams(layoutParams);
                radioButton.setGravity(Gravity.CENTER);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Climbs three parents, as radioButtonShouldBeChecked does, to find
                            // which section this button belongs to.
                            ViewGroup viewParent = (ViewGroup) buttonView.getParent().getParent().getParent();
                            TextView textView = viewParent.findViewById(R.id.item_title);
                            String text = buttonView.getText().toString();
                            // Parses the label back into the working clone. "2560*1440" sets width
                            // 2560 and height 1440, and "50" in the bitrate row sets bitrate to
                            // 50.
                            if (textView.getText().toString().equals(RESOLUTION_TITLE)) {
                                mResolutionPreset.width = Integer.valueOf(text.split("\\*")[0]);
                                mResolutionPreset.height = Integer.valueOf(text.split("\\*")[1]);
                            } else if (textView.getText().toString().equals(BITRATE_TITLE)) {
                                mResolutionPreset.bitrate = Integer.valueOf(text);
                            } else if (textView.getText().toString().equals(FRAMRATE_TITLE)) {
                                mResolutionPreset.frameRate = Integer.valueOf(text);
                            }
                            // Save stays disabled and grey while the clone equals the backup, and
                            // a change in any compared field re-enables it.
                            if (mResolutionPreset.equals(mResolutionPresetBackup)) {
                                mSaveButton.setClickable(false);
                                mSaveButton.setTextColor(Color.parseColor("#AFB1B4"));
                            } else {
                                mSaveButton.setClickable(true);
                                mSaveButton.setTextColor(Color.parseColor("#000000"));
                            }
                        }
                    }
                });
                // Adds the button before checking it, because RadioGroup gives an id to a child
                // without one when it is added, and check needs that id. Checking also fires the
                // listener above, which sets the save button state.
                holder.radioGroup.addView(radioButton);
                if (radioButtonShouldBeChecked(radioButton, mResolutionPreset)) {
                    holder.radioGroup.check(radioButton.getId());
                }
            }
        }

        @Override
        public int getItemCount() {
            return mCustomConfigDetailList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

    }

    /**
     * Holds the section title, the group that receives the generated buttons, and the tip text
     * that only the resolution section shows.
     */
    public class CustomerConfigDetailHolder extends RecyclerView.ViewHolder {
        TextView textView;
        RadioGroup radioGroup;
        TextView tips;

        public CustomerConfigDetailHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_title);
            radioGroup = itemView.findViewById(R.id.item_button_container);
            tips = itemView.findViewById(R.id.resolution_tips);
        }
    }

    /**
     * Receives the working clone when Save is tapped.
     */
    public interface OnCustomerSaveButtonClick {
        void onSaveButtonClick(ResolutionPreset resolutionPreset);
    }

    private onGetResolutionList mOnGetResolutionList;

    public void setOnGetResolutionList(onGetResolutionList oGetResolutionList) {
        this.mOnGetResolutionList = oGetResolutionList;
    }

    public interface onGetResolutionList {
        List<ResolutionPreset> getList();
    }
}
