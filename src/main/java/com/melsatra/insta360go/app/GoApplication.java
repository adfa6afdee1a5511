/*
 * Holds the process-wide state and the start-up order. onCreate sets the singleton first, then the
 * crash handler and foreground tracker, the work repository configuration, the modules through
 * ApiFactory, the camera and connection singletons and the Wi-Fi receiver, and finally restores
 * the cached splash and web pages. Each check method sends one server request through request(),
 * whose callback runs on an io thread and stores the answer in a public field or in shared
 * preferences; download and unzip put files where screens look for them. ForegroundTracker keeps
 * mForegroundActivity on the resumed FrameworksActivity.
 */
package com.melsatra.insta360go.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.app.CrashHandler;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksConfig;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.camera.check.ICameraCheck;
import com.melsatra.insta360.frameworks.download.IWorkDownloadDelegate;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.camera.GoCameraUtils;
import com.melsatra.insta360go.camera.GoCameraWifiAPReceiver;
import com.melsatra.insta360go.camera.check.GoCameraCheckActivation;
import com.melsatra.insta360go.camera.connect.ConnectManager;
import com.melsatra.insta360go.camera.request.GoCameraRequest;
import com.melsatra.insta360go.camera.request.data.FirmwareUpgradeResultData;
import com.melsatra.insta360go.request.GoRequest;
import com.melsatra.insta360go.request.data.AppUpgradeResultData;
import com.melsatra.insta360go.request.data.BleRemoteUpgradeResultData;
import com.melsatra.insta360go.request.data.FetchLocationResultData;
import com.melsatra.insta360go.request.data.LocaleSplashResultData;
import com.melsatra.insta360go.request.data.UpdateWebPagesResultData;
import com.melsatra.insta360go.utils.GoPathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.intercom.android.sdk.Intercom;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's process: wires the modules (ApiFactory), the camera manager, the Wi-Fi receiver and the
 * crash handler, and fetches what the server offers at start (upgrades, splash, web pages,
 * translations, location). Results are kept in the public fields that the screens read.
 */
public class GoApplication extends FrameworksApplication {

    private static final Logger sLogger = Logger.getLogger(GoApplication.class);

    /**
     * Preference keys: the splash and web-page keys hold JSON written by updateSplash and
     * updateWebPages and read back in onCreate, and the BLE key holds the last BLE remote answer.
     */
    private static final String PREF_SPLASH = "go_app_splash_data";
    private static final String PREF_WEB_PAGES = "go_app_web_pages_data";
    private static final String PREF_BLE_REMOTE = "setting_ble_remote_upgrade_server_data";
    /**
     * File name inside the config copy folder; updateTranslation overwrites it each time it
     * succeeds.
     */
    private static final String TRANSLATION_FILE = "translation.json";

    /**
     * Assigned as the first step of onCreate, so getInstance returns null before that point.
     */
    private static GoApplication sInstance;

    /**
     * Written from io threads by the request callbacks and read by screens; each stays null until
     * its request succeeds, except the splash and web-page results, which onCreate may restore
     * from preferences.
     */
    public FirmwareUpgradeResultData mFirmwareUpgradeResultData;
    public AppUpgradeResultData mAppUpgradeResultData;
    public FetchLocationResultData mFetchLocationResultData;
    public LocaleSplashResultData mLocaleSplashResultData;
    public UpdateWebPagesResultData mUpdateWebPagesResultData;
    /**
     * Set only by restoreSplash: true when the restored splash was fetched with a camera serial.
     */
    public boolean mUpdateSplashWithCameraSerial;
    public boolean mIsFirmwareUpgradeNeedNotify = true;
    public boolean mIsAppUpgradeNeedNotify = true;
    public boolean mIsCameraPluginWhenSplash;

    /**
     * A field initializer runs before onCreate, so getFrameworksConfig never returns null.
     */
    private final GoFrameworksConfig mConfig = new GoFrameworksConfig();
    /**
     * Non-null only while a FrameworksActivity is resumed; ForegroundTracker clears it when that
     * activity pauses.
     */
    private FrameworksActivity mForegroundActivity;
    /**
     * Subscription of the BLE firmware request, kept so stopDownloadBleFirmware can dispose it.
     */
    private Disposable mBleFirmwareDownload;

