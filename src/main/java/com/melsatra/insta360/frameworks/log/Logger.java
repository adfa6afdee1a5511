/*
 * Logs through Android with a tag and an on/off switch for each instance, plus one static level
 * threshold that applies to every Logger. Each of v, d, i, w and e sends the message to
 * Crashlytics when Fabric is initialized and a Crashlytics instance exists, and to
 * android.util.Log otherwise. The f-prefixed variants do the same and also hand the message to
 * FileLogger.INSTANCE. With LEVEL at 1, every level passes.
 */
package com.melsatra.insta360.frameworks.log;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class Logger {

    // 日志级别
    private static int LEVEL = 1;
    /**
     * A message is emitted when LEVEL <= its constant; with LEVEL at 3, v and d (1 and 2) would be
     * dropped and i, w and e kept.
     */
    private static final int LOG_DEBUG = 2;
    private static final int LOG_ERROR = 5;
    private static final int LOG_INFORMATION = 3;
    private static final int LOG_VERBOSE = 1;
    private static final int LOG_WARNING = 4;

    /**
     * The factories build it as "Logger: " plus the name, so getLogger("FileLoggerExporter") tags
     * with "Logger: FileLoggerExporter".
     */
    private String mName;
    /**
     * When false, the instance writes nothing at all, including through t and ft.
     */
    private boolean mEnabled;

    /**
     * Uses the name as the tag unchanged; only the static factories add the "Logger: " prefix.
     */
    public Logger(String name, boolean enabled) {
        mName = name;
        mEnabled = enabled;
    }

    public static Logger getLogger(String name) {
        return new Logger("Logger: " + name, true);
    }

    public static Logger getLogger(String name, boolean enabled) {
        return new Logger("Logger: " + name, enabled);
    }

    /**
     * Uses the simple class name, so two classes with the same simple name in different packages
     * share a tag.
     */
    public static Logger getLogger(Class cls) {
        return new Logger("Logger: " + cls.getSimpleName(), true);
    }

    public static Logger getLogger(Class cls, boolean enabled) {
        return new Logger("Logger: " + cls.getSimpleName(), enabled);
    }

    public void v(String msg) {
        if (LEVEL <= LOG_VERBOSE) {
            if (mEnabled) {
                // Each message goes to exactly one of the two outputs: Crashlytics when it is set
                // up, otherwise logcat.
                if (Fabric.isInitialized() && Crashlytics.getInstance() != null) {
                    Crashlytics.log(Log.VERBOSE, mName, msg);
                } else {
                    Log.v(mName, msg);
                }
            }
        }
    }

    public void d(String msg) {
        if (LEVEL <= LOG_DEBUG) {
            if (mEnabled) {
                if (Fabric.isInitialized() && Crashlytics.getInstance() != null) {
                    Crashlytics.log(Log.DEBUG, mName, msg);
                } else {
                    Log.d(mName, msg);
                }
            }
        }
    }

    public void i(String msg) {
        if (LEVEL <= LOG_INFORMATION) {
            if (mEnabled) {
                if (Fabric.isInitialized() && Crashlytics.getInstance() != null) {
                    Crashlytics.log(Log.INFO, mName, msg);
                } else {
                    Log.i(mName, msg);
                }
            }
        }
    }

    public void w(String msg) {
        if (LEVEL <= LOG_WARNING) {
            if (mEnabled) {
                if (Fabric.isInitialized() && Crashlytics.getInstance() != null) {
                    Crashlytics.log(Log.WARN, mName, msg);
                } else {
                    Log.w(mName, msg);
                }
            }
        }
    }

    public void e(String msg) {
        if (LEVEL <= LOG_ERROR) {
            if (mEnabled) {
                if (Fabric.isInitialized() && Crashlytics.getInstance() != null) {
                    Crashlytics.log(Log.ERROR, mName, msg);
                } else {
                    Log.e(mName, msg);
                }
            }
        }
    }

    /**
     * Ignores LEVEL and does nothing unless Crashlytics is available.
     */
    public void t(Throwable throwable) {
        if (mEnabled && Fabric.isInitialized() && Crashlytics.getInstance() != null) {
            Crashlytics.logException(throwable);
        }
    }

    public void fv(String msg) {
        if (LEVEL <= LOG_VERBOSE) {
            if (mEnabled) {
                if (Fabric.isInitialized() && Crashlytics.getInstance() != null) {
                    Crashlytics.log(Log.VERBOSE, mName, msg);
                } else {
                    Log.v(mName, msg);
                }
                // The file write runs after either branch, so file logs are written whether or not
                // Crashlytics is active.
                FileLogger.INSTANCE.v(mName, msg);
            }
        }
    }

    public void fd(String msg) {
        if (LEVEL <= LOG_DEBUG) {
            if (mEnabled) {
                if (Fabric.isInitialized() && Crashlytics.getInstance() != null) {
                    Crashlytics.log(Log.DEBUG, mName, msg);
                } else {
                    Log.d(mName, msg);
                }
                FileLogger.INSTANCE.d(mName, msg);
            }
        }
    }

    public void fi(String msg) {
        if (LEVEL <= LOG_INFORMATION) {
            if (mEnabled) {
                if (Fabric.isInitialized() && Crashlytics.getInstance() != null) {
                    Crashlytics.log(Log.INFO, mName, msg);
                } else {
                    Log.i(mName, msg);
                }
                FileLogger.INSTANCE.i(mName, msg);
            }
        }
    }

    public void fw(String msg) {
        if (LEVEL <= LOG_WARNING) {
            if (mEnabled) {
                if (Fabric.isInitialized() && Crashlytics.getInstance() != null) {
                    Crashlytics.log(Log.WARN, mName, msg);
                } else {
                    Log.w(mName, msg);
                }
                FileLogger.INSTANCE.w(mName, msg);
            }
        }
    }

    public void fe(String msg) {
        if (LEVEL <= LOG_ERROR) {
            if (mEnabled) {
                if (Fabric.isInitialized() && Crashlytics.getInstance() != null) {
                    Crashlytics.log(Log.ERROR, mName, msg);
                } else {
                    Log.e(mName, msg);
                }
                FileLogger.INSTANCE.e(mName, msg);
            }
        }
    }

    /**
     * Unlike t, this writes the throwable to FileLogger even without Crashlytics; it also ignores
     * LEVEL.
     */
    public void ft(Throwable throwable) {
        if (mEnabled) {
            if (Fabric.isInitialized() && Crashlytics.getInstance() != null) {
                Crashlytics.logException(throwable);
            }
            FileLogger.INSTANCE.e(mName, throwable);
        }
    }
}
