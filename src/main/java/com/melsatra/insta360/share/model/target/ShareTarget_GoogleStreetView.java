/*
 * Describes the Google Street View share target. It shares 360 video and photo through the
 * third-party platform API, opens the app for simple single shares, and answers a success with an
 * open-app dialog. checkSupportShare checks one work at a time and reports a numeric status to the
 * listener, with 0 on the branch that accepts the work. checkGpsComplete runs the GPS helpers as
 * one pipeline: it drops fixes that repeat the previous fix's UTC time, compares the track's span
 * with the work's duration, pads a short gap with copies of the last fix, and stores the list in
 * the ShareManager singleton.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ShareManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareTarget_GoogleStreetView extends ShareTarget {

    private static Logger sLogger = Logger.getLogger(ShareTarget_GoogleStreetView.class);

    @Override
    public boolean isShareAsLinkWithCallback() {
        return false;
    }

    @Override
    public boolean isSupportDesc(ShareWay way) {
        return false;
    }

    @Override
    public String getId() {
        return "google_street_view";
    }

    @Override
    public ShareWay getLinkShareWay() {
        return null;
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.google_street_view);
    }

    @Override
    public String getPackageName() {
        return "com.google.android.street";
    }

    @Override
    public IShareApi.ShareLinkIcon getShareLinkIcon() {
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.share_ic_googlestreet;
    }

    @Override
    public ShareWay getVr360VideoShareWay() {
        return ShareWay.ThirdPlatformApiResource;
    }

    @Override
    public ShareWay getVr360PhotoShareWay() {
        return ShareWay.ThirdPlatformApiResource;
    }

    @Override
    public ShareWay getVr180VideoShareWay() {
        return null;
    }

    @Override
    public ShareWay getVr180MirrorPhotoShareWay() {
        return null;
    }

    @Override
    public ShareWay getPlanarVideoShareWay() {
        return null;
    }

    @Override
    public ShareWay getPlanarPhotoShareWay() {
        return null;
    }

    @Override
    public ShareWay getSimpleSingleShareWay() {
        return ShareWay.OpenApp;
    }

    @Override
    public ShareSuccessResult getShareSuccessResult(ShareWay way) {
        return ShareSuccessResult.ShareOpenAppDialog;
    }

    @Override
    public boolean isNeedGPSList() {
        return true;
    }

    @Override
    public boolean isNeedVideoSpecialHandle() {
        return true;
    }

    /**
     * Unless exactly one work is passed, this does nothing and does not notify the listener. The
     * first-share check runs before any media check, so -12032 takes priority over every other
     * status.
     */
    @Override
    public void checkSupportShare(FrameworksActivity activity, List<IWork> videoParams, final ICheckSupportShareListener listener) {
        if (videoParams == null || videoParams.size() != 1) {
            return;
        }
        final IWork mediaData = videoParams.get(0);

        if (isFirstShare()) {
            if (listener != null) {
                listener.onCheckFinish(-12032);
            }
            return;
        }

        // A video that is not larger than 3008x1504 in both dimensions (see isMoreThan3K) gets
        // -12026.
        if (mediaData.isVideo()) {
            if (isMoreThan3K(mediaData)) {
                activity.showLoading();
                return;
            } else {
                if (listener != null) {
                    listener.onCheckFinish(-12026);
                }
            }
        } else {
            // A photo is checked for a GPS position first (-12030) and then for resolution
            // (-12031); only a photo that passes both gets 0.
            if (mediaData.getGps() == null) {
                if (listener != null) {
                    listener.onCheckFinish(-12030);
                }
            } else if (!is4K(mediaData)) {
                if (listener != null) {
                    listener.onCheckFinish(-12031);
                }
            } else {
                if (listener != null) {
                    listener.onCheckFinish(0);
                }
            }
        }
    }

    private boolean is4K(IWork mediaData) {
        return mediaData.getWidth() >= 3840 && mediaData.getWidth() >= 2160;
    }

    /**
     * Both branches store the de-duplicated track in ShareManager. An incomplete track is stored
     * as cleaned and reported with -12028; otherwise the padded copy is stored and 0 is reported.
     * An empty list counts as complete, so it reaches getAutoCompleteGPSData, which returns null,
     * and that null is what gets stored.
     */
    private void checkGpsComplete(List<IShareDependency.GPSData> gpsDataList, IWork mediaData, ICheckSupportShareListener listener) {
        gpsDataList = removeRepeatedGPSData(gpsDataList);
        if (isGPSDataInComplete(mediaData, gpsDataList)) {
            sLogger.d("GPS data is incomplete!");
            ShareManager.getInstance().setGPSData(gpsDataList);
            if (listener != null) {
                listener.onCheckFinish(-12028);
            }
        } else {
            gpsDataList = getAutoCompleteGPSData(mediaData, gpsDataList);
            ShareManager.getInstance().setGPSData(gpsDataList);
            if (listener != null) {
                listener.onCheckFinish(0);
            }
        }
    }

    /**
     * A fix is removed whenever its UTC time equals that of the last kept fix, so only adjacent
     * repeats are removed. For example, times 0,0,100,100,200 become 0,100,200, while 0,100,0 is
     * left unchanged. The list is modified in place through the iterator and then returned.
     */
    private List<IShareDependency.GPSData> removeRepeatedGPSData(List<IShareDependency.GPSData> gpsDataList) {
        Iterator<IShareDependency.GPSData> iterator = gpsDataList.iterator();
        IShareDependency.GPSData lastData = null;
        while (iterator.hasNext()) {
            if (lastData == null) {
                lastData = iterator.next();
            } else {
                IShareDependency.GPSData data = iterator.next();
                if (lastData.mUTCTime == data.mUTCTime) {
                    sLogger.d("remove repeated gps data");
                    iterator.remove();
                } else {
                    lastData = data;
                }
            }
        }
        return gpsDataList;
    }

    /**
     * Both dimensions must exceed their bounds, so 3840x1504 fails because its height is not above
     * 1504.
     */
    private boolean isMoreThan3K(IWork mediaData) {
        return mediaData.getWidth() > 3008 && mediaData.getHeight() > 1504;
    }

    /**
     * Coverage is the video duration minus the span from the first to the last fix. For a 10000 ms
     * video with fixes from 0 to 8500, the result is 1500 ms, which is over the 1000 ms limit, so
     * the track is incomplete. A span ending at 9500 leaves 500 ms and passes. A null or empty
     * list is reported as complete.
     */
    private boolean isGPSDataInComplete(IWork mediaData, List<IShareDependency.GPSData> gpsDataList) {
        if (gpsDataList == null || gpsDataList.size() == 0) {
            sLogger.e("GPS data is null or size = 0!");
            return false;
        }
        IShareDependency.GPSData firstData = gpsDataList.get(0);
        IShareDependency.GPSData lastData = gpsDataList.get(gpsDataList.size() - 1);

        // when gps back one second, it is considered incomplete
        if (mediaData.getDurationInMs() - (lastData.mUTCTime - firstData.mUTCTime) > 1000) {
            return true;
        }
        return false;
    }

    private List<IShareDependency.GPSData> getAutoCompleteGPSData(IWork mediaData, List<IShareDependency.GPSData> gpsDataList) {
        if (gpsDataList == null || gpsDataList.size() == 0) {
            sLogger.e("GPS data is null or size = 0!");
            return null;
        }
        // The padding is added to a copy, so the caller's list keeps its original entries.
        ArrayList<IShareDependency.GPSData> resultList = new ArrayList<>();
        resultList.addAll(gpsDataList);
        IShareDependency.GPSData firstData = gpsDataList.get(0);
        IShareDependency.GPSData lastData = gpsDataList.get(gpsDataList.size() - 1);

        long gpsListDuration = lastData.mUTCTime - firstData.mUTCTime;
        long diff = mediaData.getDurationInMs() - gpsListDuration;
        // When the fixes span more time than the video, no padding is added and the unchanged copy
        // is returned.
        if (diff < 0) {
            // gps list info more than video, unexpected error.
            sLogger.d("work duration is shorter than gps duration");
        } else {
            // each gps info's gap time is 100ms
            int size = (int) (diff / 100);
            sLogger.d("last UTCTime: " + lastData.mUTCTime + ", first UTCTime: " + firstData.mUTCTime + ", auto complete size: " + size);

            // Integer division truncates the gap: 550 ms gives 5 padding fixes, timed at last+100
            // through last+500. Each one copies the last fix's position, ground speed, course and
            // geoid undulation.
            for (int i = 0; i < size; i++) {
                IShareDependency.GPSData gpsData = new IShareDependency.GPSData();
                gpsData.mUTCTime = lastData.mUTCTime + (i + 1) * 100;
                gpsData.mGeoidUndulation = lastData.mGeoidUndulation;
                gpsData.mGroundCrouse = lastData.mGroundCrouse;
                gpsData.mGroundSpeed = lastData.mGroundSpeed;
                gpsData.mLatitude = lastData.mLatitude;
                gpsData.mLongitude = lastData.mLongitude;
                resultList.add(gpsData);
            }
        }

        return resultList;
    }

    /**
     * The stored flag defaults to true when no value is saved, so checkSupportShare keeps
     * reporting -12032 until the flag is stored as false.
     */
    private boolean isFirstShare() {
        return SharedPreferenceUtils.getBoolean("is_google_street_view_first_share", true);
    }
}