    public static GoApplication getInstance() {
        return sInstance;
    }

    @Override
    public FrameworksConfig getFrameworksConfig() {
        return mConfig;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so code the superclass runs can already reach getInstance.
        sInstance = this;
        super.onCreate();
        // Installed after super.onCreate, so it replaces any default handler set before it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        registerActivityLifecycleCallbacks(new ForegroundTracker());
        // Configured before the modules are initialised, so repository calls made after this point
        // see the Go folder and options.
        IWorkRepository.INSTANCE.setConfiguration(new WorkConfiguration());
        // init must come before getCommunityApi().start(), which uses the initialised factory.
        ApiFactory.getInstance().init();
        ApiFactory.getInstance().getCommunityApi().start();
        // The return value is dropped; the call only creates the singleton now rather than on
        // first use.
        CameraManager.getInstance();
        // shows the activation dialog when a connecting camera fails its check
        ConnectManager.getInstance();
        GoCameraWifiAPReceiver.register();
        // no messenger keys (as the social keys): the SDK then runs as a no-op client
        Intercom.initialize(this, "", "");
        // The splash is restored only if its unpacked files still exist; web pages need no files
        // and are restored whenever a saved copy exists.
        restoreSplash();
        String webPages = SharedPreferenceUtils.getString(PREF_WEB_PAGES, null);
        if (webPages != null) {
            // Rebuilt from the saved JSON, which holds only the "pages" key written by
            // updateWebPages.
            mUpdateWebPagesResultData = new UpdateWebPagesResultData(JSON.parseObject(webPages));
        }
    }

    public FrameworksActivity getForegroundActivity() {
        return mForegroundActivity;
    }

    /**
     * AI identification of the phone's works, restarted whenever the main screen comes back.
     */
    public void startIdentify() {
        // On phones below the memory threshold nothing is identified.
        if (!isAiEditorEnable()) {
            return;
        }
        // Every work stored on the phone, of all types, is passed with the "gallery" source tag.
        List<IWork> works = IWorkRepository.INSTANCE.getWorkList(IWorkRepository.Location.PHONE, IWorkRepository.Type.ALL);
        ApiFactory.getInstance().getEditorApi().identifyIfNeed(works, "gallery");
    }

    /**
     * The AI editor needs at least 3 GB of memory.
     */
    public boolean isAiEditorEnable() {
        // getTotalMemory is in MB, so the bound is 3 × 1024 = 3072 MB; a phone reporting 2900 MB
        // returns false.
        return FrameworksSystemUtils.getTotalMemory() >= 3L * 1024; // in MB
    }

    public void pauseAppAllDownload() {
        IWorkDownloadDelegate.getInstance().pauseDownload(false);
    }

    /**
     * Nothing to prepare: the app ships no expansion file.
     */
    public void initObb() {
        sLogger.d("no obb to mount");
    }

    public void getIp() {
        getLocation();
    }

    public void getLocation() {
        // Stores the whole answer, but changes mCountry only when a country came back, so an empty
        // country keeps the earlier value.
        request(GoRequest.getLocation(), FetchLocationResultData.class, data -> {
            mFetchLocationResultData = data;
            if (!TextUtils.isEmpty(data.country)) {
                mCountry = data.country;
            }
        });
    }

    public void checkAppUpdate() {
        // A failed request only logs, so the earlier answer stays in place.
        request(GoRequest.checkAppUpgrade(), AppUpgradeResultData.class, data -> mAppUpgradeResultData = data);
    }

    /**
     * Asks for the newest firmware of the last connected camera and keeps its image under
     * GoPathUtils.getFirmwarePath, where the upgrade dialog takes it from.
     */
    public void checkFirmwareUpdate() {
        // No camera has been connected yet, so there is no serial to ask about.
        String serial = GoCameraUtils.getCameraLastConnectedSerial();
        if (TextUtils.isEmpty(serial)) {
            return;
        }
        request(GoCameraRequest.upgradeFirmware(serial), FirmwareUpgradeResultData.class, data -> {
            // An empty download url means there is no image to fetch, and the field stays as it
            // was.
            if (TextUtils.isEmpty(data.downloadUrl)) {
                return;
            }
            // The field is set only once the image is on disk and matches fileMd5 (when one is
            // given), so a non-null value means the file is ready.
            if (download(data.downloadUrl, new File(GoPathUtils.getFirmwarePath(data.downloadUrl)), data.fileMd5)) {
                mFirmwareUpgradeResultData = data;
            }
        });
    }

