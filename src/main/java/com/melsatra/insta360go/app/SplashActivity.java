/*
 * Shows a timed splash page in a WebView, then opens either the main screen or a deep-link target.
 * Creation inflates the layout, configures the WebView and checks permissions. Once permissions
 * are settled, init does first-install, upgrade and per-start work, sets cookies, picks a
 * downloaded or bundled splash page through getSplashType, and posts a delayed message to
 * SplashHandler. mStartActivityMessage is the shared pending navigation: the back key, WebView
 * link taps and the timer cancel or replace it by its what code, so code that reads it relies on
 * init having set it first.
 */
package com.melsatra.insta360go.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.melsatra.insbase.InsBase;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FilterUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.analytics.GoUmengAnalytics;
import com.melsatra.insta360go.app.task.AppLaunchCollectUserDataTask;
import com.melsatra.insta360go.app.task.AppLaunchTask;
import com.melsatra.insta360go.app.task.UploadCameraInfoTask;
import com.melsatra.insta360go.camera.GoCameraDetector;
import com.melsatra.insta360go.camera.GoCameraUtils;
import com.melsatra.insta360go.launch.SchemeLauncher;
import com.melsatra.insta360go.utils.GoFilterUtils;
import com.melsatra.insta360go.utils.GoPathUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends FrameworksActivity {

    /**
     * Requested together at start; only a denied READ_PHONE_STATE lets the splash continue, any
     * other denial closes it (see onRequestPermissionsResult).
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Cookie domain that initToken uses for every cookie it sets.
     */
    private static final String INSTA360_DOMAIN = ".app-vendor.example";
    /**
     * Extra key for a Uri target, written by launchSplashAndTarget and read back by
     * getStartActivityMessage.
     */
    private static final String KEY_TARGET_URL = "key_target_url";
    /**
     * Splash time in milliseconds: 3 * 1000 = 3000 ms before the handler moves on; the same value
     * is given to UploadCameraInfoTask.
     */
    private static final long SPLASH_DURATION = 3 * 1000;
    private static final int PERMISSIONS_REQUEST_CODE = 100;
    private static final boolean REALM_DEBUG = false;
    /**
     * Bundled pages used for NO_UPDATE; the -cn page is picked when the current language is
     * simplified Chinese.
     */
    private static final String SPLASH_DEFAULT_URL = "file:///android_asset/splash/index.html";
    private static final String SPLASH_DEFAULT_URL_CN = "file:///android_asset/splash-cn/index.html";

    private HeaderBar mHeaderBar;
    /**
     * Navigation message that is queued or about to be sent; its what code is what removeMessages
     * uses to cancel the pending one.
     */
    private Message mStartActivityMessage;
    /**
     * Built with the activity but holds it only through a weak reference.
     */
    private SplashHandler mHandler = new SplashHandler(this);
    private WebView mWebView;

    /**
     * Set by a browser_open tap so the handler forwards the tapped URL to MainActivity.
     */
    private boolean mIsNeedOpenBrowser = false;


    /**
     * UPDATE_* types load a downloaded page from the app's splash data path; NO_UPDATE loads a
     * bundled asset page.
     */
    private enum SplashType{
        UPDATE_WITH_SERIAL,
        UPDATE_WITHOUT_SERIAL,
        NO_UPDATE,
        ;
    }

    /**
     * After the splash, the handler hands this Uri to SchemeLauncher instead of opening the main
     * screen directly.
     */
    public static void launchSplashAndTarget(Context context, Uri target) {
        Intent intent = new Intent();
        intent.setClass(context, SplashActivity.class);
        intent.putExtra(KEY_TARGET_URL, target);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBefore(@Nullable Bundle savedInstanceState) {
        // Set before the framework's own pre-create work runs.
        GoApplication.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        super.onCreateBefore(savedInstanceState);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        setContentView(R.layout.activity_splash);
        mHeaderBar = findViewById(R.id.splash_headerBar);
        mWebView = findViewById(R.id.splash_web_view);
        initView();

        // Either calls init at once or leaves it to onRequestPermissionsResult after the system
        // dialog.
        checkPermission();
    }

    @Override
    public void onBackPressed() {
        // 收到返回键立马转到主页
        mHandler.removeMessages(mStartActivityMessage.what);
        // A fresh message is sent with no delay, so back skips the rest of the 3000 ms wait;
        // removing the timed one first keeps a second screen from being launched.
        mStartActivityMessage = getStartActivityMessage();
        mHandler.sendMessage(mStartActivityMessage);
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Drops any pending navigation so a destroyed splash does not launch another screen later.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyByFrameworks();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // Results are matched to permissions by index. Example: {granted, granted, denied}
            // where the denied entry is READ_PHONE_STATE is skipped and init still runs; a denied
            // storage entry finishes the activity before init.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    sLogger.d("request permission READ_PHONE_STATE fail, continue");
                    continue;
                } else if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    sLogger.e("request permission fail, finish app");
                    finish();
                    return;
                }
            }
        }
        sLogger.d("request permission success");
        init();
    }

    private void checkPermission() {
        // All three already granted means no dialog and init runs directly.
        if (FrameworksSystemUtils.checkPermissions(PERMISSIONS)) {
            sLogger.d("check permission success when init");
            init();
        } else {
            sLogger.d("check permission fail when init, request permission");
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST_CODE);
        }
    }

    private void initView() {
        mWebView.getSettings().setJavaScriptEnabled(true);// 设置允许执行JS脚本
        mWebView.getSettings().setDomStorageEnabled(true);// 设置允许执行DOM的存储API，比如LocalStorage
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Link taps are routed by the same splash type init used to pick the page; an
                // unknown handle_type on an updated splash falls back to local handling.
                switch (getSplashType()) {
                    case NO_UPDATE:
                        handleLocalWebViewAction(url);
                        break;

                    case UPDATE_WITH_SERIAL:
                    case UPDATE_WITHOUT_SERIAL:
                        Boolean result = handleUpdateWebViewAction(view, url);
                        if (result != null) {
                            return result;
                        }
                        // unknown handle type: fall back to local handling
                        handleLocalWebViewAction(url);
                        break;

                    default:
                        handleLocalWebViewAction(url);
                        break;
                }
                // super returns false, so the WebView loads the tapped URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Records the click as type "html", shows the header bar and cancels the timed
            // navigation, so the user stays on the opened page until leaving by the header or back
            // key.
            private void handleLocalWebViewAction(String url) {
                GoUmengAnalytics.countClickLaunch(url, "html");
                mHeaderBar.setVisibility(View.VISIBLE);
                mHandler.removeMessages(mStartActivityMessage.what);
            }

            @Nullable
            private Boolean handleUpdateWebViewAction(WebView view, String url) {
                GoUmengAnalytics.countClickLaunch(url, GoApplication.getInstance().mLocaleSplashResultData.handle_type);
                if (TextUtils.isEmpty(GoApplication.getInstance().mLocaleSplashResultData.handle_type)) {
                    mHeaderBar.setVisibility(View.VISIBLE);
                    mHandler.removeMessages(mStartActivityMessage.what);
                    return super.shouldOverrideUrlLoading(view, url);
                }
                switch (GoApplication.getInstance().mLocaleSplashResultData.handle_type) {
                    case "browser_open":
                        // 打开浏览器，按钮动作
                        mIsNeedOpenBrowser = true;
                        mHandler.removeMessages(mStartActivityMessage.what);
                        // Replaces the timed message with an immediate START_MAIN_ACTIVITY that
                        // carries the URL; together with mIsNeedOpenBrowser the handler passes it
                        // to MainActivity.launch.
                        mStartActivityMessage = Message.obtain(mHandler, SplashHandler.START_MAIN_ACTIVITY);
                        mStartActivityMessage.obj = url;
                        mHandler.sendMessage(mStartActivityMessage);
                        // true stops the WebView from loading the URL in the splash page.
                        return true;
                    case "html":
                        mHeaderBar.setVisibility(View.VISIBLE);
                        mHandler.removeMessages(mStartActivityMessage.what);
                        return super.shouldOverrideUrlLoading(view, url);
                }
                return null;
            }
        });
    }

    /**
     * Everything before the final sendMessageDelayed runs in this call, so the 3000 ms count
     * starts only after the startup work returns.
     */
    private void init() {
        // The log file lives under external storage, which is why init waits for the storage
        // permissions.
        InsBase.initLog(true, true,
                Environment.getExternalStorageDirectory() + FrameworksAppConstants.Constants.DIR_MAIN_CRASHLOG_INSTALOG
                        + "insta.log", true, true);

        // 判断是否为首次安装或版本升级
        if (SharedPreferenceUtils.getBoolean("app_is_first_time_install", true)) {
            onFirstTimeInstall();
            // Cleared after the hook, so with the stored default of true the hook runs on the
            // first launch only.
            SharedPreferenceUtils.setBoolean("app_is_first_time_install", false);
        }
        // Default -1 makes a fresh install count as an upgrade: -1 < 42 stores 42 and calls
        // onAppUpgrade; the next launch reads 42 and skips it.
        int appVersionOnLastUse = SharedPreferenceUtils.getInt("app_version_on_last_use", -1);
        final int appVersionCode = FrameworksSystemUtils.getAppVersionCode();
        if (appVersionOnLastUse < appVersionCode) {
            SharedPreferenceUtils.setInt("app_version_on_last_use", appVersionCode);
            onAppUpgrade();
        }

        // APP 每次启动都会执行
        onAppStart();

        // Cookies are set before the splash page loads, so the page can read them.
        initToken();

        // 加载闪屏页
        switch (getSplashType()) {
            case UPDATE_WITH_SERIAL:
            case UPDATE_WITHOUT_SERIAL:
                // The folder is picked by the application's mUpdateSplashWithCameraSerial flag,
                // not by the enum value.
                mWebView.loadUrl(getUpdateSplashUrl(GoApplication.getInstance().mUpdateSplashWithCameraSerial));
                break;
            case NO_UPDATE:
                if (LanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
                    mWebView.loadUrl(SPLASH_DEFAULT_URL_CN);
                } else {
                    mWebView.loadUrl(SPLASH_DEFAULT_URL);
                }
                break;
        }


        // 定时发消息进入下一页
        mStartActivityMessage = getStartActivityMessage();
        // The only delayed send; the timer, the back key or a link tap decides what runs next.
        mHandler.sendMessageDelayed(mStartActivityMessage, SPLASH_DURATION);
    }

    /**
     * Each cookie is a name=value string on INSTA360_DOMAIN, with values read from the current
     * config, language and country at call time.
     */
    protected void initToken() {
        CookieManager manager = CookieManager.getInstance();
        manager.setCookie(INSTA360_DOMAIN,
                "insta_access_token" + "=" + FrameworksApplication.getInstance().getFrameworksConfig().getUserToken());
        manager.setCookie(INSTA360_DOMAIN,
                "insta_app_name" + "=" + FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest());
        manager.setCookie(INSTA360_DOMAIN,
                "insta_app_version" + "=" + FrameworksSystemUtils.getAppVersionName());
        manager.setCookie(INSTA360_DOMAIN,
                "insta_app_language" + "=" + LanguageManager.getInstance().getCurrentLanguage().getAbbreviation());
        manager.setCookie(INSTA360_DOMAIN,
                "insta_app_country" + "=" + FrameworksApplication.getInstance().mCountry);
    }

    /**
     * Empty hook, protected so a subclass can add first-install work.
     */
    protected void onFirstTimeInstall() {
    }

    private void onAppUpgrade() {
        // true deletes the copied folders first, so the new build's assets replace old copies;
        // onAppStart then finds them filled and copies nothing.
        copyWatermark(true);
        copyConfig(true);
    }

    private void onAppStart() {
        copyWatermark(false);
        copyConfig(false);
        // With a camera found on the adapter, a USB open is tried; if the camera's Wi-Fi AP is
        // also joined, the phone's Wi-Fi connection is disconnected.
        if (GoCameraDetector.isConnectCameraWithAdapter()) {
            GoApplication.getInstance().mIsCameraPluginWhenSplash = true;
            CameraManager.getInstance().tryOpenCamera(BaseCamera.ConnectType.USB);
            if (GoCameraDetector.isConnectCameraWithWifiAP()) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                wifiManager.disconnect();
            }
        }

        // The tasks run in list order.
        List<AppLaunchTask> tasks = new ArrayList<>();
        tasks.add(new UploadCameraInfoTask(SPLASH_DURATION));
        tasks.add(new AppLaunchCollectUserDataTask());
        for (AppLaunchTask task : tasks) {
            task.run();
        }

        // Startup refreshes started through the application, repository and API singletons, in the
        // order listed.
        GoApplication.getInstance().initObb();
        GoApplication.getInstance().getIp();
        GoApplication.getInstance().getLocation();
        GoApplication.getInstance().updateSplash();
        GoApplication.getInstance().updateWebPages();
        GoApplication.getInstance().checkAppUpdate();
        GoApplication.getInstance().checkFirmwareUpdate();
        GoApplication.getInstance().updateTranslation();
        IWorkRepository.INSTANCE.refreshAlbums(null);
        ApiFactory.getInstance().getAccountApi().login();
        createNoMediaFileIfNeed();
        // The result is only logged; success, failure or cancel does not change the splash flow.
        ApiFactory.getInstance().getThirdPlatformApi().updateToken(this, IThirdPlatformApi.Platform.WEIBO, new IThirdPlatformApi.IUpdateTokenResultListener() {
            @Override
            public void onSuccess() {
                sLogger.d("update weibo token success");
            }

            @Override
            public void onFail(int errorCode, int distrubutionErrorCode, String msg) {
                sLogger.e("update weibo token fail, errorCode: " + errorCode + ", subErrorCode: " + distrubutionErrorCode + ", errorMsg: " + msg);
            }

            @Override
            public void onCancel() {
                sLogger.d("update weibo token cancel");
            }
        });
        GoApplication.getInstance().checkBleFirmwareVersion();
        ApiFactory.getInstance().getAccountApi().refreshMainlandInfo();
        FilterUtils.initSupportList(GoFilterUtils.getSupportFilterList());
    }

    /**
     * With a last-connected serial: UPDATE_WITH_SERIAL if splash data exists, else NO_UPDATE.
     * Without one: UPDATE_WITHOUT_SERIAL only if data exists and the country matches the saved
     * locality. Example: no serial, mCountry "FR", saved "FR", data present gives
     * UPDATE_WITHOUT_SERIAL; saved "DE" gives NO_UPDATE.
     */
    private SplashType getSplashType() {
        String serialNumber = GoCameraUtils.getCameraLastConnectedSerial();
        if (!TextUtils.isEmpty(serialNumber)) {
            if (GoApplication.getInstance().mLocaleSplashResultData == null) {
                return SplashType.NO_UPDATE;
            } else {
                return SplashType.UPDATE_WITH_SERIAL;
            }

        }

        String countryCode = FrameworksApplication.getInstance().mCountry;
        if (GoApplication.getInstance().mLocaleSplashResultData == null || !isSameLocality(countryCode)) {
            return SplashType.NO_UPDATE;
        } else {
            return SplashType.UPDATE_WITHOUT_SERIAL;
        }
    }

    /**
     * With replaceFile false, assets are copied only when the folder is missing or empty, so
     * existing copies stay as they are.
     */
    private void copyWatermark(boolean replaceFile) {
        String path = GoPathUtils.getWatermarkCopyFolder();
        File folder = new File(path);
        if (replaceFile) {
            FileUtils.fullDelete(folder);
        }
        if (!folder.exists() || folder.listFiles().length == 0) {
            FileUtils.copyFileFromAssets(this, "watermark", path);
        }
    }

    /**
     * Same rule as copyWatermark, applied to the "config" assets and the config copy folder.
     */
    private void copyConfig(boolean replaceFile) {
        String path = FrameworksPathUtils.getConfigCopyFolder();
        File folder = new File(path);
        if (replaceFile) {
            FileUtils.fullDelete(folder);
        }
        if (!folder.exists() || folder.listFiles().length == 0) {
            FileUtils.copyFileFromAssets(this, "config", path);
        }
    }

    /**
     * An empty or null current code never matches, so the stored default "" cannot match either.
     */
    private boolean isSameLocality(String countryCode) {
        String saveCountryCode = SharedPreferenceUtils.getString("local_locality", "");
        return !TextUtils.isEmpty(countryCode) && countryCode.equals(saveCountryCode);
    }

    private String getUpdateSplashUrl(boolean hasCameraSerial) {
        // "splash/index.html" is appended directly, so the returned folder path must end with a
        // separator.
        return "file:///" + GoPathUtils.getDirMainAppSplashDataPath(hasCameraSerial) + "splash/index.html";
    }

    /**
     * A Uri in the target extra wins and gives START_TARGET_ACTIVITY; otherwise
     * START_MAIN_ACTIVITY. Both messages are bound to mHandler.
     */
    private Message getStartActivityMessage() {
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getParcelable(KEY_TARGET_URL) != null) {
            return Message.obtain(mHandler, SplashHandler.START_TARGET_ACTIVITY, getIntent().getExtras().getParcelable(KEY_TARGET_URL));
        }
        return Message.obtain(mHandler, SplashHandler.START_MAIN_ACTIVITY);
    }

    /**
     * Static with a weak reference so queued messages do not keep a finished activity alive; a
     * message that arrives after the activity is collected is dropped.
     */
    private static class SplashHandler extends Handler {
        private static final int START_MAIN_ACTIVITY = 0;
        private static final int START_TARGET_ACTIVITY = 1;

        private WeakReference<SplashActivity> mWeakSplashActivity;

        SplashHandler(SplashActivity activity) {
            mWeakSplashActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SplashActivity splashActivity = mWeakSplashActivity.get();
            if (splashActivity == null) {
                return;
            }

            switch (msg.what) {
                case START_MAIN_ACTIVITY:
                    // Only the browser_open message carries a URL; the timed and back-key messages
                    // have no obj, so url stays null for them.
                    String url = null;
                    if (splashActivity.isNeedOpenBrowser()) {
                        url = (String) msg.obj;
                    }
                    // Tab and start-activity values come from this activity's intent extras and
                    // may be null.
                    MainActivity.launch(splashActivity,
                            ((MainActivity.TabType) (splashActivity.getIntent().getSerializableExtra("main_activity_switch_to_tab"))),
                            (MainActivity.StartActivity) splashActivity.getIntent().getSerializableExtra("main_activity_start_activity"),
                            url
                    );
                    splashActivity.finish();
                    break;
                case START_TARGET_ACTIVITY:
                    SchemeLauncher launcher = new SchemeLauncher();
                    // If SchemeLauncher cannot handle the Uri, the main screen opens on the
                    // COMMUNITY tab instead.
                    if (!launcher.launch(splashActivity, (Uri) msg.obj)) {
                        MainActivity.launch(splashActivity, MainActivity.TabType.COMMUNITY,
                                (MainActivity.StartActivity) splashActivity.getIntent().getSerializableExtra("main_activity_start_activity"), null);
                    }
                    splashActivity.finish();
                    break;
            }
        }
    }

    public boolean isNeedOpenBrowser() {
        return mIsNeedOpenBrowser;
    }

    /**
     * Creates the file only when absent; an IOException is printed and startup continues.
     */
    private void createNoMediaFileIfNeed() {
        String noMediaFileName = GoPathUtils.getNoMediaFilePath();
        File noMediaFile = new File(noMediaFileName);
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
