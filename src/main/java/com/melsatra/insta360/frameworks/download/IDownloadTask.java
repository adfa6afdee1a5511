/*
 * Defines a download task bound to one IWork that can be started, stopped and polled for progress,
 * plus a callback reporting progress, completion speed or an error code with destination paths.
 */
package com.melsatra.insta360.frameworks.download;

import com.melsatra.insta360.frameworks.model.IWork;

import java.util.ArrayList;

/**
 * Base interface of all download tasks
 */
public interface IDownloadTask {

    IWork getWork();

    int getProgress();

    void start();

    void stop();


    interface IDownloadTaskCallback {

        void onProgress(IWork work, ArrayList<String> destFiles, int progress);

        void onComplete(IWork work, ArrayList<String> destFiles, long downloadSpeed);

        void onError(IWork work, ArrayList<String> destFiles, int errorCode);

    }

}
