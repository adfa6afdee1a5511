/*
 * Builds the lists of share targets that the share screens offer for each kind of content.
 * prepareShareTargets runs on an AsyncTask. It first fills one ordered master list from the static
 * target instances, then derives each per-content list by testing which share ways a target
 * returns, and drops targets that report they are not installed. When all lists are filled, it
 * posts a ShareTargetsReadyEvent on the default EventBus and sets the ready flag. All state is
 * static and shared, and the getters hand out the live list objects themselves.
 */
package com.melsatra.insta360.share.model.target;

import android.os.AsyncTask;

import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.event.ShareTargetsReadyEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShareTargetUtils {

    /**
     * Starts false and is set to true only at the end of a background run, after every list is
     * filled and the event is posted.
     */
    private static boolean mIsShareTargetsReady = false;

    // Normal / Common
    private static List<ShareTarget> mTargetsForPanoVideo = new ArrayList<>();
    private static List<ShareTarget> mTargetsForPanoPhoto = new ArrayList<>();
    private static List<ShareTarget> mTargetsForAlbum = new ArrayList<>();
    private static List<ShareTarget> mTargetsForRecommended = new ArrayList<>();
    private static List<ShareTarget> mTargetsForLink = new ArrayList<>();
    private static List<ShareTarget> mTargetsForNormalVideo = new ArrayList<>();
    private static List<ShareTarget> mTargetsForNormalPhoto = new ArrayList<>();
    private static List<ShareTarget> mTargetsForVr180Photo = new ArrayList<>();
    private static List<ShareTarget> mTargetsForVr180Video = new ArrayList<>();
    /**
     * mTargetsForAll is the master ordered list, and every list above it is derived from it, so
     * the derived lists keep its order.
     */
    private static List<ShareTarget> mTargetsForAll = new ArrayList<>();

    // Simple / Single
    private static List<ShareTarget> mTargetsForSimpleSingleShare = new ArrayList<>();

    // Normal / Common
    private static ShareTarget mCopyLink = new ShareTarget_CopyLink();
    /**
     * Each target is a single static instance, so the same object can sit in several lists at
     * once.
     */
    private static ShareTarget mFaceBook = new ShareTarget_Facebook();
    private static ShareTarget mInstagram = new ShareTarget_Instagram();
    private static ShareTarget mKakaoStory = new ShareTarget_KakaoStory();
    private static ShareTarget mKakaoTalk = new ShareTarget_KakaoTalk();
    private static ShareTarget mLine = new ShareTarget_Line();
    private static ShareTarget mLink = new ShareTarget_Link();
    private static ShareTarget mLocal = new ShareTarget_Local();
    private static ShareTarget mMessenger = new ShareTarget_Messenger();
    private static ShareTarget mMoments = new ShareTarget_Moments();
    private static ShareTarget mNeoShare = new ShareTarget_NeoShare();
    private static ShareTarget mOpenLink = new ShareTarget_OpenLink();
    private static ShareTarget mQQ = new ShareTarget_QQ();
    private static ShareTarget mQZone = new ShareTarget_QZone();
    private static ShareTarget mTwitter = new ShareTarget_Twitter();
    private static ShareTarget mWechat = new ShareTarget_Wechat();
    private static ShareTarget mWeibo = new ShareTarget_Weibo();
    private static ShareTarget mWhatsapp = new ShareTarget_Whatsapp();
    private static ShareTarget mYoutube = new ShareTarget_Youtube();
    private static ShareTarget mSnapchat = new ShareTarget_SnapChat();

    private static ShareTarget mInstaCommunity = new ShareTarget_Community();
    private static ShareTarget mVeeR = new ShareTarget_VeeR();
    private static ShareTarget mGoogleStreeView = new ShareTarget_GoogleStreetView();
    private static ShareTarget mVimeo = new ShareTarget_Vimeo();
    private static ShareTarget mTikTok = new ShareTarget_TikTok();
    private static ShareTarget mMore = new ShareTarget_More();

    /**
     * Each call starts a new AsyncTask, and each prepare step clears its list before refilling it,
     * so a second call rebuilds everything rather than appending.
     */
    public static void prepareShareTargets() {
        new AsyncTask<Object, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                // Must come first, because every later step except the simple-single one iterates
                // mTargetsForAll and would otherwise see an empty or stale list.
                prepareTargetsForAll();
                prepareTargetsForPanoPhoto();
                prepareTargetsForPanoVideo();
                prepareTargetsForAlbum();
                prepareTargetsForRecommended();
                prepareTargetsForLink();
                prepareTargetsForNormalPhoto();
                prepareTargetsForNormalVideo();
                prepareTargetsForVr180Photo();
                prepareTargetsForVr180Video();
                prepareShareTargetListForSimpleSingle();
                // The event is posted from the background thread with the code -102 as it stands,
                // and the flag is set only after posting.
                EventBus.getDefault().post(new ShareTargetsReadyEvent(-102));
                mIsShareTargetsReady = true;
                return true;
            }
        }.execute();
    }

    /**
     * Nothing resets this flag, so once one run finishes it stays true through any later rebuild.
     */
    public static boolean isShareTargetsReady() {
        return mIsShareTargetsReady;
    }

    /**
     * The order of adds here is the display order inherited by every derived list. Facebook and
     * VeeR are added only when the share dependency allows them, and no install filtering happens
     * here, so this list may hold uninstalled targets.
     */
    private static void prepareTargetsForAll() {
        mTargetsForAll.clear();
        mTargetsForAll.add(mInstaCommunity);
        // When this is false, Facebook also drops out of every derived list, though the
        // simple-single list still adds it directly.
        if (Share.getInstance().getShareDependency().isApplyFbPermission()) {
            mTargetsForAll.add(mFaceBook);
        }
        mTargetsForAll.add(mWhatsapp);
        mTargetsForAll.add(mLine);
        mTargetsForAll.add(mMessenger);
        mTargetsForAll.add(mInstagram);
        mTargetsForAll.add(mSnapchat);
        mTargetsForAll.add(mYoutube);
        mTargetsForAll.add(mKakaoTalk);
        mTargetsForAll.add(mKakaoStory);
        mTargetsForAll.add(mTwitter);
        mTargetsForAll.add(mVimeo);
        mTargetsForAll.add(mGoogleStreeView);
        mTargetsForAll.add(mWechat);
        mTargetsForAll.add(mMoments);
        mTargetsForAll.add(mQQ);
        mTargetsForAll.add(mQZone);
        mTargetsForAll.add(mWeibo);
        if (Share.getInstance().getShareDependency().isSupportVeeRShare()) {
            mTargetsForAll.add(mVeeR);
        }
        mTargetsForAll.add(mNeoShare);
        mTargetsForAll.add(mLink);
        mTargetsForAll.add(mOpenLink);
        mTargetsForAll.add(mCopyLink);
        mTargetsForAll.add(mLocal);
    }

    /**
     * Returns the live list rather than a copy, so callers see it change when the targets are
     * prepared again.
     */
    public static List<ShareTarget> getTargetsForAll() {
        return mTargetsForAll;
    }

    /**
     * Keeps a target if it has a 360 video way or a planar video way. Google Street View
     * additionally needs the dependency's video flag, and the result is then trimmed to installed
     * targets.
     */
    private static void prepareTargetsForPanoVideo() {
        mTargetsForPanoVideo.clear();
        for (int i = 0; i < mTargetsForAll.size(); i++) {
            ShareTarget shareTarget = mTargetsForAll.get(i);
            if (shareTarget.getVr360VideoShareWay() != null || shareTarget.getPlanarVideoShareWay() != null) {
                if (shareTarget instanceof ShareTarget_GoogleStreetView) {
                    if (Share.getInstance().getShareDependency().isSupportGoogleStreetViewVideoShare()) {
                        mTargetsForPanoVideo.add(shareTarget);
                    }
                } else {
                    mTargetsForPanoVideo.add(shareTarget);
                }
            }
        }
        filterUninstalledTargets(mTargetsForPanoVideo, false);
    }

    /**
     * Returns the list filled by prepareTargetsForPanoVideo.
     */
    public static List<ShareTarget> getTargetsForVideo() {
        return mTargetsForPanoVideo;
    }

    /**
     * Keeps a target if its 360 photo way or its planar video way is non-null. For example,
     * Community returns InstaLink for both and is kept, while CopyLink returns null for both and
     * is skipped.
     */
    private static void prepareTargetsForPanoPhoto() {
        mTargetsForPanoPhoto.clear();
        for (int i = 0; i < mTargetsForAll.size(); i++) {
            ShareTarget shareTarget = mTargetsForAll.get(i);
            if (shareTarget.getVr360PhotoShareWay() != null || shareTarget.getPlanarVideoShareWay() != null) {
                mTargetsForPanoPhoto.add(shareTarget);
            }
        }
        filterUninstalledTargets(mTargetsForPanoPhoto, false);
    }

    public static List<ShareTarget> getTargetsForPhoto() {
        return mTargetsForPanoPhoto;
    }

    /**
     * Uses the same link-way test and the same link-mode filtering as the recommended and link
     * lists, so all three end up with the same targets in separate list objects.
     */
    private static void prepareTargetsForAlbum() {
        mTargetsForAlbum.clear();
        for (int i = 0; i < mTargetsForAll.size(); i++) {
            ShareTarget shareTarget = mTargetsForAll.get(i);
            if (shareTarget.getLinkShareWay() != null) {
                mTargetsForAlbum.add(shareTarget);
            }
        }
        // Passing true turns on the extra QZone check in filterUninstalledTargets.
        filterUninstalledTargets(mTargetsForAlbum, true);
    }

    public static List<ShareTarget> getTargetsForAlbum() {
        return mTargetsForAlbum;
    }

    private static void prepareTargetsForRecommended() {
        mTargetsForRecommended.clear();
        for (int i = 0; i < mTargetsForAll.size(); i++) {
            ShareTarget shareTarget = mTargetsForAll.get(i);
            if (shareTarget.getLinkShareWay() != null) {
                mTargetsForRecommended.add(shareTarget);
            }
        }
        filterUninstalledTargets(mTargetsForRecommended, true);
    }

    public static List<ShareTarget> getTargetsForRecommended() {
        return mTargetsForRecommended;
    }

    private static void prepareTargetsForLink() {
        mTargetsForLink.clear();
        for (int i = 0; i < mTargetsForAll.size(); i++) {
            ShareTarget shareTarget = mTargetsForAll.get(i);
            if (shareTarget.getLinkShareWay() != null) {
                mTargetsForLink.add(shareTarget);
            }
        }
        filterUninstalledTargets(mTargetsForLink, true);
    }

    public static List<ShareTarget> getTargetsForLink() {
        return mTargetsForLink;
    }

    /**
     * Tests only the planar photo way. Community (InstaLink) passes, and CopyLink (null) does not.
     */
    private static void prepareTargetsForNormalPhoto() {
        mTargetsForNormalPhoto.clear();
        for (int i = 0; i < mTargetsForAll.size(); i++) {
            ShareTarget shareTarget = mTargetsForAll.get(i);
            if (shareTarget.getPlanarPhotoShareWay() != null) {
                mTargetsForNormalPhoto.add(shareTarget);
            }
        }
        filterUninstalledTargets(mTargetsForNormalPhoto, false);
    }

    public static List<ShareTarget> getTargetsForNormalPhoto() {
        return mTargetsForNormalPhoto;
    }

    /**
     * Tests only the planar video way, with no Street View gate, unlike the pano and VR180 video
     * lists.
     */
    private static void prepareTargetsForNormalVideo() {
        mTargetsForNormalVideo.clear();
        for (int i = 0; i < mTargetsForAll.size(); i++) {
            ShareTarget shareTarget = mTargetsForAll.get(i);
            if (shareTarget.getPlanarVideoShareWay() != null) {
                mTargetsForNormalVideo.add(shareTarget);
            }
        }
        filterUninstalledTargets(mTargetsForNormalVideo, false);
    }

    public static List<ShareTarget> getTargetsForNormalVideo() {
        return mTargetsForNormalVideo;
    }

    /**
     * Same gating as the pano video list, but keyed on the VR180 video way. Community returns null
     * for it and is left out.
     */
    private static void prepareTargetsForVr180Video() {
        mTargetsForVr180Video.clear();
        for (int i = 0; i < mTargetsForAll.size(); i++) {
            ShareTarget shareTarget = mTargetsForAll.get(i);
            if (shareTarget.getVr180VideoShareWay() != null) {
                if (shareTarget instanceof ShareTarget_GoogleStreetView) {
                    if (Share.getInstance().getShareDependency().isSupportGoogleStreetViewVideoShare()) {
                        mTargetsForVr180Video.add(shareTarget);
                    }
                } else {
                    mTargetsForVr180Video.add(shareTarget);
                }
            }
        }
        filterUninstalledTargets(mTargetsForVr180Video, false);
    }

    public static List<ShareTarget> getTargetsForVr180Video() {
        return mTargetsForVr180Video;
    }

    /**
     * Keyed on the VR180 mirror photo way.
     */
    private static void prepareTargetsForVr180Photo() {
        mTargetsForVr180Photo.clear();
        for (int i = 0; i < mTargetsForAll.size(); i++) {
            ShareTarget shareTarget = mTargetsForAll.get(i);
            if (shareTarget.getVr180MirrorPhotoShareWay() != null) {
                mTargetsForVr180Photo.add(shareTarget);
            }
        }
        filterUninstalledTargets(mTargetsForVr180Photo, false);
    }

    public static List<ShareTarget> getTargetsForVr180Photo() {
        return mTargetsForVr180Photo;
    }

    /**
     * Edits the given list in place, and removal goes through the iterator so the loop does not
     * hit a ConcurrentModificationException. It returns the same list object, and the callers here
     * ignore the return value.
     */
    private static List<ShareTarget> filterUninstalledTargets(List<ShareTarget> installedTargets, boolean intentActionLink) {
        Iterator<ShareTarget> iterator = installedTargets.iterator();
        while (iterator.hasNext()) {
            ShareTarget shareTarget = iterator.next();
            // A target is dropped whenever isInstalled is false. Community overrides it to return
            // true, so it always survives this step.
            if (!shareTarget.isInstalled()) {
                iterator.remove();
            } else {
                // The extra check runs only for link-based lists, where intentActionLink is true.
                if (intentActionLink) {
                    // QZone without a link share way cannot be used for links
                    if (shareTarget instanceof ShareTarget_QZone && shareTarget.getLinkShareWay() == null) {
                        iterator.remove();
                    }
                }
            }
        }
        return installedTargets;
    }

    /**
     * Built from the static instances in a fixed order rather than from mTargetsForAll. As a
     * result, Facebook is added regardless of the permission flag, and TikTok and More appear here
     * although they are absent from the master list.
     */
    private static void prepareShareTargetListForSimpleSingle() {
        mTargetsForSimpleSingleShare.clear();
        mTargetsForSimpleSingleShare.add(mInstaCommunity);
        mTargetsForSimpleSingleShare.add(mFaceBook);
        mTargetsForSimpleSingleShare.add(mWechat);
        mTargetsForSimpleSingleShare.add(mWeibo);
        mTargetsForSimpleSingleShare.add(mTikTok);
        mTargetsForSimpleSingleShare.add(mInstagram);
        mTargetsForSimpleSingleShare.add(mYoutube);
        mTargetsForSimpleSingleShare.add(mWhatsapp);
        mTargetsForSimpleSingleShare.add(mMessenger);
        mTargetsForSimpleSingleShare.add(mSnapchat);
        mTargetsForSimpleSingleShare.add(mTwitter);
        mTargetsForSimpleSingleShare.add(mLine);
        mTargetsForSimpleSingleShare.add(mMore);

        // Link mode is off, so only targets that are not installed are removed.
        filterUninstalledTargets(mTargetsForSimpleSingleShare, false);
    }

    /**
     * Returns the live list built by prepareShareTargetListForSimpleSingle.
     */
    public static List<ShareTarget> getShareTargetListForSimpleSingle() {
        return mTargetsForSimpleSingleShare;
    }

}
