/*
 * Chooses which play state governs a time and asks that state for the view. The list is expected
 * in first-point time order with at least one point per state, and each method holds the helper's
 * lock so the list cannot be swapped mid-query.
 */
package com.melsatra.insta360.frameworks.ui.player.params.playstate;

import java.util.ArrayList;
import java.util.List;

public class TransformPointHelper {

    private List<PlayState> mStateList = new ArrayList<>();

    public synchronized void setStateList(List<PlayState> playStates) {
        clear();
        mStateList.addAll(playStates);
    }

    public synchronized void clear() {
        mStateList.clear();
    }

    public synchronized StatePoint getTransformPoint(long time, boolean includeTransitionState) {
        int findIndex = -1;

        // Stops at the first state starting after time; among earlier states covering time the
        // last wins, and transition states count only when includeTransitionState is true.
        for (int i = 0; i < mStateList.size(); i++) {
            if (time >= mStateList.get(i).getPointList().get(0).getTime()) {
                if (time <= mStateList.get(i).getPointList().get(mStateList.get(i).getPointList().size() - 1).getTime()
                        && (includeTransitionState || !(mStateList.get(i) instanceof TransitionState))) {
                    findIndex = i;
                }
            } else {
                break;
            }
        }

        if (findIndex < 0) {
            return null;
        }

        return mStateList.get(findIndex).getTransformPoint(time);
    }

    public synchronized StatePoint findLastAffectedStatePointInPlayStateList(long targetReadTimeMs, boolean includeTransitionState) {
        long time = findLastAffectedTimeInPlayStateList(targetReadTimeMs, includeTransitionState);
        if (time < 0) {
            return null;
        }
        return getTransformPoint(time, includeTransitionState);
    }

    /**
     * Clamps the target to the end of the chosen state: if it ends at 5000, a target of 7000 gives
     * 5000 and 4000 stays 4000; -1 means no state has started.
     */
    public synchronized long findLastAffectedTimeInPlayStateList(long targetReadTimeMs, boolean includeTransitionState) {
        if (mStateList == null || mStateList.size() <= 0) {
            return -1;
        }

        int index = findLastAffectedPlayStateIndexInList(targetReadTimeMs, includeTransitionState);
        if (index < 0) {
            return -1;
        }

        PlayState playState = mStateList.get(index);
        return Math.min(targetReadTimeMs, playState.getPointList().get(playState.getPointList().size() - 1).getTime());
    }

    public synchronized int findLastAffectedPlayStateIndexInList(long targetReadTimeMs, boolean includeTransitionState) {
        if (mStateList == null || mStateList.size() <= 0) {
            return -1;
        }

        int index = -1;
        for (int playStateIdx = 0; playStateIdx < mStateList.size(); playStateIdx++) {
            PlayState playState = mStateList.get(playStateIdx);
            // Unlike getTransformPoint, reaching an excluded transition state ends the scan, so
            // states after it are never chosen.
            if ((targetReadTimeMs >= playState.getPointList().get(0).getTime())) {
                if (!includeTransitionState && (playState instanceof TransitionState)) {
                    break;
                }
                index = playStateIdx;
            } else {
                break;
            }
        }
        return index;
    }
}