    /**
     * The BLE remote's newest firmware: the answer is stored (the settings read it back) and the
     * image downloaded.
     */
    public void checkBleFirmwareVersion() {
        // The subscription is kept so stopDownloadBleFirmware can dispose it.
        mBleFirmwareDownload = request(GoRequest.updateBleRemoteFirmware(), BleRemoteUpgradeResultData.class, data -> {
            // The answer is saved before the download starts, so the settings see it even if the
            // download fails.
            SharedPreferenceUtils.setString(PREF_BLE_REMOTE, data.getJSONObject().toJSONString());
            if (!TextUtils.isEmpty(data.downloadUrl)) {
                // The download result is not checked here; unlike the camera firmware, nothing
                // records whether the image arrived.
                download(data.downloadUrl, new File(GoPathUtils.getBleRemoteFirmwarePath(data.downloadUrl)), data.fileMd5);
            }
        });
    }

    public void stopDownloadBleFirmware() {
        if (mBleFirmwareDownload != null) {
            // Nulled so that a second call does nothing.
            mBleFirmwareDownload.dispose();
            mBleFirmwareDownload = null;
        }
    }

    /**
     * Downloads the offered splash page and unpacks it; it shows from the next start on.
     */
    public void updateSplash() {
        String serial = GoCameraUtils.getCameraLastConnectedSerial();
        // Whether a serial is sent decides which zip and data paths are used, and the flag is
        // saved so restoreSplash reads the same folder.
        final boolean withSerial = !TextUtils.isEmpty(serial);
        // Captured now, so the value saved under "local_locality" is the country the request was
        // made with, even if mCountry changes before the answer arrives.
        final String country = mCountry;
        request(GoRequest.updateSplash(serial, country), LocaleSplashResultData.class, data -> {
            if (TextUtils.isEmpty(data.url)) {
                return;
            }
            File zip = new File(GoPathUtils.getDirMainAppSplashZipPath(withSerial));
            // An existing zip with a matching MD5 is reused without a new download.
            if (!download(data.url, zip, data.md5)) {
                return;
            }
            File dataDir = new File(GoPathUtils.getDirMainAppSplashDataPath(withSerial));
            // The old folder is removed first so files from an earlier splash cannot mix with the
            // new one.
            FileUtils.fullDelete(dataDir);
            // Preferences are written only when unzip returns true, so a failed unpack keeps the
            // earlier record; restoreSplash then uses it only if splash/index.html exists in the
            // folder.
            if (unzip(zip, dataDir)) {
                JSONObject saved = new JSONObject();
                // with_serial and data are the two keys restoreSplash reads back.
                saved.put("with_serial", withSerial);
                saved.put("data", JSON.toJSON(data));
                SharedPreferenceUtils.setString(PREF_SPLASH, saved.toJSONString());
                SharedPreferenceUtils.setString("local_locality", country);
            }
        });
    }

    public void updateWebPages() {
        request(GoRequest.updateWebPages(), UpdateWebPagesResultData.class, data -> {
            // The field is updated first so screens see the new pages in this run; only pages is
            // saved, and onCreate rebuilds the result from it.
            mUpdateWebPagesResultData = data;
            JSONObject saved = new JSONObject();
            saved.put("pages", data.pages);
            SharedPreferenceUtils.setString(PREF_WEB_PAGES, saved.toJSONString());
        });
    }

    /**
     * The server's string table for the app language, kept next to the copied config files.
     */
    public void updateTranslation() {
        // Does not go through request(): the raw result is checked against code 0, and its data is
        // saved as JSON text over the previous file.
        GoRequest.updateTranslation().subscribeOn(Schedulers.io()).subscribe(result -> {
            // A non-zero code or missing data leaves the earlier translation file untouched.
            if (result.code == 0 && result.data != null) {
                FileUtils.saveToFile(new File(FrameworksPathUtils.getConfigCopyFolder(), TRANSLATION_FILE), result.data.toJSONString());
            }
        }, throwable -> sLogger.e("updateTranslation failed " + throwable));
    }

