package com.melsatra.insta360.frameworks.app;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.log.FileLogger;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.request.FrameworkRequest;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.schedulers.Schedulers;

/**
 * Base application of the app: the process-wide instance, the launched activities, event ids,
 * the worker threads for Realm and Glide callbacks and the app language. The app's own
 * application class extends it and supplies the FrameworksConfig.
 */
public abstract class FrameworksApplication extends Application {

    private static final Logger sLogger = Logger.getLogger(FrameworksApplication.class);

    private static FrameworksApplication sInstance;

    /**
     * Country code of the user, set by the app once known.
     */
    public String mCountry = Locale.getDefault().getCountry();

    /**
     * Set by the splash screen once the process is fully started; activities created before that
     * (after a process restart) finish at once.
     */
    public boolean mIsAppProcessLaunchedSuccessfully;

    private final AtomicInteger mEventId = new AtomicInteger(1);
    private final List<Activity> mLaunchedActivities = new ArrayList<>();
    private boolean mIsScreenAlwaysWaked;
    private LooperThread mRealmThread;
    private LooperThread mGlideThread;

    public static FrameworksApplication getInstance() {
        return sInstance;
    }

    public abstract FrameworksConfig getFrameworksConfig();

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        FileLogger.init(); // Logger.fi/fe write through it
        // DownloadManager / DownloadManager2 fetch through FileDownloader
        FileDownloader.setup(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mLaunchedActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mLaunchedActivities.remove(activity);
            }
        });
    }

    /**
     * A new id for each call, so a poster and its listeners can tell their events apart.
     */
    public int getEventId() {
        return mEventId.getAndIncrement();
    }

    public int getLaunchedActivityCount() {
        return mLaunchedActivities.size();
    }

    /**
     * Whether the app was already up when the calling activity was created: another activity is
     * alive (the caller counts itself from its onCreate).
     */
    public boolean isAppLaunched() {
        return mLaunchedActivities.size() > 1;
    }

    public void destroyAllActivities() {
        for (Activity activity : new ArrayList<>(mLaunchedActivities)) {
            activity.finish();
        }
    }

    public void killApp() {
        destroyAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * An activity was created in a process that never went through the splash screen (restored
     * after the process died): end the process so the next start is a clean one.
     */
    public void onAppProcessNativeCrashedOrLowMemoryKilled() {
        sLogger.e("app process was not launched, kill it");
        killApp();
    }

    public boolean isScreenAlwaysWaked() {
        return mIsScreenAlwaysWaked;
    }

    /**
     * Applies the app language to the application's resources.
     */
    public void syncLanguage() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(LanguageManager.getInstance().getCurrentLanguage().getLocale());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Reports this launch (app, camera, phone) to the server; failures are only logged.
     */
    public void recordAppLaunch() {
        FrameworksConfig config = getFrameworksConfig();
        FrameworkRequest.recordAppLaunch(config.getAppNameForRequest(), config.getCameraLastConnectSerial(),
                config.getCameraLastConnectedFirmwareVersion(), FrameworksSystemUtils.getAppVersionName(),
                FrameworksSystemUtils.getDeviceId(this), Build.MODEL, "Android " + Build.VERSION.RELEASE)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> sLogger.d("recordAppLaunch " + result.code),
                        throwable -> sLogger.e("recordAppLaunch failed " + throwable));
    }

    public synchronized LooperThread getRealmThread() {
        if (mRealmThread == null) {
            mRealmThread = new LooperThread("RealmThread");
        }
        return mRealmThread;
    }

    public synchronized LooperThread getGlideThread() {
        if (mGlideThread == null) {
            mGlideThread = new LooperThread("GlideThread");
        }
        return mGlideThread;
    }

    /**
     * A started HandlerThread with its Handler.
     */
    public static class LooperThread extends HandlerThread {

        private final Handler mHandler;

        LooperThread(String name) {
            super(name);
            start();
            mHandler = new Handler(getLooper());
        }

        public Handler getHandler() {
            return mHandler;
        }

        public boolean post(Runnable runnable) {
            return mHandler.post(runnable);
        }
    }
}
