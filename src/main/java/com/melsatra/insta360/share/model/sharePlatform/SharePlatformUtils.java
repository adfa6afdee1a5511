/*
 * Holds one shared instance of each share platform in static fields and builds a master list of
 * them. prepareSharePlatforms fills that list on a background thread and then removes platforms
 * whose apps are not installed. The two filter methods remove entries in place from whatever list
 * the caller passes. Because the instances are shared, each platform's cached install result is
 * reused by every caller.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import android.os.AsyncTask;

import com.melsatra.insta360.share.model.ExportType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SharePlatformUtils {

    /**
     * Master list, rebuilt by preparePlatformsForAll and then filtered in place; it is a plain
     * ArrayList written from the background task.
     */
    private static List<SharePlatform> sPlatformsForAll = new ArrayList<>();

    /**
     * Each field is a single instance, so the install flag cached inside SharePlatform is shared
     * by all lists that hold it.
     */
    public static SharePlatform sFaceBook = new SharePlatform_Facebook();
    public static SharePlatform sMessenger = new SharePlatform_Messenger();
    public static SharePlatform sYoutube = new SharePlatform_Youtube();
    public static SharePlatform sInstaCommunity = new SharePlatform_Community();
    public static SharePlatform sWhatsapp = new SharePlatform_Whatsapp();
    public static SharePlatform sLine = new SharePlatform_Line();
    public static SharePlatform sKakaoTalk = new SharePlatform_KakaoTalk();
    public static SharePlatform sKakaoStory = new SharePlatform_KakaoStory();
    public static SharePlatform sTwitter = new SharePlatform_Twitter();
    public static SharePlatform sVimeo = new SharePlatform_Vimeo();
    public static SharePlatform sTikTok = new SharePlatform_TikTok();
    public static SharePlatform sWechat = new SharePlatform_Wechat();
    public static SharePlatform sMoments = new SharePlatform_Moments();
    public static SharePlatform sQQ = new SharePlatform_QQ();
    public static SharePlatform sQZone = new SharePlatform_QZone();
    public static SharePlatform sWeibo = new SharePlatform_Weibo();
    public static SharePlatform sNeoShare = new SharePlatform_NeoShare();
    public static SharePlatform sInstagram = new SharePlatform_Instagram();
    public static SharePlatform sSnapchat = new SharePlatform_SnapChat();
    public static SharePlatform sVeeR = new SharePlatform_VeeR();
    public static SharePlatform sLink = new SharePlatform_Link();
    public static SharePlatform sOpenLink = new SharePlatform_OpenLink();
    public static SharePlatform sCopyLink = new SharePlatform_CopyLink();
    public static SharePlatform sLocal = new SharePlatform_Local();
    public static SharePlatform sMore = new SharePlatform_More();

    public static void prepareSharePlatforms() {
        // No onPostExecute is overridden, so the caller is not told when the list is ready.
        new AsyncTask<Object, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                // Filling must come before filtering; the package lookups inside isInstalled then
                // run on the background thread rather than the caller's thread.
                preparePlatformsForAll();
                filterUninstalledPlatforms(sPlatformsForAll);
                return true;
            }
        }.execute();
    }

    private static void preparePlatformsForAll() {
        // Clearing first keeps repeated calls from adding each platform twice.
        sPlatformsForAll.clear();

        // Insertion order is the order left in the list, since both filters keep the relative
        // order of the survivors.
        sPlatformsForAll.add(sInstaCommunity);
        sPlatformsForAll.add(sFaceBook);
        sPlatformsForAll.add(sWhatsapp);
        sPlatformsForAll.add(sLine);
        sPlatformsForAll.add(sMessenger);
        sPlatformsForAll.add(sInstagram);
        sPlatformsForAll.add(sSnapchat);
        sPlatformsForAll.add(sYoutube);
        sPlatformsForAll.add(sKakaoTalk);
        sPlatformsForAll.add(sKakaoStory);
        sPlatformsForAll.add(sTwitter);
        sPlatformsForAll.add(sVimeo);
        sPlatformsForAll.add(sWechat);
        sPlatformsForAll.add(sMoments);
        sPlatformsForAll.add(sQQ);
        sPlatformsForAll.add(sQZone);
        sPlatformsForAll.add(sWeibo);
        sPlatformsForAll.add(sVeeR);
        sPlatformsForAll.add(sNeoShare);
        sPlatformsForAll.add(sLink);
        sPlatformsForAll.add(sOpenLink);
        sPlatformsForAll.add(sCopyLink);

        sPlatformsForAll.add(sLocal);
        sPlatformsForAll.add(sTikTok);

        sPlatformsForAll.add(sMore);
    }

    public static void filterUninstalledPlatforms(List<SharePlatform> platforms) {
        // Removal goes through the iterator, so it does not throw ConcurrentModificationException;
        // the list must support remove.
        Iterator<SharePlatform> iterator = platforms.iterator();
        while(iterator.hasNext()) {
            SharePlatform sharePlatform = iterator.next();
            // Platforms that override isInstalled to return true, such as Community, Link, Local
            // and More, always pass this filter.
            if (!sharePlatform.isInstalled()) {
                iterator.remove();
            }
        }
    }

    public static void filterUnsupportedPlatforms(List<SharePlatform> platforms, ExportType type) {
        Iterator<SharePlatform> iterator = platforms.iterator();
        while(iterator.hasNext()) {
            SharePlatform sharePlatform = iterator.next();
            // For example, with PANO_VIDEO the More platform is always removed, while Local and
            // Google Street View are kept.
            if (!sharePlatform.checkSupportResourceType(type)) {
                iterator.remove();
            }
        }
    }
}
