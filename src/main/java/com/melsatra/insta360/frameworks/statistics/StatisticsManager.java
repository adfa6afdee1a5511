/*
 * Buffers statistics records as files in a directory and later uploads them in one batch. Saving
 * and uploading are both queued on one shared single-thread executor, so tasks run one at a time
 * in submission order: a save submitted before an upload is on disk when that upload lists the
 * directory. SaveFileTask writes each content string to a new file named by a timestamp.
 * UploadTask reads every file in the directory, parses each as a JSON array, merges them into one
 * records array, posts it through FrameworkRequest.collect, and deletes every file it listed once
 * the server reports success.
 */
package com.melsatra.insta360.frameworks.statistics;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.request.FrameworkRequest;
import com.melsatra.insta360.frameworks.request.model.CollectResultData;
import com.melsatra.insta360.frameworks.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatisticsManager {
    private static StatisticsManager sInstance;
    private static final Logger sLogger = Logger.getLogger(StatisticsManager.class);
    /**
     * One worker thread, so file writes and uploads never overlap and run in the order they were
     * submitted.
     */
    private ExecutorService mExecutorService;

    private StatisticsManager() {
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances, each
     * with its own executor.
     */
    public synchronized static StatisticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new StatisticsManager();
        }
        return sInstance;
    }

    /**
     * Returns at once; the read and upload run later on the executor thread.
     */
    public void uploadRecord(String filePath) {
        mExecutorService.execute(new UploadTask(filePath));
    }

    /**
     * filePath names a directory; each call adds one new file inside it.
     */
    public void saveStatisticsDataToFile(String value, String filePath) {
        mExecutorService.execute(new SaveFileTask(value, filePath));
    }

    private class SaveFileTask implements Runnable {
        private String mContent;
        private String mFilePath;

        public SaveFileTask(String value, String filePath) {
            mContent = value;
            mFilePath = filePath;
        }

        @Override
        public void run() {
            // With empty or null content or directory path, nothing is written.
            if (TextUtils.isEmpty(mContent) || TextUtils.isEmpty(mFilePath)) {
                return;
            }
            File parentFile = new File(mFilePath);
            // mkdir creates only the last directory level, so the parent of mFilePath must already
            // exist for it to succeed.
            if (!parentFile.exists()) {
                parentFile.mkdir();
            }
            // Each save goes to a new file named by the current time in milliseconds, for example
            // "1234567890123", moved to the next free millisecond if that name is already taken.
            long name = System.currentTimeMillis();
            File file = new File(parentFile, "" + name);
            while (file.exists()) {
                file = new File(parentFile, "" + (++name));
            }
            FileUtils.saveToFile(file, mContent);
        }
    }

    private class UploadTask implements Runnable {
        private String mFilePath;

        public UploadTask(String filePath) {
            mFilePath = filePath;
        }

        @Override
        public void run() {
            File fileDir = new File(mFilePath);

            if (!fileDir.exists()) {
                sLogger.e("file dir not exist!");
                return;
            }

            // listFiles returns null when the path is not a directory or cannot be read.
            File[] files = fileDir.listFiles();
            if (files == null) {
                sLogger.e("files is null!");
                return;
            }

            BufferedReader reader = null;
            JSONArray allContent = new JSONArray();
            // Lines are joined without separators, so a JSON array written across several lines
            // still parses as one.
            for (int i = 0; i < files.length; i++) {
                try {
                    reader = new BufferedReader(new FileReader(files[i]));
                    StringBuilder builder = new StringBuilder();
                    String str;
                    while ((str = reader.readLine()) != null) {
                        builder.append(str);
                    }
                    // Empty files add nothing here, but they are still deleted after a successful
                    // upload, because the deletion loop covers the whole files array.
                    if (TextUtils.isEmpty(builder)) {
                        continue;
                    }
                    // Content that is not a JSON array raises JSONException, which is printed, and
                    // the loop goes on with the next file. For example, two files holding [a,b]
                    // and [c] give records [a,b,c].
                    JSONArray jsonArray = JSONArray.parseArray(String.valueOf(builder));
                    if (jsonArray == null || jsonArray.isEmpty()) {
                        continue;
                    }
                    allContent.addAll(jsonArray);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Reset so that, if opening the next file fails, this finally block does
                        // not close the previous, already closed reader again.
                        reader = null;
                    }
                }
            }

            // No records in any file: no request is sent and the files stay on disk.
            if (allContent.size() == 0) {
                sLogger.e("JsonArray length is 0!");
                return;
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("app", FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest());
                // Request body shape: {"app": configured app name, "records": merged entries from
                // all files}.
                jsonObject.put("records", allContent);
                sLogger.d("record JSON: " + jsonObject.toString());
                RxNetworkHelper.pack(FrameworkRequest.collect(jsonObject), CollectResultData.class)
                        .subscribe(new InstaApiSubscriber<CollectResultData>() {

                            @Override
                            public void onApiSuccess(CollectResultData result) {
                                sLogger.d("Collect onApiSuccess");
                                // Deletes every file from the listing, including empty or
                                // unparsable ones; files saved after the listing stay for the next
                                // upload.
                                for (int i = 0; i < files.length; i++) {
                                    files[i].delete();
                                }
                            }

                            @Override
                            public void onApiError(InstaApiError error) {
                                // On an API or plain error no file is deleted, so the next
                                // uploadRecord sends the same records again.
                                sLogger.d("Collect onApiError" + error.toString());
                            }

                            @Override
                            public void onPlainError(Throwable throwable) {
                                throwable.printStackTrace();
                                sLogger.d("Collect onPlainError");
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
