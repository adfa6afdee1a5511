/*
 * Draws an overlay on a scrolling progress bar and turns taps and drags on it into trim,
 * speed-section and record edits. The host feeds it gesture events (onActionDown, onScroll,
 * onActionUp, filterDistance) and it reports back through the free-capture, trim and speed
 * listeners. A time-position callback maps bar time to pixels and gives the visible window and the
 * centre line ("edge"). A timer converter maps bar time to source time; the flag it gets from
 * isEditState depends on the current edit status. Drawing and hit-testing share mEditStatus, the
 * selected record and the selected speed section, so a selection set by a tap changes what onDraw
 * paints and what the next tap hits. Both converters should be set before the view draws or gets
 * touches, because many paths call them without a null check.
 */
package com.melsatra.insta360.frameworks.ui.view.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.abseditor.AbsSpeedEditorUI;
import com.melsatra.insta360.frameworks.ui.abseditor.AbsTrimUI;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器进度条覆盖层，主要作用如下：
 * 涉及对进度条可见区域的操作的：裁剪、调速有效区域的选择，都由此类处理
 * 进度条速度调整区域、焦点面板区域、择点区域也由此类绘制
 */
@SuppressWarnings("all")
public class PlayerProgressCover extends View implements AbsTrimUI.TrimSectionSelector, AbsSpeedEditorUI.SpeedSectionSelector {

    /**
     * Used only by filterDistance to log the adjusted scroll distance.
     */
    private static final Logger sLogger = Logger.getLogger(PlayerProgressCover.class);

    /**
     * Set true on every down and cleared by onScroll or when a record trim handle is grabbed.
     * onActionUp runs its tap handling only while it is still true.
     */
    private boolean mIsClicking = true;
    /**
     * Set for the length of onDraw. A nested onDraw call that starts while it is set returns
     * without drawing.
     */
    private boolean mIsDrawing = false;

    /**
     * Icons are loaded once in initView. One instance of each is reused for every item by
     * resetting its bounds (and for pivots its state) before each draw.
     */
    private Drawable mIFramePointDrawable;
    private Drawable mFreeCaptureDrawable;
    private Drawable mFreeCaptureSelectedDrawable;
    private Drawable mSmartTrackDrawable;
    private Drawable mSmartTrackSelectedDrawable;
    private Drawable mCoverEdgePointDrawable;
    private Drawable mTrimableRecordDeleteDrawable;
    private Drawable mTrimRecordLeftDrawable;
    private Drawable mTrimRecordRightDrawable;
    private Drawable mDeleteDrawable;
    private Drawable mHighlightDrawable;
    private Drawable mTrimDrawable;

    /**
     * Created lazily in initSpeedDrawable. mSpeedBackgroundDrawable and the paint colour are
     * reassigned for each section according to its speed, so a draw must call initSpeedDrawable
     * before using them.
     */
    private Paint mSpeedPaint;
    private Drawable mSpeedItemBGDrawable;
    private Drawable mSpeedBackgroundDrawable;
    private Drawable mSpeedSectionDeleteDrawable;

    //裁剪按钮图标
    private Drawable mTrimEditDrawable;

    /**
     * Pivot point whose icon currently covers the centre line. Keeping it lets onEnterPivotPoint
     * and onLeavePivotPoint fire once per crossing instead of on every frame.
     */
    private Record mLightingPivotPoint;
    /**
     * Record selected for editing, either by a tap or by a pivot reaching the centre line. Its
     * type decides which delete icon is drawn and whether trim handles are shown.
     */
    private Record mClickedRecord;
    /**
     * Speed section last tapped. While set, drawSpeed draws a delete icon in place of its speed
     * label, and the next tap on that icon deletes it.
     */
    private SpeedSection mClickedSpeedSection;

    /**
     * Global trim edges in progress-bar time. They are updated from the centre-line time while
     * scrolling in trimStart or trimEnd and are reported in source time by notifyTrimChange.
     */
    private long mLeftTrimPosition;
    private long mRightTrimPosition;

    /**
     * Current trimmed range of the selected record, on the same scale as Record start and end
     * times. It is -1 when no record is being trimmed.
     */
    private long mRecordTrimStart;
    private long mRecordTrimEnd;

    /**
     * Which handle of the selected record is being dragged. While either is set, onTouchEvent
     * sends the whole gesture to mGestureDetector.
     */
    private boolean mIsTrimRecordStart;
    private boolean mIsTrimRecordEnd;

    /**
     * Progress-bar time bounds for the speed-edit cursor. onScroll clamps the reported time to
     * them and filterDistance clamps the scroll so the centre stays inside them.
     */
    private long mCurrentSpeedSectionLimitStartTime;
    private long mCurrentSpeedSectionLimitEndTime;

    /**
     * trimStart and trimEnd move a global trim edge to the centre line, editSpeed moves a speed
     * boundary, and trimRecord means a trimmable record is selected and shows drag handles.
     */
    private enum EditStatus {
        none,
        trimStart,
        trimEnd,
        editSpeed,
        trimRecord
    }

    /**
     * Only one edit mode is active at a time. Entry points such as trimStart, startEditSpeed and
     * onActionUp overwrite it, and resetEditStatus returns it to none.
     */
    private EditStatus mEditStatus = EditStatus.none;

    /**
     * When false, onDraw skips the view finder, smart track, pivot and record delete layers.
     * hideFreeCapture also clears the selection.
     */
    private boolean mShowFreeCaptureContent = true;
    private boolean mIsSpeedEditing = false;
    /**
     * mIsDeleteEnable gates all tap handling in onActionUp. mIsRecordDeleteEnable gates both
     * deleting a record and selecting a record when none is selected.
     */
    private boolean mIsDeleteEnable = true;
    private boolean mIsRecordDeleteEnable = true;

    /**
     * mMinTrimSpace is a progress-bar time that filterDistance turns into pixels.
     * mMinRecordTrimSpace is compared directly with differences of record times.
     */
    private int mMinTrimSpace = DEFAULT_MINIMUM_TRIM_SPACE;
    private int mMinRecordTrimSpace = DEFAULT_MINIMUM_RECORD_TRIM_SPACE;

    /**
     * Default minimum spans on the time scale, used until setMinTrimSpace or setMinRecordTrimSpace
     * is called.
     */
    private static final int DEFAULT_MINIMUM_TRIM_SPACE = 100;
    private static final int DEFAULT_MINIMUM_RECORD_TRIM_SPACE = 1_000;

    private static final int DEFAULT_POINT_DRAWABLE_HEIGHT = FrameworksSystemUtils.dp2px(24);
    /**
     * Height of the bottom strip where records, pivots and record delete icons are drawn. Taps
     * below its top edge are record taps; taps above it are speed-section taps.
     */
    private static final int DEFAULT_RECORD_COVER_HEIGHT = FrameworksSystemUtils.dp2px(48);
    private static final int DEFAULT_DELETE_WIDTH = FrameworksSystemUtils.dp2px(24);
    private static final int DEFAULT_DELETE_HEIGHT = FrameworksSystemUtils.dp2px(24);
    private static final int TRIM_EDIT_HEIGHT = FrameworksSystemUtils.dp2px(48);
    private static final int TRIM_EDIT_WIDTH = FrameworksSystemUtils.dp2px(8);
    private static final int DEFAULT_RECORD_DELETE_WIDTH = FrameworksSystemUtils.dp2px(16);

    /**
     * The speed band sits directly above the record strip. The label pill and its text are centred
     * vertically inside this band.
     */
    private static final int DEFAULT_SPEED_ITEM_HEIGHT = FrameworksSystemUtils.dp2px(24); //播放条
    private static final int DEFAULT_SPEED_TEXT_BG_HEIGHT = FrameworksSystemUtils.dp2px(17); //文本背景
    private static final int DEFAULT_SPEED_TEXT_HEIGHT = FrameworksSystemUtils.dp2px(9); //文本
    private static final int DEFAULT_SPEED_ITEM_PADDING_LEFT = FrameworksSystemUtils.dp2px(6); //播放条至文本背景间隔
    private static final int DEFAULT_SPEED_TEXT_HORIZON_PADDING = FrameworksSystemUtils.dp2px(8); //文本至文本背景间隔
    private static final int DEFAULT_SPEED_TEXT_VERTICAL_PADDING = FrameworksSystemUtils.dp2px(4); //文本至文本背景间隔
    private static final int DEFAULT_SPEED_DELETE_WIDTH = FrameworksSystemUtils.dp2px(18);

    /**
     * Trim handles are drawn this wide just outside the selected record's start and end, and
     * isClickedToTrimRecord uses the same width for its hit areas.
     */
    private static final int DEFAULT_EDIT_TRACK_BUTTON_WIDTH = FrameworksSystemUtils.dp2px(20);
    private static final int DEFAULT_COVER_EDGE_POINT_HEIGHT = FrameworksSystemUtils.dp2px(9);
    private static final int DEFAULT_COVER_EDGE_POINT_HALF_WIDTH = FrameworksSystemUtils.dp2px(2);
    private static final int DEFAULT_TRIMABLE_DELETE_ICON_HEIGHT = FrameworksSystemUtils.dp2px(27);
    private static final int DEFAULT_TRIMABLE_DELETE_ICON_WIDTH = FrameworksSystemUtils.dp2px(44);
    private static final int DEFAULT_HIGHLIGHT_ICON_WIDTH = FrameworksSystemUtils.dp2px(9);
    private static final int DEFAULT_HIGHLIGHT_ICON_HEIGHT = FrameworksSystemUtils.dp2px(6);

