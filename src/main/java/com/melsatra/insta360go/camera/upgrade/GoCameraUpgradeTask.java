/*
 * Uploads one local file to an HTTP endpoint as a single-part multipart/form-data POST on an
 * AsyncTask background thread. It reports percent progress and turns the HTTP outcome into an
 * integer result code for a listener. The constructor fixes the file, URL, listener and a random
 * boundary. doInBackground works out the exact body length, then streams the part header, the file
 * in chunks and the closing boundary before reading the status. cancel() sets the cancelled flag
 * and drops the connection kept in mCon; AsyncTask then delivers the result once through
 * onCancelled or onPostExecute, which clears the listener.
 */
package com.melsatra.insta360go.camera.upgrade;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.log.Logger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class GoCameraUpgradeTask extends AsyncTask<String, Integer, Integer> {

    private static final Logger sLogger = Logger.getLogger(GoCameraUpgradeTask.class);

    private File mFile;
    private String mUploadUrl;
    /**
     * Generated once per task from a random UUID, so every line that uses it has a fixed length
     * that can be counted before writing.
     */
    private String mBoundary;
    private IGoCameraUpgradeResultListener mGoCameraUpgradeResultListener;
    /**
     * Kept so cancel(), called from another thread, can disconnect the live request; disconnect()
     * resets it to null.
     */
    private HttpURLConnection mCon;

    public GoCameraUpgradeTask(String filePath, String uploadUrl, IGoCameraUpgradeResultListener listener) {
        mFile = new File(filePath);
        mUploadUrl = uploadUrl;
        mGoCameraUpgradeResultListener = listener;
        mBoundary = UUID.randomUUID().toString();
    }

    @Override
    protected Integer doInBackground(String... strings) {
        // Returns the same code that onCancelled reports, without opening the file's connection.
        if (isCancelled()) return -14046;
        try (FileInputStream fileInputStream = new FileInputStream(mFile)) {
            HttpURLConnection con = (HttpURLConnection) new URL(mUploadUrl).openConnection();
            mCon = con;
            // 设置输出
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setAllowUserInteraction(false);
            StringBuilder lineStart = new StringBuilder();
            lineStart.append("--").append(mBoundary).append("\r\n");
            StringBuilder lineHead = new StringBuilder();
            lineHead.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(mFile.getName()).append("\"\r\n");
            StringBuilder lineType = new StringBuilder();
            // The trailing space before CRLF is written and counted, because the same builder is
            // both measured and sent.
            lineType.append("Content-Type:application/octet-stream ").append("\r\n");
            StringBuilder lineBlank = new StringBuilder();
            lineBlank.append("\r\n");
            StringBuilder lineBlank2 = new StringBuilder();
            lineBlank2.append("\r\n");
            StringBuilder lineEnd = new StringBuilder();
            lineEnd.append("--").append(mBoundary).append("--").append("\r\n");
            // Must equal the exact number of body bytes written. For a 36-character UUID boundary,
            // lineStart is 2+36+2 = 40 bytes and lineEnd is 2+36+2+2 = 42 bytes; the two CRLF
            // blanks add 2 each, plus the header lines and mFile.length().
            long totalLength = lineStart.toString().getBytes("UTF-8").length +
                    lineHead.toString().getBytes("UTF-8").length +
                    lineType.toString().getBytes("UTF-8").length +
                    lineBlank.toString().getBytes("UTF-8").length +
                    lineBlank2.toString().getBytes("UTF-8").length +
                    lineEnd.toString().getBytes("UTF-8").length +
                    mFile.length();
            sLogger.i("totalLength: " + totalLength);

            // 必须预编内容总长度，Content-Length = totalLength
            con.setFixedLengthStreamingMode(totalLength);
            // Method and headers are set before connect(), because they cannot be changed once the
            // request has started.
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Close");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + mBoundary);

            // 设置连接超时时间以及读取超时等待时间
            con.setConnectTimeout(30000);
            con.setReadTimeout(60000);
            con.connect();
            DataOutputStream outputStream = new DataOutputStream(con.getOutputStream());

            // writeBytes keeps only the low byte of each char, which is enough for these ASCII
            // lines; the filename line goes through UTF-8 so a non-ASCII name matches its counted
            // length.
            outputStream.writeBytes(lineStart.toString());
            outputStream.write(lineHead.toString().getBytes("UTF-8"));
            outputStream.writeBytes(lineType.toString());
            outputStream.writeBytes(lineBlank.toString());

            // The chunk size is whatever the stream reports as available, capped at 262144 bytes;
            // a 1 MiB file gives 262144, and an empty file gives 0.
            int bufferSize = Math.min(fileInputStream.available(), 256 * 1024);
            // 创建读写缓冲区
            byte[] buffer = new byte[bufferSize];
            long uploadLength = 0;
            // 读取文件
            int length = fileInputStream.read(buffer, 0, bufferSize);
            // When available() reaches 0, bufferSize becomes 0 and read(buffer, 0, 0) returns 0,
            // which ends the loop; an empty file skips the loop entirely, so there is no division
            // by its zero length.
            while (length > 0) {
                // Checked before each chunk so a cancel stops the upload within one chunk.
                if (isCancelled()) {
                    disconnect();
                    return -14046;
                }
                outputStream.write(buffer, 0, bufferSize);
                uploadLength += bufferSize;
                // Percent of the file sent so far; for example 262144 of 1048576 bytes gives 25.
                publishProgress((int) (uploadLength * 100 / mFile.length()));
                bufferSize = Math.min(fileInputStream.available(), 256 * 1024);
                length = fileInputStream.read(buffer, 0, bufferSize);
            }

            outputStream.writeBytes(lineBlank2.toString());
            outputStream.writeBytes(lineEnd.toString());

            publishProgress(100);

            // 获取返回码
            int responseCode = con.getResponseCode();
            String message = con.getResponseMessage();
            sLogger.d("update firmware to camera, http url connection: response code: " + responseCode + ", response message: " + message);
            fileInputStream.close();
            outputStream.flush();
            outputStream.close();
            disconnect();
            
            // A cancel that arrives while waiting for the reply overrides whatever status came
            // back.
            if (isCancelled()) {
                return -14046;
            }

            if (responseCode == 200) {
                sLogger.d("camera upload firmware ok");
                // ok
                return 0;
            }
            if (responseCode == 400) {
                sLogger.e("camera upload firmware http error 400");
                // 查看消息体，映射进相机定义错误码
                if (!TextUtils.isEmpty(message)) {
                    return Integer.parseInt(message);
                }
                return 400;
            }
            if (responseCode == 500) {
                sLogger.e("camera upload firmware http error 500");
                // 查看消息体，映射进相机定义错误码
                if (!TextUtils.isEmpty(message)) {
                    return Integer.parseInt(message);
                }
                return 500;
            }
            sLogger.e("camera upload firmware http error other");
            // Any status other than 200, 400 or 500 gets this single code.
            return -14004;
        } catch (IOException e) {
            sLogger.e("camera upload firmware io exception");
            e.printStackTrace();
            disconnect();
            return -14005;
        }
    }

    /**
     * Can be called repeatedly; only the first call after a connection opens has any effect.
     */
    private void disconnect() {
        if (mCon != null) {
            mCon.disconnect();
            mCon = null;
        }
    }
    
    /**
     * Setting the flag first means that, when the dropped connection makes doInBackground fail,
     * the task is already marked cancelled and its result goes through onCancelled.
     */
    public void cancel() {
        // super.cancel 要在调用 disconnect 之前
        super.cancel(false);
        disconnect();
    }

    @Override
    protected void onPostExecute(Integer integer) {
        sLogger.d("upload firmware to camera result: " + integer);
        // The listener is cleared after its first result, so onResult is delivered at most once.
        if (mGoCameraUpgradeResultListener != null) {
            mGoCameraUpgradeResultListener.onResult(integer);
            mGoCameraUpgradeResultListener = null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        sLogger.d("upload firmware to camera progress: " + values[0]);
        if (mGoCameraUpgradeResultListener != null) {
            mGoCameraUpgradeResultListener.onProgress(values[0]);
        }
    }

    @Override
    protected void onCancelled() {
        sLogger.d("upload firmware to camera cancel");
        super.onCancelled();
        // Reports the same cancel code doInBackground returns, then clears the listener like
        // onPostExecute.
        if (mGoCameraUpgradeResultListener != null) {
            mGoCameraUpgradeResultListener.onResult(-14046);
            mGoCameraUpgradeResultListener = null;
        }
    }

    public interface IGoCameraUpgradeResultListener {

        /**
         * 在 onProgressUpdate 中调用
         */
        void onProgress(int progress);

        /**
         * 在 onPostExecute、onCancelled 中调用
         */
        void onResult(int code);
    }
}
