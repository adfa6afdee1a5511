/*
 * Runs callbacks against Realm instances opened from a configuration, caching them by realm file
 * name. On the main thread, runSync reuses one cached instance per file that stays open. On any
 * other thread, it opens a fresh instance, runs the callback and closes it. runOnRealmThread posts
 * work to the application's realm thread and keeps a separate cache there, since a Realm instance
 * belongs to the thread that opened it.
 */
package com.melsatra.insta360.frameworks.util;

import android.os.Looper;
import android.os.SystemClock;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.HashMap;

public class RealmUtils {

    public interface RealmRunnable<T> {

        T run(Realm realm);
    }

    public interface RealmRunnable0 {

        void run(Realm realm);
    }

    /**
     * Keys are getRealmFileName, so configurations with the same file name share one cached
     * instance.
     */
    private static HashMap<String, Realm> sMainThreadHashMap = new HashMap<>();
    private static HashMap<String, Realm> sRealmThreadHashMap = new HashMap<>();
    private static final Logger sLogger = Logger.getLogger(RealmUtils.class);

    public static void runSync(RealmConfiguration configuration, RealmRunnable0 runnable) {
        // Adapts the void callback to the generic form by returning null.
        runSync(configuration, realm -> {
            runnable.run(realm);
            return null;
        });
    }

    public static <T> T runSync(RealmConfiguration configuration, RealmRunnable<T> runnable) {
        T t = null;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            String name = configuration.getRealmFileName();
            Realm realm = sMainThreadHashMap.get(name);
            if (realm == null) {
                realm = createRealm(configuration);
                sMainThreadHashMap.put(name, realm);
            }
            t = runnable.run(sMainThreadHashMap.get(name));
        } else {
            // Managed objects from this instance become unusable once it is closed below, so the
            // callback should return plain values.
            Realm realm = createRealm(configuration);
            t = runnable.run(realm);
            realm.close();
        }

        return t;
    }

    public static void runOnRealmThread(RealmConfiguration configuration, RealmRunnable0 runnable) {
        // The work runs asynchronously and its result is not returned to the caller.
        FrameworksApplication.getInstance().getRealmThread().post(() -> {
            String name = configuration.getRealmFileName();
            Realm realm = sRealmThreadHashMap.get(name);
            if (realm == null) {
                realm = createRealm(configuration);
                sRealmThreadHashMap.put(name, realm);
            }
            runnable.run(sRealmThreadHashMap.get(name));
        });
    }

    private static Realm createRealm(RealmConfiguration configuration) {
        // Measures how long opening takes, in uptime milliseconds, and logs it.
        long time = SystemClock.uptimeMillis();
        Realm realm = Realm.getInstance(configuration);
        time = SystemClock.uptimeMillis() - time;
        sLogger.d("create realm: " + configuration.getRealmFileName() + " cost: " + time + "ms");
        return realm;
    }
}
