package com.melsatra.insta360.frameworks.ui.player.utils;

import com.melsatra.insta360.frameworks.ui.player.params.Record;

/**
 * Play state helpers: the converter that maps a record made under one screen ratio to another.
 */
public class PlayStateUtils {

    private PlayStateUtils() {
    }

    public interface IRecordConverter {
        /** The record as it reads under screenRatio; constraintWidthPercentage is the view width share. */
        Record convert(Record sourceRecord, int[] screenRatio, float constraintWidthPercentage);
    }
}
