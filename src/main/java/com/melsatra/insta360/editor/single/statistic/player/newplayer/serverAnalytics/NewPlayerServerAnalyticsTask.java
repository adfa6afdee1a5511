/*
 * Uploads locally saved editor records. In the background it reads every file in the directory
 * passed to the constructor, parses each whole file as one JSON object and gathers them into one
 * array. That array is wrapped into a single "EditerData" record with the app name and a timestamp
 * and posted through FrameworkRequest.collect. Only the success callback deletes the files, so
 * after an API or plain error they stay on disk, and every failure is only logged.
 */
package com.melsatra.insta360.editor.single.statistic.player.newplayer.serverAnalytics;

import android.os.AsyncTask;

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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class NewPlayerServerAnalyticsTask extends AsyncTask<String, Object, Object> {
    private static Logger sLogger = Logger.getLogger(NewPlayerServerAnalyticsTask.class);
    private String fileDir;

    public NewPlayerServerAnalyticsTask(String dir){
        fileDir = dir;
    }

    @Override
    protected Object doInBackground(String... params) {
        // The directory path must be non-null, because the File constructor throws
        // NullPointerException on a null path.
        File fileUtils = new File(fileDir);
        if (!fileUtils.exists()) {
            sLogger.e( "file dir not exist!");
            return null;
        }
        // listFiles returns null when the path is not a directory or cannot be read, which the
        // next check handles. The array is final because the anonymous success callback captures
        // it.
        final File[] files =  fileUtils.listFiles();
        if (files == null) {
            sLogger.e( "files is null!");
            return null;
        }

        JSONArray editDataList = new JSONArray();

        for (int i = 0; i < files.length; i++) {
            JSONObject jsonObject;
            // Lines are joined without their line breaks. A file that cannot be opened (a
            // subdirectory included), fails while reading or is not valid JSON is skipped, and the
            // loop goes on.
            try (FileReader fileReader = new FileReader(files[i]);
                 BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                StringBuilder sb = new StringBuilder();
                String tempStr;
                while ((tempStr = bufferedReader.readLine()) != null) {
                    sb.append(tempStr);
                }
                jsonObject = JSONObject.parseObject(String.valueOf(sb));
                editDataList.add(jsonObject);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Nothing is sent when no file produced an object, which includes an empty directory.
        if (editDataList.size() == 0){
            sLogger.e("JsonArray length is 0!");
            return null;
        }

        // Builds {"app": name, "records": [{"event": "EditerData", "data": {"editDataList":
        // [...]}, "timestamp": ms}]}, so all parsed files travel in one record.
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("app", FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest());
            JSONArray jsonArray2 = new JSONArray();
            JSONObject jsonObject2 = new JSONObject();
            JSONObject jsonObject3 = new JSONObject();
            jsonObject3.put("editDataList", editDataList);
            jsonObject2.put("event", "EditerData");
            jsonObject2.put("data", jsonObject3);
            jsonObject2.put("timestamp",System.currentTimeMillis());

            jsonArray2.add(jsonObject2);
            jsonObject1.put("records", jsonArray2);
            sLogger.d("record JSON: " + jsonObject1.toString());
            RxNetworkHelper.pack(FrameworkRequest.collect(jsonObject1), CollectResultData.class)
                    .subscribe(new InstaApiSubscriber<CollectResultData>() {
                        @Override
                        public void onApiSuccess(CollectResultData data) {
                            sLogger.d("Collect onApiSuccess");
                            // uploaded records are no longer needed locally
                            for (int i =0; i<files.length; i++){
                                // Deletes each entry of the listing taken before reading, so files
                                // that appear in the directory after that listing are kept.
                                files[i].delete();
                            }
                        }

                        @Override
                        public void onApiError(InstaApiError e) {
                            sLogger.d("Collect onApiError" + e.toString());
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            e.printStackTrace();
                            sLogger.d("Collect onPlainError");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Always returns null; the outcome shows only in the logs and in which files remain on
        // disk.
        return null;
    }
}
