/*
 * Converts between progress-bar time, source time and media time; each conversion also takes a
 * fromOrigin flag.
 */
package com.melsatra.insta360.frameworks.ui.view.progressbar;

public interface ITimerConverter {

    long getProgressBarTimeBySrcTime(boolean fromOrigin, long srcTime);

    long getSrcTimeByProgressBarTime(boolean fromOrigin, long progressTime);

    long getMediaTimeByProgressBarTime(boolean fromOrigin, long progressTime);
}