    private void restoreSplash() {
        String saved = SharedPreferenceUtils.getString(PREF_SPLASH, null);
        if (saved == null) {
            return;
        }
        JSONObject json = JSON.parseObject(saved);
        boolean withSerial = json.getBooleanValue("with_serial");
        // Restores only when splash/index.html exists in the folder chosen by the saved
        // with_serial; otherwise both fields keep their defaults.
        if (new File(GoPathUtils.getDirMainAppSplashDataPath(withSerial), "splash/index.html").exists()) {
            mUpdateSplashWithCameraSerial = withSerial;
            mLocaleSplashResultData = new LocaleSplashResultData(json.getJSONObject("data"));
        }
    }

    /**
     * Like a consumer but allowed to throw, so callbacks can call download and unzip, which throw
     * IOException.
     */
    private interface OnResult<T> {
        void onResult(T data) throws Exception;
    }

    /**
     * Unwraps the API result into resultClass, moves the callback to an io thread (download blocks
     * on network and disk), and logs any failure under the result class name, including an
     * exception thrown by the callback, which RxJava routes to the error handler; the returned
     * Disposable cancels the subscription.
     */
    private <T extends com.melsatra.insta360.frameworks.model.BaseApiResultData> Disposable request(
            Observable<InstaApiResult> request, Class<T> resultClass, OnResult<T> onResult) {
        return RxNetworkHelper.pack(request, resultClass).observeOn(Schedulers.io())
                .subscribe(onResult::onResult, throwable -> sLogger.e(resultClass.getSimpleName() + " failed " + throwable));
    }