    /**
     * The timer converter maps between progress-bar time and source time. The position callback
     * maps between bar time and pixels and supplies the visible window and the edge.
     */
    private ITimerConverter mTimerConverter;
    private IPlayerProgressTimePositionCallback mPlayerProgressTimePositionConverter;

    /**
     * drawTrim and drawSpeed return at once when their listener is null, even if a data provider
     * is set.
     */
    private ITrimOperationListener mOldTrimListener;
    private ISpeedOperationListener mOldSpeedListener;

    /**
     * When set, trim bounds and speed sections are read from here (trim values in source time)
     * instead of from the deprecated listeners.
     */
    PlayerProgress.IEditDataProvider mDataProvider;
    private PlayerProgress.IFreeCaptureListener mFreeCaptureListener;
    private AbsTrimUI.TrimSectionListener mTrimSectionChangedListener;
    AbsSpeedEditorUI.ISpeedSectionChangeListener mSpeedSectionListener;

    /**
     * Fed events only while a record trim handle is held or being grabbed. Its scroll callback is
     * the only path that moves record handles.
     */
    private GestureDetector mGestureDetector;


    public PlayerProgressCover(Context context) {
        this(context, null);
    }

    public PlayerProgressCover(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run before any draw because every drawable field except the speed ones is
     * loaded there.
     */
    public PlayerProgressCover(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector gives distanceX as the previous X minus the current X, so
                // dragging right gives a negative value. onTrimRecordScroll subtracts it to get
                // the new position.
                if (mIsTrimRecordEnd || mIsTrimRecordStart) {
                    onTrimRecordScroll(distanceX, e2);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    /**
     * Called by the host at the start of each gesture. It marks the gesture as a possible tap
     * until onScroll or a handle grab says otherwise.
     */
    public void onActionDown(MotionEvent e) {
        mIsClicking = true;
    }

    /**
     * True for trimStart, trimEnd and editSpeed, and for none while speed editing mode is on. It
     * is always false in trimRecord. The result is passed to every timer-converter call, so the
     * same bar time can map to different source times depending on the mode.
     */
    public boolean isEditState() {
        return mEditStatus != EditStatus.trimRecord && (mEditStatus != EditStatus.none || mIsSpeedEditing);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a record trim handle is held, every event of the gesture goes to the gesture
        // detector, and its scroll callback moves the handle. The handle flags are cleared on
        // ACTION_UP or ACTION_CANCEL, which ends the drag.
        if (mIsTrimRecordEnd || mIsTrimRecordStart) {
            mGestureDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Chained assignment clears both handle flags, so the next gesture goes through
                // the normal checks again.
                mIsTrimRecordEnd =
                        mIsTrimRecordStart = false;
            }
            return true;
        }
        // In trimRecord, a down is consumed only when it lands on one of the selected record's
        // handles. isClickedToTrimRecord sets a handle flag, so the rest of the gesture takes the
        // branch above. Returning false lets other downs reach the views underneath.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mEditStatus == EditStatus.trimRecord) {
            if (!isClickedToTrimRecord(event, mClickedRecord)) {
                return false;
            }
            mGestureDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Called when the bar is scrolled. It marks the gesture as not a tap, so the following
     * onActionUp skips tap handling. It also drops the speed-section selection and, unless a trim
     * or speed edit is active, ends editing of a selected view finder or smart track record.
     */
    public void onScroll() {
        mIsClicking = false;
        mClickedSpeedSection = null;
        // A horizontal scroll ends editing of a selected view finder or smart track record.
        // resetEditStatus sends onExitEditRecord, so the listener hears of it.
        if (mClickedRecord != null && isTrimableType(mClickedRecord.getType())
                && (mEditStatus == EditStatus.none || mEditStatus == EditStatus.trimRecord)) {
            resetEditStatus();
        }
        // After the reset above, only a status that was trimStart, trimEnd or editSpeed reaches
        // these cases. In the trim cases, the time under the centre line becomes the new edge. The
        // old listener gets it in bar time, and the new listener gets it in source time through
        // notifyTrimChange.
        switch (mEditStatus) {
            case trimStart:
                if (mOldTrimListener != null) {
                    mOldTrimListener.onTrimStartPositionChange(getCurrentTime());
                    mOldTrimListener.onTrimming();
                }
                mLeftTrimPosition = getCurrentTime();
                notifyTrimChange();
                break;
            case trimEnd:
                if (mOldTrimListener != null) {
                    mOldTrimListener.onTrimEndPositionChange(getCurrentTime());
                    mOldTrimListener.onTrimming();
                }
                mRightTrimPosition = getCurrentTime();
                notifyTrimChange();
                break;
            case editSpeed:
                if (mOldSpeedListener != null) {
                    long currentTime = getCurrentTime();
                    // Clamps the cursor to the section limits. With limits 2000 to 5000 and a
                    // current time of 6000, 5000 is reported.
                    if (currentTime < mCurrentSpeedSectionLimitStartTime) {
                        currentTime = mCurrentSpeedSectionLimitStartTime;
                    } else if (currentTime > mCurrentSpeedSectionLimitEndTime) {
                        currentTime = mCurrentSpeedSectionLimitEndTime;
                    }
                    mOldSpeedListener.onSpeedPositionChange(currentTime);
                    // Runs only when the old speed listener exists, because it is nested in that
                    // check. The new listener then gets the clamped time converted to source time.
                    if (mSpeedSectionListener != null && mTimerConverter != null) {
                        mSpeedSectionListener.onSpeedPositionChange(mTimerConverter.getSrcTimeByProgressBarTime(isEditState(), currentTime));
                    }
                }
                break;
        }
        invalidate();
    }

    /**
     * Handles a tap on lift when no scroll happened. Record handling runs first, then
     * speed-section handling on the same tap; the two use separate vertical bands. While delete is
     * disabled, for example during speed selection, taps change nothing.
     */
    public void onActionUp(MotionEvent e) {
        if (mIsClicking) {
            if (!mIsDeleteEnable) {
                return;
            }
            Record record = getClickedRecord(e);
            // With a record selected: a hit on its delete icon deletes it, and a tap on another
            // record switches to that record. A tap on empty strip also clears the selection,
            // unless the selection is a pivot, which drawPivotPoints manages. Tapping the same
            // record does nothing.
            if (mClickedRecord != null) {
                if (isClickedToDeleteRecord(e, mClickedRecord)) {
                    if (mFreeCaptureListener != null) {
                        mFreeCaptureListener.onFreeCaptureDeleteBtnClicked(mClickedRecord.getId());
                    }
                    // Deleting the lit pivot also clears the lit marker, so drawPivotPoints does
                    // not later send onLeavePivotPoint for a deleted id.
                    if (mLightingPivotPoint != null && mLightingPivotPoint.compareTo(mClickedRecord) == 0) {
                        mLightingPivotPoint = null;
                    }
                    resetEditStatus();
                } else if ((record == null
                        && mClickedRecord.getType() != Record.Type.PIVOTPOINT)
                        || (record != null
                        && record.getId() != mClickedRecord.getId())) {
                    // resetEditStatus sends onExitEditRecord for the old record before the new one
                    // is selected, so exit always comes before enter.
                    resetEditStatus();
                    if (record != null) {
                        mClickedRecord = record;
                        // Records too short for the minimum span are selected without handles and
                        // stay in status none.
                        if (isCanTrim(mClickedRecord)) {
                            mEditStatus = EditStatus.trimRecord;
                            mRecordTrimStart = mClickedRecord.getStartTime();
                            mRecordTrimEnd = mClickedRecord.getEndTime();
                        }
                        if (mFreeCaptureListener != null) {
                            // The source time sent to onEnterEditRecord is the tap's x converted
                            // to bar time and then to source time. It stays 0 when no timer
                            // converter is set.
                            long srcTime = 0;
                            if (mTimerConverter != null) {
                                srcTime = mTimerConverter.getSrcTimeByProgressBarTime(isEditState(), mPlayerProgressTimePositionConverter.getProgressTime((int) e.getX()));
                            }
                            mFreeCaptureListener.onEnterEditRecord(
                                    mClickedRecord.getId(),
                                    srcTime,
                                    true);
                        }
                    }
                }
            } else if (record != null && mIsRecordDeleteEnable) {
                // With nothing selected, a tap on a record selects it, but only while record
                // deletion is enabled.
                resetEditStatus();
                mClickedRecord = record;
                if (isCanTrim(mClickedRecord)) {
                    mEditStatus = EditStatus.trimRecord;
                    mRecordTrimStart = mClickedRecord.getStartTime();
                    mRecordTrimEnd = mClickedRecord.getEndTime();
                }
                if (mFreeCaptureListener != null) {
                    long srcTime = 0;
                    if (mTimerConverter != null) {
                        srcTime = mTimerConverter.getSrcTimeByProgressBarTime(isEditState(), mPlayerProgressTimePositionConverter.getProgressTime((int) e.getX()));
                    }
                    mFreeCaptureListener.onEnterEditRecord(
                            mClickedRecord.getId(),
                            srcTime,
                            true);
                }
            }

            // The delete hit test uses the section selected by an earlier tap, so the first tap on
            // a section selects it and a later tap on its icon deletes it.
            if (isClickedToDeleteSpeedSection(e, mClickedSpeedSection)) {
                if (mOldSpeedListener != null) {
                    mOldSpeedListener.onSpeedSectionDeleteBtnClicked(mClickedSpeedSection);
                }
                if (mSpeedSectionListener != null) {
                    mSpeedSectionListener.onSpeedSectionDeleted(mClickedSpeedSection);
                }
                mClickedSpeedSection = null;
            } else {
                // A tap on empty space in the speed band returns null, and the current selection
                // is kept.
                SpeedSection speedSection = getClickedSpeedSection(e);
                if (speedSection != null) {
                    mClickedSpeedSection = speedSection;
                }
            }
        }
        invalidate();
    }


    /**
     * Returns the first record whose drawn span contains the tap. The order is pivots, view
     * finders, smart tracks, then the two in-progress recordings. Only taps in the bottom strip
     * count, and only while no global trim or speed edit is active. Both span bounds are
     * exclusive.
     */
    private Record getClickedRecord(MotionEvent e) {
        if (e.getY() < (getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT)) {
            return null;
        }
        if (mEditStatus != EditStatus.none
                && mEditStatus != EditStatus.trimRecord) {
            return null;
        }
        if (mFreeCaptureListener == null) {
            return null;
        }
        List<Record> pivot = mFreeCaptureListener.getPivotRecordList();
        List<Record> viewFinder = mFreeCaptureListener.getViewFinderRecordList();
        List<Record> smartTrack = mFreeCaptureListener.getSmartTrackRecordList();
        Record currentViewFinder = mFreeCaptureListener.getCurrentViewFinder();
        Record currentSmartTrack = mFreeCaptureListener.getCurrentSmartTrack();
        List<Record> recordList = new ArrayList<>();
        if (pivot != null) {
            recordList.addAll(pivot);
        }
        if (viewFinder != null) {
            recordList.addAll(viewFinder);
        }
        if (smartTrack != null) {
            recordList.addAll(smartTrack);
        }
        if (null != currentViewFinder) {
            recordList.add(currentViewFinder);
        }
        if (null != currentSmartTrack) {
            recordList.add(currentSmartTrack);
        }
        for (Record record : recordList) {
            // Records wholly outside the visible time window cannot be hit and are skipped before
            // the pixel conversion.
            if (record.getEndTime() < getDrawingStartTime()) {
                continue;
            }
            if (record.getStartTime() > getDrawingEndTime()) {
                continue;
            }
            long recordStartPosition = mPlayerProgressTimePositionConverter.getDrawingOffset(record.getStartTime());
            long recordEndPosition = mPlayerProgressTimePositionConverter.getDrawingOffset(record.getEndTime());
            // A pivot has a narrow hit span centred on its middle. For example, a pivot spanning
            // 280 to 320 px with a 16 px delete width gets a hit span of 292 to 308 px.
            if (record.getType() == Record.Type.PIVOTPOINT) {
                long middlePosition = (recordStartPosition + recordEndPosition) / 2;
                recordStartPosition = middlePosition - DEFAULT_RECORD_DELETE_WIDTH / 2;
                recordEndPosition = middlePosition + DEFAULT_RECORD_DELETE_WIDTH / 2;
            }
            if (e.getX() > recordStartPosition && e.getX() < recordEndPosition) {
                return record;
            }
        }
        return null;
    }

    /**
     * Handle hit areas match the drawn handles: DEFAULT_EDIT_TRACK_BUTTON_WIDTH wide, just left of
     * the start pixel and just right of the end pixel. The start handle is checked first. A hit
     * also marks the gesture as not a tap.
     */
    private boolean isClickedToTrimRecord(MotionEvent e, Record record) {
        if (record == null) {
            return false;
        }

        if (e.getY() < (getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT)) {
            return false;
        }
        if (mEditStatus != EditStatus.trimRecord) {
            return false;
        }
        // Uses the record's stored start time, not mRecordTrimStart. A handle moved earlier in the
        // same selection is hit-tested at the record's own edge.
        int recordStartPoint = mPlayerProgressTimePositionConverter.getDrawingOffset(record.getStartTime());
        if (e.getX() > recordStartPoint - DEFAULT_EDIT_TRACK_BUTTON_WIDTH && e.getX() < recordStartPoint) {
            mIsClicking = false;
            mIsTrimRecordStart = true;
            return true;
        }
        int recordEndPoint = mPlayerProgressTimePositionConverter.getDrawingOffset(record.getEndTime());
        if (e.getX() > recordEndPoint && e.getX() < recordEndPoint + DEFAULT_EDIT_TRACK_BUTTON_WIDTH) {
            mIsClicking = false;
            mIsTrimRecordEnd = true;
            return true;
        }
        return false;
    }

    /**
     * The hit area matches the icon drawRecordDeleteBtn draws. View finder and smart track records
     * use a wide icon placed just above the strip. Other records use a narrow column that reaches
     * from the strip top to the bottom of the view.
     */
    private boolean isClickedToDeleteRecord(MotionEvent e, Record record) {
        if (!mIsRecordDeleteEnable) {
            return false;
        }
        if (mEditStatus != EditStatus.none
                && mEditStatus != EditStatus.trimRecord) {
            return false;
        }
        if (mFreeCaptureListener == null) {
            return false;
        }
        if (record == null) {
            return false;
        }
        if (isTrimableType(record.getType())) {
            int deletePoint = mPlayerProgressTimePositionConverter.getDrawingOffset(getRecordDeletePointTime(record));
            return e.getX() > (deletePoint - DEFAULT_TRIMABLE_DELETE_ICON_WIDTH / 2f)
                    && e.getX() < (deletePoint + DEFAULT_TRIMABLE_DELETE_ICON_WIDTH / 2f)
                    && e.getY() > getHeight() - DEFAULT_RECORD_COVER_HEIGHT - DEFAULT_TRIMABLE_DELETE_ICON_HEIGHT
                    && e.getY() < getHeight() - DEFAULT_RECORD_COVER_HEIGHT;
        }
        // Non-trimmable records such as pivots are centred on the record's midpoint and are not
        // limited vertically beyond the strip top.
        int deletePoint = mPlayerProgressTimePositionConverter.getDrawingOffset(getRecordDeletePointTime(record));
        return e.getX() > deletePoint - DEFAULT_RECORD_DELETE_WIDTH / 2f
                && e.getX() < deletePoint + DEFAULT_RECORD_DELETE_WIDTH / 2f
                && e.getY() > (getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT);
    }

    /**
     * Only taps in the speed band above the record strip count, and only during speed editing. The
     * first section whose drawn span contains x wins, with exclusive bounds.
     */
    private SpeedSection getClickedSpeedSection(MotionEvent e) {
        if (e.getY() > (getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT)) {
            return null;
        }
        if (mEditStatus != EditStatus.editSpeed
                && !mIsSpeedEditing) {
            return null;
        }
        if (mOldSpeedListener == null) {
            return null;
        }
        // The data provider, when set, wins over the old listener. The old listener must still be
        // non-null to get here.
        List<SpeedSection> sectionList = null;
        if (mDataProvider != null) {
            sectionList = mDataProvider.getSpeedSectionList();
        } else {
            sectionList = mOldSpeedListener.getSpeedSectionList();
        }
        if (sectionList == null) {
            return null;
        }
        for (SpeedSection speedSection : sectionList) {
            if (speedSection.getEndTime() < getDrawingStartTime()) {
                continue;
            }
            if (speedSection.getStartTime() > getDrawingEndTime()) {
                continue;
            }
            long recordStartPosition = mPlayerProgressTimePositionConverter.getDrawingOffset(speedSection.getStartTime());
            long recordEndPosition = mPlayerProgressTimePositionConverter.getDrawingOffset(speedSection.getEndTime());
            if (e.getX() > recordStartPosition && e.getX() < recordEndPosition) {
                return speedSection;
            }
        }
        return null;
    }

    /**
     * Unlike the record test, only x is checked within the speed band. The icon centre is the
     * midpoint of the section's visible part.
     */
    private boolean isClickedToDeleteSpeedSection(MotionEvent e, SpeedSection speedSection) {
        if (e.getY() > (getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT)) {
            return false;
        }
        if (mEditStatus != EditStatus.editSpeed
                && !mIsSpeedEditing) {
            return false;
        }
        if (speedSection == null) {
            return false;
        }
        // DEFAULT_SPEED_DELETE_WIDTH / 2 is integer division, so for an odd pixel width the hit
        // span is one pixel narrower than the icon.
        int deletePoint = mPlayerProgressTimePositionConverter.getDrawingOffset(getSpeedSectionDeletePointTime(speedSection));
        return e.getX() > deletePoint - DEFAULT_SPEED_DELETE_WIDTH / 2
                && e.getX() < deletePoint + DEFAULT_SPEED_DELETE_WIDTH / 2;
    }

    /**
     * Clears both selections without sending onExitEditRecord.
     */
    public void clearDeleteInfo() {
        mClickedRecord = null;
        mClickedSpeedSection = null;
    }

    /**
     * Enters global trim-start mode without setting trim positions or notifying. Positions change
     * only when onScroll runs.
     */
    public void trimStart() {
        resetEditStatus();
        mEditStatus = EditStatus.trimStart;
        invalidate();
    }

    public void trimEnd() {
        resetEditStatus();
        mEditStatus = EditStatus.trimEnd;
        invalidate();
    }

    /**
     * mEditStatus is set before converting, so isEditState is true and the source times are mapped
     * in edit mode. Both edges are then reported at once through notifyTrimChange.
     */
    @Override
    public void trimStart(long startSrcTime, long endSrcTime) {
        resetEditStatus();
        mEditStatus = EditStatus.trimStart;
        invalidate();
        mLeftTrimPosition = mTimerConverter.getProgressBarTimeBySrcTime(isEditState(), startSrcTime);
        mRightTrimPosition = mTimerConverter.getProgressBarTimeBySrcTime(isEditState(), endSrcTime);
        notifyTrimChange();
    }

    @Override
    public void trimEnd(long startSrcTime, long endSrcTime) {
        resetEditStatus();
        mEditStatus = EditStatus.trimEnd;
        invalidate();
        mLeftTrimPosition = mTimerConverter.getProgressBarTimeBySrcTime(isEditState(), startSrcTime);
        mRightTrimPosition = mTimerConverter.getProgressBarTimeBySrcTime(isEditState(), endSrcTime);
        notifyTrimChange();
    }

    /**
     * The third argument is the span in bar time. For example, edges 1000 and 4000 report 3000,
     * while the first two values are converted to source time.
     */
    private void notifyTrimChange() {
        if (mTrimSectionChangedListener != null && mTimerConverter != null) {
            mTrimSectionChangedListener.onTrimSectionChange(
                    mTimerConverter.getSrcTimeByProgressBarTime(isEditState(), mLeftTrimPosition),
                    mTimerConverter.getSrcTimeByProgressBarTime(isEditState(), mRightTrimPosition),
                    mRightTrimPosition - mLeftTrimPosition);
        }
    }

    /**
     * resetEditStatus already sets status none; this also ends any record edit with
     * onExitEditRecord.
     */
    @Override
    public void stopTrim() {
        resetEditStatus();
        mEditStatus = EditStatus.none;
        invalidate();
    }

    /**
     * The onExitEditRecord notice is sent before the selection is cleared, so listeners get the id
     * of the record being left. Setting the trim range to -1 marks that no record range is active.
     */
    public void resetEditStatus() {
        if (mClickedRecord != null) {
            if (mFreeCaptureListener != null) {
                mFreeCaptureListener.onExitEditRecord(mClickedRecord.getId());
            }
        }
        mEditStatus = EditStatus.none;
        mClickedRecord = null;
        mIsTrimRecordEnd =
                mIsTrimRecordStart = false;
        mRecordTrimStart =
                mRecordTrimEnd = -1;
        invalidate();
    }

    /**
     * Limits are in progress-bar time. Speed-section taps also need this status or
     * enterSpeedEditingMode.
     */
    public void startEditSpeed(long startPosition, long endPosition) {
        mCurrentSpeedSectionLimitStartTime = startPosition;
        mCurrentSpeedSectionLimitEndTime = endPosition;
        mEditStatus = EditStatus.editSpeed;
        invalidate();
    }

    public void stopEditSpeed() {
        mEditStatus = EditStatus.none;
        invalidate();
    }

    /**
     * The selection is dropped directly, so onExitEditRecord is not sent for it. A lit pivot is
     * reported as left. This branch calls the free-capture listener without a null check.
     */
    public void hideFreeCapture() {
        mClickedRecord = null;
        mShowFreeCaptureContent = false;
        invalidate();
        if (null != mLightingPivotPoint) {
            mFreeCaptureListener.onLeavePivotPoint(mLightingPivotPoint.getId());
            mLightingPivotPoint = null;
        }
    }

    public void showFreeCapture() {
        mShowFreeCaptureContent = true;
        invalidate();
    }

    /**
     * startSelectSpeed turns this off and stopSelectSpeed turns it back on.
     */
    public void setDeleteEnable(boolean isDeleteEnable) {
        mIsDeleteEnable = isDeleteEnable;
    }

    public void setRecordDeleteEnable(boolean isRecordDeleteEnable) {
        mIsRecordDeleteEnable = isRecordDeleteEnable;
    }

    /**
     * In progress-bar time units. filterDistance converts it to pixels before comparing.
     */
    public void setMinTrimSpace(int space) {
        mMinTrimSpace = space;
    }

    public void setMinRecordTrimSpace(int space) {
        mMinRecordTrimSpace = space;
    }

    /**
     * Enables speed-section taps and makes isEditState true while the status is none, which
     * changes every later time conversion.
     */
    @Override
    public void enterSpeedEditingMode() {
        mIsSpeedEditing = true;
    }

    /**
     * Also drops the selected speed section, so its delete icon is no longer drawn.
     */
    @Override
    public void leaveSpeedEditingMode() {
        mIsSpeedEditing = false;
        mClickedSpeedSection = null;
    }

    /**
     * Later layers paint over earlier ones. The trim shade is drawn across the full height after
     * records and highlights, so trimmed-out parts of them are dimmed.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mIsDrawing) {
            return;
        }
        mIsDrawing = true;

        // 绘制速度覆盖层
        drawSpeed(canvas);
        // 绘制特征区
        if (mShowFreeCaptureContent) {
            // drawPivotPoints can select or clear mClickedRecord, so it must run before
            // drawRecordDeleteBtn for the delete icon to reflect this frame's selection.
            drawViewFinderRecord(canvas);
            drawSmartTrackRecord(canvas);
            drawPivotPoints(canvas);
            drawRecordDeleteBtn(canvas);
        }
        //绘制高亮
        drawHighlight(canvas);
        //绘制裁剪
        drawTrim(canvas);
        //绘制裁剪编辑
        drawTrimEdit(canvas);

        mIsDrawing = false;
    }

    /**
     * 初始化图标
     */
    private void initView() {
        mIFramePointDrawable = getResources().getDrawable(R.drawable.ic_player_new_progress_bar_point);
        mFreeCaptureDrawable = getResources().getDrawable(R.drawable.ic_player_progress_freecapture_cover);
        mFreeCaptureSelectedDrawable = getResources().getDrawable(R.drawable.ic_player_progress_fresscapture_selected_cover);
        mSmartTrackDrawable = getResources().getDrawable(R.drawable.ic_player_progress_smart_track_cover);
        mSmartTrackSelectedDrawable = getResources().getDrawable(R.drawable.ic_player_progress_smart_track_selected_cover);
        mCoverEdgePointDrawable = getResources().getDrawable(R.drawable.ic_player_progress_cover_point);
        mTrimableRecordDeleteDrawable = getResources().getDrawable(R.drawable.ic_player_progress_trimable_record_delete);
        mTrimRecordLeftDrawable = getResources().getDrawable(R.drawable.ic_play_progress_trim_record_left);
        mTrimRecordRightDrawable = getResources().getDrawable(R.drawable.ic_play_progress_trim_record_right);
        mDeleteDrawable = getResources().getDrawable(R.drawable.ic_player_new_progress_bar_delete);
        // These two are colour resources loaded as drawables. The first is the shade over
        // trimmed-out areas and the second is the white bar at the edge during global trimming.
        mTrimDrawable = getResources().getDrawable(R.color.color_99000000);
        mTrimEditDrawable = getResources().getDrawable(R.color.white);
        mHighlightDrawable = getResources().getDrawable(R.drawable.ic_progress_highlight);
    }

    /**
     * 根据Record 状态返回删除图标的显示时间点
     */
    private long getRecordDeletePointTime(Record record) {
        // While trimming, the selected record's icon sits at the midpoint of the visible part of
        // its live trimmed range. For a range of 1000 to 9000 and a window of 3000 to 7000, it
        // sits at 5000. If the range is wholly off screen, it returns -DEFAULT_DELETE_WIDTH.
        if (mEditStatus == EditStatus.trimRecord
                && mClickedRecord.getId() == record.getId()) {
            long drawingStartTime = getDrawingStartTime();
            long drawingEndTime = getDrawingEndTime();
            if (mRecordTrimStart > drawingEndTime || mRecordTrimEnd < drawingStartTime) {
                return -1 * DEFAULT_DELETE_WIDTH;
            }
            return (Math.max(mRecordTrimStart, drawingStartTime) + Math.min(mRecordTrimEnd, drawingEndTime)) / 2;
        }
        // For any other record the icon sits at the record's midpoint, even if that point is off
        // screen.
        return (record.getStartTime() + record.getEndTime()) / 2;
    }

    /**
     * 速度覆盖层删除时间，根据当前显示区域确定
     */
    private long getSpeedSectionDeletePointTime(SpeedSection speedSection) {
        // Centres on the visible part of the section. With a window of 0 to 4000 and a section of
        // 3000 to 8000, this gives (3000 + 4000) / 2 = 3500.
        return (Math.max(getDrawingStartTime(), speedSection.getStartTime()) + Math.min(getDrawingEndTime(), speedSection.getEndTime())) / 2;
    }

    /**
     * 当前可见进度条开始时间
     * 但不包含不可见区域
     */
    private long getDrawingStartTime() {
        // Returns 0 without a position callback, and getDrawingEndTime does the same, so the
        // visible window collapses to 0..0.
        if (mPlayerProgressTimePositionConverter != null) {
            return mPlayerProgressTimePositionConverter.convertPositionToTime(
                    mPlayerProgressTimePositionConverter.getDrawingStartPosition());
        }
        return 0;
    }

    /**
     * 当前可见界面最右侧进度条时间
     * 但不包含不可见区域
     */
    private long getDrawingEndTime() {
        if (mPlayerProgressTimePositionConverter != null) {
            return mPlayerProgressTimePositionConverter.convertPositionToTime(
                    mPlayerProgressTimePositionConverter.getDrawingEndPosition());
        }
        return 0;
    }

    /**
     * 当前进度条时间
     * 中间点所在时间
     */
    public long getCurrentTime() {
        // The current position is the centre line, so this is the bar time under it. Trim edges
        // and the speed cursor use it.
        if (mPlayerProgressTimePositionConverter != null) {
            return mPlayerProgressTimePositionConverter.convertPositionToTime(
                    mPlayerProgressTimePositionConverter.getCurrentPosition());
        }
        return 0;
    }

    @Override
    public long getCurrentSrcTime() {
        // Uses the timer converter without a null check, unlike getCurrentTime.
        return mTimerConverter.getSrcTimeByProgressBarTime(isEditState(), getCurrentTime());
    }

    /**
     * Pixel x of the centre line. Pivot lighting, in-progress recordings and the global trim bar
     * are placed against it.
     */
    private int getEdge() {
        if (mPlayerProgressTimePositionConverter != null) {
            return mPlayerProgressTimePositionConverter.getEdge();
        }
        return 0;
    }

    /**
     * 绘制焦点
     */
    private void drawPivotPoints(Canvas canvas) {
        if (mFreeCaptureListener == null) {
            return;
        }

        List<Record> pivotPointRecordList = mFreeCaptureListener.getPivotRecordList();
        if (pivotPointRecordList == null) {
            return;
        }

        // Drops a pivot selection whose id is no longer in the list, for example after a delete,
        // so no delete icon is drawn for it.
        if (mClickedRecord != null && mClickedRecord.getType() == Record.Type.PIVOTPOINT) {
            boolean isSelected = false;
            for (Record record : pivotPointRecordList) {
                if (record.getId() == mClickedRecord.getId()) {
                    isSelected = true;
                    break;
                }
            }
            if (!isSelected) {
                mClickedRecord = null;
            }
        }

        // Pivot icons are centred vertically in the record strip, at half its height above the
        // bottom.
        int halfDrawableSize = DEFAULT_POINT_DRAWABLE_HEIGHT / 2;
        int pivotPointTop = getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT / 2;

        for (Record record : pivotPointRecordList) {
            long middlePosition = record.getMiddleTime();
            if (middlePosition < getDrawingStartTime()) {
                continue;
            }
            // Uses break, not continue, so the loop stops at the first pivot past the visible end.
            // Pivots listed after it are not drawn.
            if (middlePosition > getDrawingEndTime()) {
                break;
            }
            int x = mPlayerProgressTimePositionConverter.getDrawingOffset(middlePosition);
            int edge = getEdge();
            // A pivot lights up when its icon spans the edge. With x = 200, a half size of 24 and
            // an edge of 210, 176 < 210 and 224 > 210, so it lights. It is then auto-selected and
            // reported with isClick false if nothing else is selected.
            if (x - halfDrawableSize < edge && x + halfDrawableSize > edge) {
                mIFramePointDrawable.setState(new int[]{android.R.attr.state_selected});
                if (mLightingPivotPoint == null) {
                    mLightingPivotPoint = record;
                    mFreeCaptureListener.onEnterPivotPoint(record.getId());
                }
                if (mClickedRecord == null) {
                    mClickedRecord = record;
                    if (mFreeCaptureListener != null) {
                        long srcTime = 0;
                        if (mTimerConverter != null) {
                            srcTime = mTimerConverter.getSrcTimeByProgressBarTime(isEditState(), mPlayerProgressTimePositionConverter.getProgressTime(x));
                        }
                        mFreeCaptureListener.onEnterEditRecord(
                                mClickedRecord.getId(),
                                srcTime,
                                false);
                    }
                }
            } else {
                // The lit pivot is matched by middle time rather than id, and it is released when
                // its icon no longer covers the edge.
                mIFramePointDrawable.setState(new int[]{});
                if (mLightingPivotPoint != null && mLightingPivotPoint.getMiddleTime() == record.getMiddleTime()) {
                    mFreeCaptureListener.onLeavePivotPoint(record.getId());
                    mLightingPivotPoint = null;
                }
                if (mClickedRecord != null && mClickedRecord.getId() == record.getId()) {
                    mClickedRecord = null;
                    if (mFreeCaptureListener != null) {
                        mFreeCaptureListener.onExitEditRecord(record.getId());
                    }
                }
            }
            // The state set above applies only to this draw, since the same drawable is reused for
            // every pivot.
            mIFramePointDrawable.setBounds(x - halfDrawableSize, pivotPointTop - halfDrawableSize, x + halfDrawableSize, pivotPointTop + halfDrawableSize);
            mIFramePointDrawable.draw(canvas);
        }
    }

    /**
     * 绘制角度
     */
    private void drawViewFinderRecord(Canvas canvas) {
        if (mFreeCaptureListener == null) {
            return;
        }
        List<Record> viewFinderRecordList = mFreeCaptureListener.getViewFinderRecordList();
        Record selectedRecord = null;
        if (viewFinderRecordList != null) {
            for (Record viewFinderRecord : viewFinderRecordList) {
                if (viewFinderRecord.getEndTime() < getDrawingStartTime()) {
                    continue;
                }
                if (viewFinderRecord.getStartTime() > getDrawingEndTime()) {
                    continue;
                }
                // The record being trimmed is held back and drawn after the others, so its
                // selected fill and handles sit on top.
                if (mEditStatus == EditStatus.trimRecord && mClickedRecord != null && mClickedRecord.getId() == viewFinderRecord.getId()) {
                    selectedRecord = viewFinderRecord;
                } else {
                    drawViewFinderRecord(
                            mPlayerProgressTimePositionConverter.getDrawingOffset(viewFinderRecord.getStartTime()),
                            mPlayerProgressTimePositionConverter.getDrawingOffset(viewFinderRecord.getEndTime()),
                            false,
                            false,
                            canvas);
                }
            }
        }
        if (selectedRecord != null) {
            drawViewFinderRecord(
                    mPlayerProgressTimePositionConverter.getDrawingOffset(selectedRecord.getStartTime()),
                    mPlayerProgressTimePositionConverter.getDrawingOffset(selectedRecord.getEndTime()),
                    false,
                    mEditStatus == EditStatus.trimRecord,
                    canvas);
        }
        // A view finder still being recorded is drawn from its start to the centre line, with no
        // end dot.
        Record currentViewFinder = mFreeCaptureListener.getCurrentViewFinder();
        if (null != currentViewFinder) {
            drawViewFinderRecord(
                    mPlayerProgressTimePositionConverter.getDrawingOffset(currentViewFinder.getStartTime()),
                    getEdge(),
                    true,
                    false,
                    canvas);
        }
    }

    /**
     * A selected record gets the highlighted fill and handles outside its edges. Otherwise it gets
     * the plain fill and 9 dp edge dots centred at half the strip height. In pixels, the dot runs
     * from H - (strip + dot) / 2 to H - (strip - dot) / 2. While recording, the end dot is left
     * out because the end is the moving edge.
     */
    private void drawViewFinderRecord(int startPosition, int endPosition, boolean isRecording, boolean isSelected, Canvas canvas) {
        if (isSelected) {
            mFreeCaptureSelectedDrawable.setBounds(startPosition, getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT, endPosition, getMeasuredHeight());
            mFreeCaptureSelectedDrawable.draw(canvas);

            mTrimRecordLeftDrawable.setBounds(startPosition - DEFAULT_EDIT_TRACK_BUTTON_WIDTH, getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT, startPosition, getMeasuredHeight());
            mTrimRecordLeftDrawable.draw(canvas);

            mTrimRecordRightDrawable.setBounds(endPosition, getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT, endPosition + DEFAULT_EDIT_TRACK_BUTTON_WIDTH, getMeasuredHeight());
            mTrimRecordRightDrawable.draw(canvas);
        } else {
            mFreeCaptureDrawable.setBounds(startPosition, getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT, endPosition, getMeasuredHeight());
            mFreeCaptureDrawable.draw(canvas);

            mCoverEdgePointDrawable.setBounds(startPosition - DEFAULT_COVER_EDGE_POINT_HALF_WIDTH,
                    getMeasuredHeight() - (DEFAULT_RECORD_COVER_HEIGHT + DEFAULT_COVER_EDGE_POINT_HEIGHT) / 2,
                    startPosition + DEFAULT_COVER_EDGE_POINT_HALF_WIDTH,
                    getMeasuredHeight() - (DEFAULT_RECORD_COVER_HEIGHT - DEFAULT_COVER_EDGE_POINT_HEIGHT) / 2);
            mCoverEdgePointDrawable.draw(canvas);
            if (!isRecording) {
                mCoverEdgePointDrawable.setBounds(endPosition - DEFAULT_COVER_EDGE_POINT_HALF_WIDTH,
                        getMeasuredHeight() - (DEFAULT_RECORD_COVER_HEIGHT + DEFAULT_COVER_EDGE_POINT_HEIGHT) / 2,
                        endPosition + DEFAULT_COVER_EDGE_POINT_HALF_WIDTH,
                        getMeasuredHeight() - (DEFAULT_RECORD_COVER_HEIGHT - DEFAULT_COVER_EDGE_POINT_HEIGHT) / 2);
                mCoverEdgePointDrawable.draw(canvas);
            }
        }

    }

    /**
     * Same layering as the view finder pass: plain records first, then the one being trimmed, then
     * the in-progress recording up to the edge.
     */
    private void drawSmartTrackRecord(Canvas canvas) {
        if (mFreeCaptureListener == null) {
            return;
        }
        List<Record> smartTrackRecordList = mFreeCaptureListener.getSmartTrackRecordList();
        Record selectedRecord = null;
        if (smartTrackRecordList != null) {
            for (Record smartTrackRecord : smartTrackRecordList) {
                if (smartTrackRecord.getEndTime() < getDrawingStartTime()) {
                    continue;
                }
                if (smartTrackRecord.getStartTime() > getDrawingEndTime()) {
                    continue;
                }
                if (mEditStatus == EditStatus.trimRecord && mClickedRecord != null && mClickedRecord.getId() == smartTrackRecord.getId()) {
                    selectedRecord = smartTrackRecord;
                } else {
                    drawSmartTrackRecord(
                            mPlayerProgressTimePositionConverter.getDrawingOffset(smartTrackRecord.getStartTime()),
                            mPlayerProgressTimePositionConverter.getDrawingOffset(smartTrackRecord.getEndTime()),
                            false,
                            false,
                            canvas);
                }
            }
        }
        if (selectedRecord != null) {
            drawSmartTrackRecord(
                    mPlayerProgressTimePositionConverter.getDrawingOffset(selectedRecord.getStartTime()),
                    mPlayerProgressTimePositionConverter.getDrawingOffset(selectedRecord.getEndTime()),
                    false,
                    mEditStatus == EditStatus.trimRecord,
                    canvas);
        }
        Record currentSmartTrack = mFreeCaptureListener.getCurrentSmartTrack();
        if (null != currentSmartTrack) {
            drawSmartTrackRecord(
                    mPlayerProgressTimePositionConverter.getDrawingOffset(currentSmartTrack.getStartTime()),
                    getEdge(),
                    true,
                    false,
                    canvas);
        }
    }

    /**
     * Mirrors the view finder overload with the smart track drawables, and shares the same trim
     * handle and edge dot drawables.
     */
    private void drawSmartTrackRecord(int startPosition, int endPosition, boolean isRecording, boolean isSelected, Canvas canvas) {
        if (isSelected) {
            mSmartTrackSelectedDrawable.setBounds(startPosition, getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT, endPosition, getMeasuredHeight());
            mSmartTrackSelectedDrawable.draw(canvas);

            mTrimRecordLeftDrawable.setBounds(startPosition - DEFAULT_EDIT_TRACK_BUTTON_WIDTH, getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT, startPosition, getMeasuredHeight());
            mTrimRecordLeftDrawable.draw(canvas);

            mTrimRecordRightDrawable.setBounds(endPosition, getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT, endPosition + DEFAULT_EDIT_TRACK_BUTTON_WIDTH, getMeasuredHeight());
            mTrimRecordRightDrawable.draw(canvas);
        } else {
            mSmartTrackDrawable.setBounds(startPosition, getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT, endPosition, getMeasuredHeight());
            mSmartTrackDrawable.draw(canvas);

            mCoverEdgePointDrawable.setBounds(startPosition - DEFAULT_COVER_EDGE_POINT_HALF_WIDTH,
                    getMeasuredHeight() - (DEFAULT_RECORD_COVER_HEIGHT + DEFAULT_COVER_EDGE_POINT_HEIGHT) / 2,
                    startPosition + DEFAULT_COVER_EDGE_POINT_HALF_WIDTH,
                    getMeasuredHeight() - (DEFAULT_RECORD_COVER_HEIGHT - DEFAULT_COVER_EDGE_POINT_HEIGHT) / 2);
            mCoverEdgePointDrawable.draw(canvas);
            if (!isRecording) {
                mCoverEdgePointDrawable.setBounds(endPosition - DEFAULT_COVER_EDGE_POINT_HALF_WIDTH,
                        getMeasuredHeight() - (DEFAULT_RECORD_COVER_HEIGHT + DEFAULT_COVER_EDGE_POINT_HEIGHT) / 2,
                        endPosition + DEFAULT_COVER_EDGE_POINT_HALF_WIDTH,
                        getMeasuredHeight() - (DEFAULT_RECORD_COVER_HEIGHT - DEFAULT_COVER_EDGE_POINT_HEIGHT) / 2);
                mCoverEdgePointDrawable.draw(canvas);
            }
        }
    }

    /**
     * Draws the delete icon for whichever record is selected, including a pivot selected
     * automatically at the edge. The geometry matches isClickedToDeleteRecord.
     */
    private void drawRecordDeleteBtn(Canvas canvas) {
        if (null == mClickedRecord) {
            return;
        }
        // Trimmable records get the wide icon placed just above the strip, so it does not cover
        // the handles inside the strip.
        if (isTrimableType(mClickedRecord.getType())) {
            int recordDeletePoint = mPlayerProgressTimePositionConverter.getDrawingOffset(getRecordDeletePointTime(mClickedRecord));
            mTrimableRecordDeleteDrawable.setBounds(recordDeletePoint - DEFAULT_TRIMABLE_DELETE_ICON_WIDTH / 2,
                    getHeight() - DEFAULT_RECORD_COVER_HEIGHT - DEFAULT_TRIMABLE_DELETE_ICON_HEIGHT,
                    recordDeletePoint + DEFAULT_TRIMABLE_DELETE_ICON_WIDTH / 2,
                    getHeight() - DEFAULT_RECORD_COVER_HEIGHT);
            mTrimableRecordDeleteDrawable.draw(canvas);
            return;
        }
        // Other records get the smaller icon centred in the strip at the record's midpoint.
        int recordDeletePoint = mPlayerProgressTimePositionConverter.getDrawingOffset(getRecordDeletePointTime(mClickedRecord));
        int deleteTop = getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT / 2;
        mDeleteDrawable.setBounds(recordDeletePoint - DEFAULT_DELETE_WIDTH / 2, deleteTop - DEFAULT_DELETE_HEIGHT / 2, recordDeletePoint + DEFAULT_DELETE_WIDTH / 2, deleteTop + DEFAULT_DELETE_HEIGHT / 2);
        mDeleteDrawable.draw(canvas);
    }

    /**
     * Each highlight time is drawn as a small icon along the top of the record strip. The list
     * from the listener is iterated without a null check.
     */
    private void drawHighlight(Canvas canvas) {
        if (mFreeCaptureListener == null) {
            return;
        }
        List<Long> highlightList = mFreeCaptureListener.getHighlightList();
        for (Long highlightTime : highlightList) {
            int centerX = mPlayerProgressTimePositionConverter.getDrawingOffset(highlightTime);
            int left = centerX - DEFAULT_HIGHLIGHT_ICON_WIDTH / 2;
            int right = centerX + DEFAULT_HIGHLIGHT_ICON_WIDTH / 2;
            int top = getHeight() - DEFAULT_RECORD_COVER_HEIGHT;
            int bottom = top + DEFAULT_HIGHLIGHT_ICON_HEIGHT;
            // Icons wholly outside the view's width are not drawn.
            if (right > 0 && left < getWidth()) {
                mHighlightDrawable.setBounds(left, top, right, bottom);
                mHighlightDrawable.draw(canvas);
            }
        }
    }

    /**
     * Shades from the visible start to the trim start and from the trim end to the visible end. A
     * trim value of exactly 0 means no shade on that side.
     */
    private void drawTrim(Canvas canvas) {
        if (mOldTrimListener == null) {
            return;
        }
        long trimStart = 0;
        // The data provider gives source time, which is converted to bar time here. The old
        // listener already gives bar time.
        if (mDataProvider != null) {
            trimStart = toProgressTime(mDataProvider.getTrimStartSrc());
        } else {
            trimStart = mOldTrimListener.getStartTrimPosition();
        }
        // The start shade is drawn only when the trim start lies after the visible start;
        // otherwise nothing on screen is trimmed on that side.
        if (trimStart != 0 && trimStart > getDrawingStartTime()) {
            mTrimDrawable.setBounds(
                    mPlayerProgressTimePositionConverter.getDrawingOffset(getDrawingStartTime()),
                    0,
                    mPlayerProgressTimePositionConverter.getDrawingOffset(trimStart),
                    getMeasuredHeight());
            mTrimDrawable.draw(canvas);
        }
        long trimEnd = 0;
        if (mDataProvider != null) {
            trimEnd = toProgressTime(mDataProvider.getTrimEndSrc());
        } else {
            trimEnd = mOldTrimListener.getEndTrimPosition();
        }
        // The end shade is drawn only when the trim end falls before the visible end.
        if (trimEnd != 0 && trimEnd < getDrawingEndTime()) {
            mTrimDrawable.setBounds(
                    mPlayerProgressTimePositionConverter.getDrawingOffset(trimEnd),
                    0,
                    mPlayerProgressTimePositionConverter.getDrawingOffset(getDrawingEndTime()),
                    getMeasuredHeight());
            mTrimDrawable.draw(canvas);
        }

    }

    /**
     * The result depends on the current edit status through isEditState, so the same source time
     * can land at a different bar time in edit mode.
     */
    protected long toProgressTime(long srcTime) {
        return mTimerConverter.getProgressBarTimeBySrcTime(isEditState(), srcTime);
    }

    /**
     * 绘制Trim状态编辑区域
     */
    private void drawTrimEdit(Canvas canvas) {
        // The white bar sits just left of the centre line while the start is trimmed and just
        // right of it while the end is trimmed, marking which side is being cut.
        int edge = getEdge();
        if (mEditStatus == EditStatus.trimStart) {
            mTrimEditDrawable.setBounds(edge - TRIM_EDIT_WIDTH,
                    getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT,
                    edge,
                    getMeasuredHeight());
            mTrimEditDrawable.draw(canvas);
        } else if (mEditStatus == EditStatus.trimEnd) {
            mTrimEditDrawable.setBounds(edge,
                    getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT,
                    edge + TRIM_EDIT_WIDTH,
                    getMeasuredHeight());
            mTrimEditDrawable.draw(canvas);
        }
    }

    /**
     * During an active speed selection, the current section's band is drawn with min and max of
     * its ends, so a boundary dragged before its start still paints. Every visible section is then
     * drawn. The selected one shows a centred delete icon; the others show a speed label pill when
     * it fits.
     */
    private void drawSpeed(Canvas canvas) {
        if (mOldSpeedListener == null) {
            return;
        }
        // Both the editSpeed status and speed editing mode are needed for the live band.
        if (mEditStatus == EditStatus.editSpeed && mIsSpeedEditing) {
            SpeedSection speedSection;
            if (mDataProvider != null) {
                speedSection = mDataProvider.getCurrentSpeedSection();
            } else {
                speedSection = mOldSpeedListener.getCurrentSpeedSection();
            }
            int startPosition = mPlayerProgressTimePositionConverter.getDrawingOffset(speedSection.getStartTime());
            int endPosition = mPlayerProgressTimePositionConverter.getDrawingOffset(speedSection.getEndTime());

            initSpeedDrawable(speedSection.getSpeed());
            mSpeedBackgroundDrawable.setBounds(
                    Math.min(startPosition, endPosition),
                    getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT - DEFAULT_SPEED_ITEM_HEIGHT,
                    Math.max(startPosition, endPosition),
                    getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT);
            mSpeedBackgroundDrawable.draw(canvas);
        }
        List<SpeedSection> sectionList;
        if (mDataProvider != null) {
            sectionList = mDataProvider.getSpeedSectionList();
        } else {
            sectionList = mOldSpeedListener.getSpeedSectionList();
        }
        // The section list is used without a null check. An empty list stops drawing after the
        // live band.
        if (sectionList.isEmpty()) {
            return;
        }
        for (SpeedSection speedSection : sectionList) {
            if (speedSection.getEndTime() < getDrawingStartTime()) {
                continue;
            }
            if (speedSection.getStartTime() > getDrawingEndTime()) {
                continue;
            }
            int startPosition = mPlayerProgressTimePositionConverter.getDrawingOffset(speedSection.getStartTime());
            int endPosition = mPlayerProgressTimePositionConverter.getDrawingOffset(speedSection.getEndTime());

            initSpeedDrawable(speedSection.getSpeed());
            mSpeedBackgroundDrawable.setBounds(
                    startPosition,
                    getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT - DEFAULT_SPEED_ITEM_HEIGHT,
                    endPosition,
                    getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT);
            mSpeedBackgroundDrawable.draw(canvas);

            // Positions are clamped to the view width so the icon or label sits in the visible
            // part of a partly off-screen section.
            if (speedSection.equals(mClickedSpeedSection)) {
                if (startPosition < 0) {
                    startPosition = 0;
                }
                if (endPosition > getMeasuredWidth()) {
                    endPosition = getMeasuredWidth();
                }
                // Centres the square icon horizontally in the clamped span and vertically in the
                // speed band.
                int deleteLeft = (startPosition + endPosition - DEFAULT_SPEED_DELETE_WIDTH) / 2;
                int deleteTop = getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT
                        - DEFAULT_SPEED_ITEM_HEIGHT
                        + (DEFAULT_SPEED_ITEM_HEIGHT - DEFAULT_SPEED_DELETE_WIDTH) / 2;
                mSpeedSectionDeleteDrawable.setBounds(deleteLeft, deleteTop, deleteLeft + DEFAULT_SPEED_DELETE_WIDTH, deleteTop + DEFAULT_SPEED_DELETE_WIDTH);
                mSpeedSectionDeleteDrawable.draw(canvas);
            } else {
                float speedTextWidth = mSpeedPaint.measureText(speedSection.getSpeedText());
                if (startPosition < 0) {
                    startPosition = 0;
                }
                if (endPosition > getMeasuredWidth()) {
                    endPosition = getMeasuredWidth();
                }

                // The label is skipped when the visible span cannot hold the text plus both
                // paddings. For example, 30 px of text plus 16 px and 12 px of padding on each
                // side needs 86 px, so an 80 px span shows no label.
                if (endPosition - startPosition < speedTextWidth + 2 * DEFAULT_SPEED_TEXT_HORIZON_PADDING + 2 * DEFAULT_SPEED_ITEM_PADDING_LEFT) {
                    continue;
                }
                int speedItemBGLeft = startPosition + DEFAULT_SPEED_ITEM_PADDING_LEFT;
                int speedItemBGTop = getMeasuredHeight() - DEFAULT_RECORD_COVER_HEIGHT - DEFAULT_SPEED_ITEM_HEIGHT + (DEFAULT_SPEED_ITEM_HEIGHT - DEFAULT_SPEED_TEXT_BG_HEIGHT) / 2;
                mSpeedItemBGDrawable.setBounds(
                        speedItemBGLeft,
                        speedItemBGTop,
                        speedItemBGLeft + (int) speedTextWidth + DEFAULT_SPEED_TEXT_HORIZON_PADDING * 2,
                        speedItemBGTop + DEFAULT_SPEED_TEXT_BG_HEIGHT);
                mSpeedItemBGDrawable.draw(canvas);
                int speedTextLeft = speedItemBGLeft + DEFAULT_SPEED_TEXT_HORIZON_PADDING;
                // drawText takes a baseline y, so the bottom of a text box centred in the pill is
                // used as the baseline.
                int speedTextBottom = speedItemBGTop
                        + (DEFAULT_SPEED_TEXT_BG_HEIGHT - DEFAULT_SPEED_TEXT_HEIGHT) / 2 + DEFAULT_SPEED_TEXT_HEIGHT;
                canvas.drawText("" + speedSection.getSpeedText(), speedTextLeft, speedTextBottom, mSpeedPaint);
            }
        }
    }

    /**
     * The paint, pill and delete icon are created on first use. The band drawable and text colour
     * are chosen per call: speeds of 1 or more use the high style, lower speeds the low style.
     */
    private void initSpeedDrawable(float speed) {
        if (mSpeedPaint == null) {
            mSpeedPaint = new Paint();
            mSpeedPaint.setTextSize(FrameworksSystemUtils.sp2px(10));
            mSpeedItemBGDrawable = getResources().getDrawable(R.drawable.player_progress_speed_bg);
            mSpeedSectionDeleteDrawable = getResources().getDrawable(R.drawable.ic_player_delete_speed);
        }
        if (speed >= 1) {
            mSpeedBackgroundDrawable = getResources().getDrawable(R.drawable.bg_player_progress_speed_high);
            mSpeedPaint.setColor(getResources().getColor(R.color.color_FFF85032));
        } else {
            mSpeedBackgroundDrawable = getResources().getDrawable(R.drawable.bg_player_progress_speed_low);
            mSpeedPaint.setColor(getResources().getColor(R.color.color_FF4795E9));
        }
    }

    /**
     * Moves the held handle of the selected record. It converts the handle time to an absolute
     * position, subtracts distanceX, and converts back to time. The request keeps at least
     * mMinRecordTrimSpace between the ends. The range the listener returns becomes the new trimmed
     * range.
     */
    private void onTrimRecordScroll(float distanceX, MotionEvent endEvent) {
        if (mFreeCaptureListener == null || mClickedRecord == null) {
            return;
        }
        if (mEditStatus != EditStatus.trimRecord) {
            return;
        }
        long[] trimRecordSection;
        if (mIsTrimRecordStart) {
            float currentPosition = mPlayerProgressTimePositionConverter.convertTimeToPosition(mRecordTrimStart);
            float startPosition = mPlayerProgressTimePositionConverter.getDrawingOffset(mRecordTrimStart);

            // Moves are ignored while the finger is left of the start edge's pixel.
            if (endEvent.getX() < startPosition) {
                return;
            }

            long trimTimePosition = mPlayerProgressTimePositionConverter.convertPositionToTime(currentPosition - distanceX);
            // Keeps the minimum span. With an end of 5000, a minimum of 1000 and a requested start
            // of 4500, 5000 - 4500 = 500 ≤ 1000, so the start sent is 4000.
            if (mRecordTrimEnd - trimTimePosition <= mMinRecordTrimSpace) {
                trimRecordSection = mFreeCaptureListener.onTrimRecord(
                        mClickedRecord.getId(),
                        new long[]{mRecordTrimEnd - mMinRecordTrimSpace, mRecordTrimEnd},
                        true);
            } else {
                trimRecordSection = mFreeCaptureListener.onTrimRecord(
                        mClickedRecord.getId(),
                        new long[]{trimTimePosition, mRecordTrimEnd},
                        true);
            }
            // The listener's returned range is stored, so it can limit or adjust the request. The
            // next scroll builds on the stored values.
            mRecordTrimStart = trimRecordSection[0];
            mRecordTrimEnd = trimRecordSection[1];
        }
        if (mIsTrimRecordEnd) {
            float currentPosition = mPlayerProgressTimePositionConverter.convertTimeToPosition(mRecordTrimEnd);
            float endPosition = mPlayerProgressTimePositionConverter.getDrawingOffset(mRecordTrimEnd);

            // Moves are ignored while the finger is right of the end edge's pixel.
            if (endEvent.getX() > endPosition) {
                return;
            }

            long trimTimePosition = mPlayerProgressTimePositionConverter.convertPositionToTime(currentPosition - distanceX);
            // With a start of 2000, a minimum of 1000 and a requested end of 2500, the difference
            // of 500 is too small, so the end sent is 3000.
            if (trimTimePosition - mRecordTrimStart <= mMinRecordTrimSpace) {
                trimRecordSection = mFreeCaptureListener.onTrimRecord(
                        mClickedRecord.getId(),
                        new long[]{mRecordTrimStart, mRecordTrimStart + mMinRecordTrimSpace},
                        true);
            } else {
                trimRecordSection = mFreeCaptureListener.onTrimRecord(
                        mClickedRecord.getId(),
                        new long[]{mRecordTrimStart, trimTimePosition},
                        true);
            }
            mRecordTrimStart = trimRecordSection[0];
            mRecordTrimEnd = trimRecordSection[1];
        }
        invalidate();
    }

    /**
     * 超出部分不处理
     */
    public float filterDistance(float distance) {
        // Trim bounds are turned into absolute positions, on the same scale as the current
        // position and the scroll distance.
        float leftTrimPosition = 0, rightTrimPosition = 0;
        if (mDataProvider != null) {
            leftTrimPosition = mPlayerProgressTimePositionConverter.convertTimeToPosition(toProgressTime(mDataProvider.getTrimStartSrc()));
            rightTrimPosition = mPlayerProgressTimePositionConverter.convertTimeToPosition(toProgressTime(mDataProvider.getTrimEndSrc()));
        } else {
            leftTrimPosition = mPlayerProgressTimePositionConverter.convertTimeToPosition(mOldTrimListener.getStartTrimPosition());
            rightTrimPosition = mPlayerProgressTimePositionConverter.convertTimeToPosition(mOldTrimListener.getEndTrimPosition());
        }
        // scrollPosition is where the centre line would land if the distance were applied
        // unchanged.
        float currentPosition = mPlayerProgressTimePositionConverter.getCurrentPosition();
        float scrollPosition = currentPosition + distance;

        // In trimEnd, scrolling changes the kept length by +distance. If the result falls below
        // the minimum, the distance is cut to plus or minus (length - minimum). With a length of
        // 300, a minimum of 100 and a distance of -250, the result is 50, so the distance becomes
        // -200.
        if (mEditStatus == EditStatus.trimEnd) {
            float validSectionLength = rightTrimPosition - leftTrimPosition;
            if (validSectionLength + distance < mPlayerProgressTimePositionConverter.convertTimeToPosition(mMinTrimSpace)) {
                validSectionLength = validSectionLength - mPlayerProgressTimePositionConverter.convertTimeToPosition(mMinTrimSpace);
                distance = distance < 0 ? -validSectionLength : (distance == 0 ? 0 : validSectionLength);
            }
        } else if (mEditStatus == EditStatus.trimStart) {
            float validSectionLength = rightTrimPosition - leftTrimPosition;
            // In trimStart, the length changes by -distance. With a length of 300, a minimum of
            // 100 and a distance of 250, the result is 50, so the distance becomes 200.
            if (validSectionLength - distance < mPlayerProgressTimePositionConverter.convertTimeToPosition(mMinTrimSpace)) {
                validSectionLength = validSectionLength - mPlayerProgressTimePositionConverter.convertTimeToPosition(mMinTrimSpace);
                distance = distance < 0 ? -validSectionLength : (distance == 0 ? 0 : validSectionLength);
            }
        } else if (mEditStatus == EditStatus.editSpeed) {
            // In editSpeed, the centre is held inside the section limits. With limits at 100 and
            // 500, a current position of 450 and a distance of 80, 530 exceeds 500, so the
            // distance becomes 50.
            leftTrimPosition = mPlayerProgressTimePositionConverter.convertTimeToPosition(mCurrentSpeedSectionLimitStartTime);
            rightTrimPosition = mPlayerProgressTimePositionConverter.convertTimeToPosition(mCurrentSpeedSectionLimitEndTime);
            if (leftTrimPosition > scrollPosition) {
                distance = leftTrimPosition - currentPosition;
            } else if (rightTrimPosition < scrollPosition) {
                distance = rightTrimPosition - currentPosition;
            }
        } else {
            // Otherwise the centre is kept within the current trim range, so normal scrolling
            // stops at the trimmed edges.
            if (scrollPosition < leftTrimPosition) {
                distance = leftTrimPosition - currentPosition;
            } else if (scrollPosition > rightTrimPosition) {
                distance = rightTrimPosition - currentPosition;
            }
        }
        sLogger.d("after filter distance = " + distance);
        return distance;
    }

    /**
     * A record can show handles only if it is a view finder or smart track and its length, after
     * converting both ends with getProgressBarTimeBySrcTime, is greater than the minimum record
     * span.
     */
    private boolean isCanTrim(Record record) {
        if (!isTrimableType(record.getType())) {
            return false;
        }
        long timeDistance = mTimerConverter.getProgressBarTimeBySrcTime(isEditState(), record.getEndTime())
                - mTimerConverter.getProgressBarTimeBySrcTime(isEditState(), record.getStartTime());
        return timeDistance > mMinRecordTrimSpace;
    }

    /**
     * Only these two types can be trimmed. Pivots and others get the small delete icon and no
     * handles.
     */
    private boolean isTrimableType(Record.Type type) {
        return (type == Record.Type.VIEWFINDER || type == Record.Type.SMARTTRACK);
    }


    /**
     * 设置进度条与视频时间转换器
     */
    public void setPlayerProgressTimePositionConverter(IPlayerProgressTimePositionCallback callback) {
        mPlayerProgressTimePositionConverter = callback;
    }

    /**
     * Many paths call the timer converter without a null check (trimStart, getCurrentSrcTime,
     * isCanTrim, toProgressTime), so it should be set before those run.
     */
    public void setTimerConverter(ITimerConverter timerConverter) {
        mTimerConverter = timerConverter;
    }

    @Override
    public void setTrimSectionListener(AbsTrimUI.TrimSectionListener listener) {
        mTrimSectionChangedListener = listener;
    }

    /**
     * The limits are converted before the status becomes editSpeed, so isEditState reflects the
     * previous mode here. Taps are then turned off until stopSelectSpeed.
     */
    @Override
    public void startSelectSpeed(long startSrcTime, long endSrcTime) {
        startEditSpeed(mTimerConverter.getProgressBarTimeBySrcTime(isEditState(), startSrcTime),
                mTimerConverter.getProgressBarTimeBySrcTime(isEditState(), endSrcTime));
        setDeleteEnable(false);
    }

    /**
     * Leaving speed selection returns the status to none and turns tap handling back on.
     */
    @Override
    public void stopSelectSpeed() {
        stopEditSpeed();
        setDeleteEnable(true);
    }

    @Override
    public void setSpeedSectionListener(AbsSpeedEditorUI.ISpeedSectionChangeListener listener) {
        mSpeedSectionListener = listener;
    }

    /**
     * Supplies the records, pivots and highlights to draw, and receives enter, exit, trim and
     * delete events for them.
     */
    public void setFreeCaptureListener(PlayerProgress.IFreeCaptureListener listener) {
        mFreeCaptureListener = listener;
    }

    @Deprecated
    public void setOldTrimListener(ITrimOperationListener listener) {
        mOldTrimListener = listener;
    }

    /**
     * When set, trim bounds and speed sections are read from here in preference to the deprecated
     * listeners. The listeners must still be set for drawTrim and drawSpeed to run.
     */
    public void setEditDataProvider(PlayerProgress.IEditDataProvider provider) {
        mDataProvider = provider;
    }

    @Deprecated
    public void setOldSpeedListener(ISpeedOperationListener listener) {
        mOldSpeedListener = listener;
    }

    /**
     * Position values in this interface are progress-bar times. drawTrim treats a returned value
     * of 0 as no trim on that side.
     */
    @Deprecated
    public interface ITrimOperationListener {

        /**
         * Called after each trim position change while scrolling in trimStart or trimEnd.
         */
        @Deprecated
        void onTrimming();

        /**
         * 时间戳为进度条时间，包含不可见部分
         */
        @Deprecated
        void onTrimStartPositionChange(long position);

        /**
         * 时间戳为进度条时间，包含不可见部分
         */
        @Deprecated
        void onTrimEndPositionChange(long position);

        /**
         * Read on every draw and by filterDistance when no data provider is set.
         */
        @Deprecated
        long getStartTrimPosition();

        @Deprecated
        long getEndTrimPosition();

    }

    /**
     * Used when no data provider is set for the section lists. Its presence is always needed for
     * speed drawing and tap handling.
     */
    @Deprecated
    public interface ISpeedOperationListener {

        /**
         * 时间戳为进度条时间，包含不可见部分
         */
        @Deprecated
        void onSpeedPositionChange(long position);

        @Deprecated
        List<SpeedSection> getSpeedSectionList();

        /**
         * Read by drawSpeed only while both editSpeed and speed editing mode are active. The
         * result is used without a null check.
         */
        @Deprecated
        SpeedSection getCurrentSpeedSection();

        /**
         * Called when the delete icon of the selected section is tapped, before the new listener's
         * onSpeedSectionDeleted.
         */
        @Deprecated
        void onSpeedSectionDeleteBtnClicked(SpeedSection section);

    }

}
