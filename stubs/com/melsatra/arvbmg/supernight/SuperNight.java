/* Stand-in for the render SDK's night-shot merge. No merging here: on its own thread it writes the
 * first input as the output and reports through the callback. */
package com.melsatra.arvbmg.supernight;

import com.melsatra.algorithm.FileCopy;

import java.util.List;

public class SuperNight {
    public interface ISuperNightCallback {
        void onSuperNightCallback(boolean isSuccess, String message);
    }

    private ISuperNightCallback callback;
    private volatile boolean cancelled;

    public void setSuperNightCallback(ISuperNightCallback callback) {
        this.callback = callback;
    }

    public void doSuperNightAsync(final List<String> paths, final String outputPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = !cancelled && paths != null && !paths.isEmpty() && FileCopy.copy(paths.get(0), outputPath);
                if (callback != null) callback.onSuperNightCallback(ok, ok ? "ok" : "failed");
            }
        }, "SuperNight").start();
    }

    public void cancel() {
        cancelled = true;
    }
}