    /**
     * Fetches url into file unless the file is already there with the given MD5; true when the
     * file is there (and matches the MD5 when one is given).
     */
    static boolean download(String url, File file, String md5) throws IOException {
        // With md5 null, any existing file is accepted; with an md5, the file must match it,
        // ignoring case.
        if (file.exists() && (md5 == null || md5.equalsIgnoreCase(MD5Util.getFileMD5String(file)))) {
            return true;
        }
        OkHttpClient client = FrameworksRetrofitFactory.getInstaApiClient(url);
        // execute() blocks the calling thread; try-with-resources closes the response on every
        // path.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx answer or a missing body logs the HTTP code and returns false, leaving any
            // older file in place.
            if (!response.isSuccessful() || response.body() == null) {
                sLogger.e("download " + url + " failed: " + response.code());
                return false;
            }
            // Creates missing parent folders; the stream that follows overwrites any existing
            // file.
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
        }
        // Checked after writing; a file that does not match is deleted, so the next call downloads
        // it again.
        if (md5 != null && !md5.equalsIgnoreCase(MD5Util.getFileMD5String(file))) {
            sLogger.e("download " + url + ": md5 mismatch");
            file.delete();
            return false;
        }
        return true;
    }

    private static boolean unzip(File zip, File dir) throws IOException {
        // Canonical root plus a trailing separator, so a sibling such as "data2" fails the prefix
        // test for "data".
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Each entry name is resolved under dir and canonicalised; a name leading outside,
                // e.g. "../x", stops unpacking and returns false, leaving the files written so
                // far.
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                // Directory entries only create folders.
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // Copies only the current entry, because ZipInputStream reports the end of
                    // stream at each entry's end.
                    copy(in, os);
                }
            }
        }
        return true;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // 8 KB buffer; the loop ends when read returns -1 at the end of the stream.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Sets each FrameworksActivity's foreground flag on resume and pause, and keeps the currently
     * resumed one.
     */
    private class ForegroundTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Only FrameworksActivity instances are tracked; other activities never change the
            // field.
            if (activity instanceof FrameworksActivity) {
                mForegroundActivity = (FrameworksActivity) activity;
                mForegroundActivity.setActivityForeground(true);
                // The connect manager is told on every resume of a framework screen.
                ConnectManager.getInstance().onScreenInFront();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity instanceof FrameworksActivity) {
                ((FrameworksActivity) activity).setActivityForeground(false);
            }
            // Cleared only if the paused activity is the tracked one, so a late pause of an older
            // activity after a newer resume does not wipe it.
            if (mForegroundActivity == activity) {
                mForegroundActivity = null;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Works live in the phone's gallery folder; no auto-download list is kept (as the album's
     * isStoreAutoDownloadList), so auto-download takes the camera's works not yet on the phone;
     * stars are local only.
     */
    private static class WorkConfiguration implements IWorkRepository.IConfiguration {
        @Override
        public boolean supportStoreAutoDownloadList() {
            return false;
        }

        @Override
        public boolean supportRemoteStar() {
            return false;
        }

        @Override
        public String getOriginalFolder() {
            return GoPathUtils.getGalleryOriginalFolder();
        }

        @Override
        public void deleteRecords(IWork work) {
            sLogger.d("works keep no extra records: " + work);
        }

        @Override
        public void onUpdate() {
        }
    }

    /**
     * What the frameworks module asks of the app.
     */
    private class GoFrameworksConfig extends FrameworksConfig {

        @Override
        public String getAppName() {
            // getString is the application's own, reached because GoFrameworksConfig is an inner
            // class.
            return getString(R.string.app_name);
        }

        @Override
        public String getAppNameForRequest() {
            return GoRequest.APP;
        }

        @Override
        public String getAppDirectory() {
            return "/GO/";
        }

        @Override
        public String getAppGalleryDirectory() {
            return GoPathUtils.getGalleryOriginalFolder();
        }

        @Override
        public String getAppLocalId() {
            // Generated once and stored, so the same id comes back on every start until the
            // preferences are cleared.
            String id = SharedPreferenceUtils.getString("app_local_id", null);
            if (id == null) {
                id = java.util.UUID.randomUUID().toString();
                SharedPreferenceUtils.setString("app_local_id", id);
            }
            return id;
        }

        @Override
        public String getUserToken() {
            // Read from the account module on each call, so login and logout show up at once.
            return ApiFactory.getInstance().getAccountApi().getUserToken();
        }

        @Override
        public long getUserAccount() {
            return ApiFactory.getInstance().getAccountApi().getUid();
        }

        @Override
        public String getCameraLastConnectSerial() {
            return GoCameraUtils.getCameraLastConnectedSerial();
        }

        @Override
        public String getCameraLastConnectedFirmwareVersion() {
            return GoCameraUtils.getCameraLastConnectedFirmwareVersion();
        }

        /**
         * The activation check: a camera that was never activated asks for it before it is READY.
         */
        @Override
        public List<ICameraCheck> getCameraChecks() {
            return Collections.singletonList(new GoCameraCheckActivation());
        }

        @Override
        public Map<String, String> getCustomizedHttpRequestHeader() {
            // A new map on each call, holding the app id and the app's version name.
            Map<String, String> headers = new HashMap<>();
            headers.put("X-App", GoRequest.APP);
            headers.put("X-App-Version", FrameworksSystemUtils.getAppVersionName());
            return headers;
        }

        @Override
        public DialogTheme getDialogTheme() {
            return DialogTheme.AnimationDialog;
        }

        @Override
        public HeaderBar.HeaderTheme getHeaderTheme() {
            return HeaderBar.HeaderTheme.Normal;
        }

        @Override
        public String getFacebookAppId() {
            return "";
        }

        @Override
        public String getGoogleApiKey() {
            return "";
        }

        @Override
        public String getQQAndQzoneAppId() {
            return "";
        }

        @Override
        public String getQQAndQzoneAppSecret() {
            return "";
        }

        @Override
        public String getWechatAppId() {
            return "";
        }

        @Override
        public String getWechatAppSecret() {
            return "";
        }

        @Override
        public String getWeiboAppId() {
            return "";
        }

        @Override
        public String getWeiboRedirectUrl() {
            return "";
        }

        @Override
        public String getWeiboScope() {
            return "";
        }

        @Override
        public void onAllActivityDestroyed(Activity activity) {
            // Once the last activity is gone, downloads are stopped, not just paused as in
            // pauseAppAllDownload.
            IWorkDownloadDelegate.getInstance().stopDownload();
        }
    }
}
