/*
 * Builds the six dashboard overlay toggles from the work's saved dashboard settings and hands the
 * view that array to show. Each toggle click flips an item and writes its new state into the
 * work's editor, and the unit button switches the work between metric and British units. When the
 * window first gets focus, it builds video params for the work and asks the view to play them.
 * start must run before getItems is read, and saveDashBoardRecord commits the pending edits.
 */
package com.melsatra.insta360.editor.single.player.dashboard.presenter;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.abseditor.EditableWork;
import com.melsatra.insta360.editor.abseditor.data.DashBoardSettings;
import com.melsatra.insta360.editor.single.player.dashboard.IDashBoardContract;
import com.melsatra.insta360.editor.single.player.dashboard.model.ItemData;
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils;
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData;
import com.melsatra.insta360.editor.single.utils.EditorParamUtils;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

public class DashBoardPresenter implements IDashBoardContract.IPresenter {
    private static final Logger sLogger = Logger.getLogger(DashBoardPresenter.class);
    /**
     * Must match the six slots filled in start and the six position branches in onItemClicked.
     */
    private static final int DASH_BOARD_ITEM_COUNT = 6;

    private IDashBoardContract.IView mView;
    /**
     * Slots stay null until start runs, and getItems returns this same array, so a selection
     * flipped in onItemClicked is what the view's adapter draws next.
     */
    private ItemData[] mItemArray = new ItemData[DASH_BOARD_ITEM_COUNT];
    private EditableWork mWork;

    public DashBoardPresenter(IDashBoardContract.IView view, EditableWork work) {
        mView = view;
        mWork = work;
    }

    @Override
    public void start() {
        // Each item takes a title, a normal icon, an active icon and its initial on state from
        // these settings; the slot order sets the position mapping used by onItemClicked.
        DashBoardSettings dashBoardSettings = mWork.getDashboardSettings();
        mItemArray[0] = new ItemData(FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_speed),
                R.drawable.ic_dashboard_speed_n, R.drawable.ic_dashboard_speed_a, dashBoardSettings.getSpeedOn());
        mItemArray[1] = new ItemData(FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_elevation),
                R.drawable.ic_dashboard_elevation_n, R.drawable.ic_dashboard_elevation_a, dashBoardSettings.getElevationOn());
        mItemArray[2] = new ItemData(FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_direction),
                R.drawable.ic_dashboard_direction_n, R.drawable.ic_dashboard_direction_a, dashBoardSettings.getDirectionOn());
        mItemArray[3] = new ItemData(FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_distance),
                R.drawable.ic_dashboard_distance_n, R.drawable.ic_dashboard_distance_a, dashBoardSettings.getDistanceOn());
        // The slope label is backed by the grade icons and the grade setting, and it maps to
        // setDashBoardGradeEnabled at position 4.
        mItemArray[4] = new ItemData(FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_slope),
                R.drawable.ic_dashboard_grade_n, R.drawable.ic_dashboard_grade_a, dashBoardSettings.getGradeOn());
        mItemArray[5] = new ItemData(FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_track),
                R.drawable.ic_dashboard_track_n, R.drawable.ic_dashboard_track_a, dashBoardSettings.getTrackOn());
    }

    @Override
    public void destroy() {

    }

    @Override
    public ItemData[] getItems() {
        return mItemArray;
    }

    @Override
    public void onFirstWindowFocused() {
        if (mWork != null) {
            // Starts from player data with no edits, passes it through RecordUtils.resumeRecord,
            // and uses the result to build the params the view plays.
            PlayerSaveData playerSaveData = EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(mWork);
            playerSaveData = RecordUtils.resumeRecord(mWork, playerSaveData);
            IVideoParams videoParams = EditorParamUtils.buildVideoParams(mWork, playerSaveData);
            mView.play(videoParams);
        } else {
            sLogger.e("work is null");
        }
    }

    @Override
    public void onItemClicked(int position) {
        if (position < mItemArray.length) {
            // Flips the item first so the state read below is the new one; for example, a speed
            // item that was off becomes on and is saved as enabled.
            mItemArray[position].changeSelectState();
        }
        boolean isSelected = mItemArray[position].isSelected();
        // Positions 0 to 5 are speed, elevation, direction, distance, grade and track, in the
        // order start filled the array.
        if (position == 0) {
            mWork.edit().setDashBoardSpeedEnabled(isSelected);
        } else if (position == 1) {
            mWork.edit().setDashBoardElevationEnabled(isSelected);
        } else if (position == 2) {
            mWork.edit().setDashBoardDirectionEnabled(isSelected);
        } else if (position == 3) {
            mWork.edit().setDashBoardDistanceEnabled(isSelected);
        } else if (position == 4) {
            mWork.edit().setDashBoardGradeEnabled(isSelected);
        } else if (position == 5) {
            mWork.edit().setDashBoardTrackEnabled(isSelected);
        }
    }

    @Override
    public void onUnitBtnClick() {
        // Toggles between METRIC and BRITISH; any other value leaves the setting unchanged.
        UnitSystem oldUnitSystem = mWork.getDashboardSettings().getUnitSystem();
        if (oldUnitSystem == UnitSystem.METRIC) {
            mWork.edit().setDashBoardUnitSystem(UnitSystem.BRITISH);
        } else if (oldUnitSystem == UnitSystem.BRITISH) {
            mWork.edit().setDashBoardUnitSystem(UnitSystem.METRIC);
        }
    }

    @Override
    public void saveDashBoardRecord() {
        // Writes the edits made on this screen to the work.
        mWork.edit().batchSave(true, false);
    }
}
