/*
 * Defines the view side of the player page. The presenter drives playback, loading indicators,
 * trim and speed editing, background music editing, the progress bar and teardown through it. The
 * presenter also reads back the view's current render settings, such as the camera transform,
 * center position, style filter, beauty level and anti-shake mode. T is the presenter type handed
 * to IBaseView; IBulletTimeContract binds it to its own IPresenter. Positions, durations and seeks
 * are asked in one of two time bases chosen by TimeStampType, and convert methods move values
 * between those bases.
 */
package com.melsatra.insta360.editor.single.player.base;

import android.content.Context;
import android.content.DialogInterface;

import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.frameworks.IBaseView;
import com.melsatra.insta360.frameworks.model.antishake.AntiShakeMode;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;

import java.util.List;

public interface IPlayerPageView<T> extends IBaseView<T> {

    Context getContext();
    IVideoParams getVideoParams();

    Transform getCameraTransform();

    double[] getCenterPositionValues();

    StyleFilter getStyleFilter();

    AntiShakeMode getAntiShakeMode();

    int getBeautyFilterLevel();

    boolean isBeautyFilterLevelChanged();

    boolean isStyleFilterChanged();

    void setViewMode(ViewMode mode);

    void play();

    void replay();

    void resume();

    void pause();

    void updatePlayPauseBtn();

    boolean isPlaying();

    boolean isLogoEnabled();

    boolean isPlayerLoading();

    void showLoading();

    void showLoading(boolean cancelable, DialogInterface.OnCancelListener cancelListener);

    void hideLoading();

    void updateLoadingText(String message);

    boolean isEditingTrim();

    boolean isEditingSpeed();

    void setTrimEnabled(boolean isTrimEnabled);

    void beginTrim(long trimEndInSrc);

    void endTrim(long trimEndInSrc);

    void editTrimStart(long seekToSrcTime);

    void editTrimEnd(long seekToSrcTime);

    void setPlayerOffset(String offset);

    void setTrimDurationText(String durationText);

    void startEditSpeed(long trimStartInSrc, long trimEndInSrc);

    void editSpeedSectionList(List<SpeedSection> speedSectionList);

    void editBgm(String bgmUrl, long bgmDuration, long bgmOffset, double bgmWeight);

    void setSpeedEditSureEnabled(boolean isSureEnabled);

    void setTrimStartSelected();

    void setTrimEndSelected();

    void dismissPlayerSettingPopupWindow();

    void updateSpeedInfo();

    void onDeleteSpeedInfo();

    void showToast(InstaToast instaToast);

    /**
     * MEDIA and SRC name the two time bases. Position, duration and seek calls each take one of
     * them, so a value from one base needs convertSrcTimeToMediaTime or convertMediaTimeToSrcTime
     * before it is used with the other.
     */
    enum TimeStampType {
        MEDIA,
        SRC
    }

    long getVideoCurrentPosition(TimeStampType timeStampType);

    long getVideoTotalDuration(TimeStampType timeStampType);

    long convertSrcTimeToMediaTime(long srcTime);

    long convertMediaTimeToSrcTime(long mediaTime);

    void initPlayerProgressBar(long timeStamp);

    void destroyPlayerProgressBar();

    long getProgressBarTime();

    void seekTo(TimeStampType timeStampType, long playTime);

    void updateProgress(long srcTimeValue);

    void updateProgressCoverView();

    void updateProgressThumbnail(boolean isSrcTime, boolean alwaysThumbnailMode);

    void destroyPlayerResources(boolean stop2Release);

    void finish();
}
