/*
 * Shows a single-choice list of flicker-reduction options for the active camera and writes the
 * chosen option to it. On creation it closes at once if no camera is available. Otherwise it
 * builds one selectable row per option, checks the row whose code matches the camera's current
 * value, and hands the rows to a SettingAdapter. Tapping a row rechecks the list and sends that
 * option's code to the camera. The screen reports RESULT_OK on back and closes itself when a
 * camera-status event with id -1000 shows the same camera idle.
 */
package com.melsatra.insta360go.setting.flickerReduction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.setting.BaseCameraSettingActivity;
import com.melsatra.insta360go.setting.SettingAdapter;
import com.melsatra.insta360go.setting.item.SelectionSettingItem;
import com.melsatra.insta360go.setting.item.SettingItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FlickerReductionActivity extends BaseCameraSettingActivity {
    private HeaderBar mHeaderBar;
    private RecyclerView mRecyclerView;
    private SettingAdapter mAdapter;
    private List<SettingItem> mSettingItemList;
    private ArrayList<FlickerReduction> mFlickerReductions;
    private int mSelectionPosition;
    private BaseCamera mBaseCamera;

    /**
     * Started for a result so the caller learns when the screen is left. onBackPressed always sets
     * RESULT_OK with an empty intent.
     */
    public static void launch(Activity context, int requestCode) {
        Intent intent = new Intent(context, FlickerReductionActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_flicker_reduction);
        mHeaderBar = findViewById(R.id.flicker_reduction_header_bar);
        mRecyclerView = findViewById(R.id.flicker_reduction_rv);
        mBaseCamera = CameraManager.getInstance().getPrimaryActiveCamera(true);
        // Without a camera there is nothing to read or write, so the screen finishes before
        // initData would dereference mBaseCamera.
        if (mBaseCamera == null) {
            finish();
            return;
        }
        initData();
    }

    private void initData() {
        setSupportAdapter(true);
        setSupportBle(true);

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_flicker_reduction));
        // The order here sets row positions: Auto is 0, 50Hz is 1 and 60Hz is 2, which differ from
        // the camera codes 0, 2 and 1.
        mFlickerReductions = new ArrayList<>();
        mFlickerReductions.add(FlickerReduction.FR_Auto);
        mFlickerReductions.add(FlickerReduction.FR_50Hz);
        mFlickerReductions.add(FlickerReduction.FR_60Hz);
        mAdapter = new SettingAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows are built after the option list is filled, because getSettingItemList iterates over
        // it.
        mSettingItemList = getSettingItemList();
        mAdapter.setDataList(mSettingItemList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyUserChanged();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    private List<SettingItem> getSettingItemList() {
        List<SettingItem> settingItemList = new ArrayList<>();
        // If the camera's code matches no option, no row is checked and mSelectionPosition keeps
        // its previous value. Example: code 2 matches FR_50Hz at index 1, so row 1 is checked.
        int flicker = mBaseCamera.getFlicker(0);
        for (int i = 0; i < mFlickerReductions.size(); i++) {
            final SelectionSettingItem selectionSettingItem = new SelectionSettingItem();
            final FlickerReduction flickerReduction = mFlickerReductions.get(i);
            selectionSettingItem.setPrimaryText(flickerReduction.mTitle);
            selectionSettingItem.setSecondaryText(flickerReduction.getDes());
            if (flicker == flickerReduction.mFlicker) {
                mSelectionPosition = i;
                selectionSettingItem.setChecked(true);

            }
            selectionSettingItem.setOnItemClickListener(new SettingItem.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The position comes from the adapter, while the code sent is the one captured
                    // for this row. Both rely on the rows keeping the order they were built in.
                    mSelectionPosition = position;
                    // The cast holds because getSettingItemList creates only SelectionSettingItem
                    // rows.
                    for (int i = 0; i < mSettingItemList.size(); i++) {
                        ((SelectionSettingItem) mSettingItemList.get(i)).setChecked(mSelectionPosition == i);
                    }
                    mBaseCamera.setFlicker(0, flickerReduction.mFlicker);
                    // A full refresh redraws every row's check mark, not just the tapped one.
                    mAdapter.notifyDataSetChanged();
                }
            });
            settingItemList.add(selectionSettingItem);
        }
        return settingItemList;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangedEvent(CameraStatusChangedEvent event) {
        if (event.getEventId() == -1000) {
            BaseCamera camera = event.getBaseCamera();
            // Only the camera this screen uses counts. After finish the reference is cleared, so
            // later events no longer match it.
            if (camera == mBaseCamera && mBaseCamera.isIdle()) {
                finish();
                mBaseCamera = null;
            }
        }
    }

}
