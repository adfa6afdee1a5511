/*
 * Decides a work's stabilization type and reports it through IStabTypeListener. run() loads the
 * WorkStatus and, unless forced, skips works already marked as judged. Otherwise it dispatches by
 * camera type and then marks and saves the status, but only on non-forced runs. AKIKO 360 works
 * with offsets ask a BMG stabilizer for a look-up rate. GO works switch to free footage when they
 * run long enough.
 */
package com.melsatra.insta360.editor.single.optimize;

import com.melsatra.arvbmg.render.gyro.BMGSequenceStabilizer;
import com.melsatra.graphicpath.render.util.Stabilizer;
import com.melsatra.insta360.editor.abseditor.EditableWork;
import com.melsatra.insta360.editor.single.model.WorkStatusController;
import com.melsatra.insta360.editor.single.model.data.WorkStatus;
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils;
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData;
import com.melsatra.insta360.frameworks.camera.CameraType;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.listener.IOptimizationRunnable;

public class StabTypeDetectRunnable implements IOptimizationRunnable {

    private static final Logger sLogger = Logger.getLogger(StabTypeDetectRunnable.class);

    private IWork mWork;

    private IStabTypeListener mStabTypeListener;

    /**
     * When true, detection runs even if the work is already judged, and the judged flag is left
     * untouched.
     */
    private boolean mForceDetect;

    public StabTypeDetectRunnable(IWork work, IStabTypeListener stabTypeListener, boolean forceDetect) {
        mWork = work;
        mStabTypeListener = stabTypeListener;
        mForceDetect = forceDetect;
    }

    @Override
    public int run() {
        // The status is queried fresh on each run, so the judged flag reflects the last saved
        // state.
        WorkStatus workStatus = WorkStatusController.getInstance().queryWorkStatus(mWork);
        sLogger.fd("run judged = " + workStatus.getHasJudgeStabType() + ",mForceDetect = " + mForceDetect +
                ",work=" + mWork.getName());
        // 检测标志位，判断是否检测过，不强制的时候，检测过就不检测
        if (mForceDetect || !workStatus.getHasJudgeStabType()) {
            // 确定档位
            if (CameraType.AKIKO.type.equals(mWork.getCameraType())) {
                runOneR();
            } else if (CameraType.GO.type.equals(mWork.getCameraType())) {
                runGo();
            }
            // Forced runs never set the flag, so a later normal run can still detect; the flag is
            // set even when the camera type matched neither branch or detection returned early.
            if (!mForceDetect) {
                workStatus.setHasJudgeStabType(true);
                WorkStatusController.getInstance().saveWorkStatus(mWork, workStatus);
            }
        } else {
            sLogger.fd("stab type already judged~ , work = " + mWork.getName());
        }

        // Returns 0 whether or not detection ran.
        return 0;
    }

    private void runOneR() {
        // Detection needs offset data, a VR360 file and no bullet time; if any condition fails,
        // the stab type stays as it was.
        if (!mWork.hasOffset() || mWork.getFileType() != FileType.VR360 || mWork.isBulletTime()) {
            return;
        }
        // The stabilizer comes from the listener; with none available there is nothing to
        // evaluate.
        Stabilizer stabilizer = mStabTypeListener.getStabilizer();
        if (stabilizer == null) {
            return;
        }
        if (stabilizer instanceof BMGSequenceStabilizer) {
            // 只有bmg的模型才进行评估
            BMGSequenceStabilizer bmgStabilizer = (BMGSequenceStabilizer) stabilizer;
            bmgStabilizer.updateStabType(-1);
            // The limit is 30 degrees, about 0.5236 radians, with (0, 0, 1) passed as the
            // remaining arguments.
            double rateLookUp = bmgStabilizer.checkLookUpRate(Math.toRadians(LOOP_UP_DEGREE_LIMIT), 0.0f, 0.0f, 1.0f);

            sLogger.d("look up rate is: " + rateLookUp + ", stab type is determined to "
                    + (rateLookUp >= RATE_LIMIT ? "INS_STAB_FULL_DIRECTIONAL" : "INS_STAB_STILL"));
            // 2: full directional, 0: still
            int stabType = rateLookUp >= RATE_LIMIT ? 2 : 0;
            // The threshold is inclusive: a rate of 0.8 or 0.85 gives 2, while 0.79 gives 0; the
            // listener is told before the work is edited.
            mStabTypeListener.onStabTypeDetected(stabType);
            // Non-editable works are only reported to the listener here; their stored stab type
            // does not change.
            if (mWork instanceof EditableWork) {
                ((EditableWork)mWork).edit().setStabType(stabType);
            }
        } else {
            sLogger.d("stabilizer is not BMGSequenceStabilizer, detect fail!");
        }
    }

    private void runGo() {
        // 61000 ms is 61 s: a 61000 ms clip becomes free footage, while a 60999 ms clip keeps its
        // current type.
        if (mWork.getDurationInMs() >= 61000L) {
            sLogger.fd("duration >= " + 61000L
                    + ", setStabType INS_STAB_FREE_FOOTAGE!");
            // 4: free footage
            mStabTypeListener.onStabTypeDetected(4);
            if (mWork instanceof EditableWork) {
                ((EditableWork)mWork).edit().setStabType(4);
            } else {
                // Non-editable works store the type in two places, the resumed player record and
                // the work itself; the work is saved before the record is written back.
                PlayerSaveData playerSaveData = RecordUtils.resumeRecord(mWork);
                playerSaveData.setRecordStabType(4);
                mWork.setStabType(4);
                mWork.save();
                RecordUtils.saveRecord(mWork, playerSaveData);
            }
        } else {
            sLogger.fd("duration < " + 61000L
                    + ", do not change stab type!");

        }
    }

    public interface IStabTypeListener {
        Stabilizer getStabilizer();

        void onStabTypeDetected(int stabType);
    }

    /**
     * Minimum look-up rate, compared with >=, for choosing full directional.
     */
    private static final double RATE_LIMIT = 0.8;

    /**
     * Given in degrees and converted to radians before being passed to checkLookUpRate.
     */
    private static final int LOOP_UP_DEGREE_LIMIT = 30;

}
