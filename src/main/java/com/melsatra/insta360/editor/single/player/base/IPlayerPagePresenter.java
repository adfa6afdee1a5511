/*
 * Defines the presenter behind a single-work player page. The presenter holds the work being
 * played and starts playing a given work. It also supplies the listeners that the player view and
 * the progress bar report to. It owns the editing state for trim, speed sections, motion blur and
 * background music. Trim, speed sections and background music each follow the same pattern: an
 * edited flag plus a save call and an abandon call, so callers can check for changes before they
 * commit or discard them. Deleting a work first goes through a confirm dialog built from a tip
 * text.
 */
package com.melsatra.insta360.editor.single.player.base;

import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress;

public interface IPlayerPagePresenter extends IBasePresenter {
    IWork getWork();

    void playSource(IWork work);

    IBasePlayerViewListener getBasePlayerViewListener();

    IVideoPlayerViewListener getVideoPlayerViewListener();

    IVideoParams getVideoParams();

    void onPlayPauseClicked();

    void onShare();

    void onTrimStartClicked();

    void onTrimEndClicked();

    void onDeleteClicked(boolean fromLocal, boolean autoDownload);

    PlayerProgress.IListener getPlayerProgressBarListener();

    SpeedSection getCurrentSpeedSection();

    boolean containsAccelerateSpeed();

    long getTrimStartInSrc();

    long getTrimEndInSrc();

    float getCurrentSpeed();

    /**
     * startSpeedSection and stopSpeedSection bracket one speed section at the given speed, and
     * stopSpeedSection takes a flag that forces the section to be committed.
     */
    void startSpeedSection(float speed);

    void stopSpeedSection(boolean forceCommit);

    void resetProgressBar();


    boolean isTrimEdited();

    boolean isSpeedSectionEdited();

    boolean isMotionBlur();

    void setMotionBlur(boolean isMotionBlur);

    void saveTrim();

    void abandonTrim();

    void saveSpeedSection();

    void abandonSpeedSection();

    String getBgmUrl();

    void setBgmUrl(String bgmUrl);

    long getBgmOffset();

    void setBgmOffset(long bgmOffset);

    long getBgmDuration();

    void setBgmDuration(long bgmDuration);

    float getBgmWeight();

    void setBgmWeight(float bgmWeight);

    boolean isBgmEdited();

    void saveBgm();

    void abandonBgm();

    void setViewMode(ViewMode viewMode);

    ConfirmDialog getDeleteWorkDialog(String deleteTip);

    void deleteWork(boolean deleteSource, boolean cancelPublish);

    void saveSettingsToFile();

    @Override
    void destroy();
}
