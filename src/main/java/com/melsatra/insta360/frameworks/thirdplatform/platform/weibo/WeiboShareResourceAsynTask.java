/*
 * Uploads a local panorama image to Weibo's multimedia API on a background thread in three steps.
 * An init request returns a file token and section size, the file is then split into section files
 * named by their MD5, and each section is sent in its own POST. doInBackground runs the steps in
 * that order because splitting needs the section size and each upload needs the token and the
 * section list, all of which are kept in fields. Progress is reported as random values inside a
 * fixed range per step. The final integer, 0 for success or a negative code, reaches the listener
 * on the main thread through onPostExecute, along with any server error_code as the sub-code.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.weibo;

import android.os.AsyncTask;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.ThirdPlatformUtils;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WeiboShareResourceAsynTask extends AsyncTask<String, Float, Integer> {

    private static Logger sLogger = Logger.getLogger(WeiboShareResourceAsynTask.class);

    /**
     * Source file path, title and visibility choice for the post, plus the listener that gets
     * progress and the result; both are set once in the constructor.
     */
    IThirdPlatformApi.ShareResourcesParams mWeiboShareResourceParams;
    IThirdPlatformApi.IShareResultListener mShareResultListener;

    /**
     * Token from the init reply, sent with every section upload.
     */
    private String mFileToken;
    /**
     * Section files in source order; an index into this list times mSectionSize gives that
     * section's start offset in the source.
     */
    private List<File> mUploadFileList;
    /**
     * Bytes per section, taken from the init reply's length field, which counts kilobytes.
     */
    private int mSectionSize;

    public static final String WEIBO_INIT_URL = "https://multimedia.api.weibo.com/2/multimedia/open_init.json";

    /**
     * Server error_code from the last non-200 reply, or -1 when none was read; on failure it is
     * passed as the listener's sub-code.
     */
    private int mSubErrorCode = -1;

    public WeiboShareResourceAsynTask(IThirdPlatformApi.ShareResourcesParams params, IThirdPlatformApi.IShareResultListener shareResultListener) {
        mWeiboShareResourceParams = params;
        mShareResultListener = shareResultListener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Any non-zero result counts as failure and is passed on as the main error code.
        if (result != 0) {
            if (mShareResultListener != null) {
                mShareResultListener.onFail(result, mSubErrorCode, "");
            }
        } else {
            if (mShareResultListener != null) {
                mShareResultListener.onSuccess();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        if (mShareResultListener != null) {
            // Only the first value of each publishProgress call is forwarded.
            mShareResultListener.onProgress(values[0]);
        }
    }

    /**
     * Checks for cancellation before each step and before each section and returns -21006, but a
     * step that is already running is not interrupted. The params array is not used; all input
     * comes from the constructor.
     */
    @Override
    protected Integer doInBackground(String[] params) {
        int result;

        // init
        if (isCancelled()) {
            return -21006;
        }
        result = init();
        if (result != 0) {
            return result;
        } else {
            publishProgress(ThirdPlatformUtils.getRandromProgress(0.1f, 0.3f));
        }

        // split file
        mUploadFileList = new ArrayList<File>();
        if (isCancelled()) {
            return -21006;
        }
        result = splitFileSections();
        if (result != 0) {
            return result;
        } else {
            publishProgress(ThirdPlatformUtils.getRandromProgress(0.3f, 0.5f));
        }

        // upload file sections
        int uploadResult;
        for (int i = 0; i < mUploadFileList.size(); i++) {
            if (isCancelled()) {
                return -21006;
            }
            uploadResult = upload(i);
            // A reply containing "fid" means the server has the whole file, so success is returned
            // even if sections remain. -21007 means one section was accepted and the loop moves
            // on. If no reply carries "fid", the file is incomplete and -21005 is returned.
            if (uploadResult == 0) {
                return uploadResult;
            } else if (uploadResult == -21007) {
                // With 4 sections, section 0 reports a random value between 0.5 and 0.6725 and
                // section 1 a value between 0.6725 and 0.845, since each accepted section moves
                // the range by 0.69 divided by the section count.
                publishProgress(ThirdPlatformUtils.getRandromProgress(0.5f + (float) i * 0.69f / (float) mUploadFileList.size(), 0.5f + (float) (i + 1) * 0.69f / (float) mUploadFileList.size()));
            } else {
                return uploadResult;
            }
        }

        return -21005;
    }

    /**
     * Asks the init endpoint for a file token and section size, sending the file's name, byte
     * length and MD5 along with the post text and visibility. It returns 0 on HTTP 200, -21003
     * with mSubErrorCode set on any other status, and -21001 on any exception, including a reply
     * that is not JSON. A 200 reply without fileToken or length still returns 0 and leaves those
     * fields as they were.
     */
    private int init() {
        sLogger.d("Weibo init");
        HttpPost post = new HttpPost(WEIBO_INIT_URL);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()).getToken()));
        params.add(new BasicNameValuePair("type", "panorama_image"));
        params.add(new BasicNameValuePair("name", new File(mWeiboShareResourceParams.mFilePath).getName()));
        params.add(new BasicNameValuePair("length", "" + new File(mWeiboShareResourceParams.mFilePath).length()));
        params.add(new BasicNameValuePair("check", getMD5(mWeiboShareResourceParams.mFilePath)));
        params.add(new BasicNameValuePair("client", "android"));
        params.add(new BasicNameValuePair("status_text", mWeiboShareResourceParams.mTitle));
        // status_visible is 0 only when the selected item's id is everyone, and 1 for any other
        // id.
        params.add(new BasicNameValuePair("status_visible", "" + ((mWeiboShareResourceParams.mBaseSelectParamsItem.getId().equals("everyone")) ? 0 : 1)));

        // the access token (first entry) is left out of the log
        sLogger.d("weibo init params: " + params.subList(1, params.size()).toString());

        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            post.setHeader("Content-Type", "application/x-www-form-urlencoded");

            DefaultHttpClient client = new DefaultHttpClient();
            HttpParams httpParams = client.getParams();
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
            HttpResponse response = client.execute(post);
            String result = EntityUtils.toString(response.getEntity());
            sLogger.d("Weibo init result: " + result);
            if (response.getStatusLine().getStatusCode() == 200) {
                sLogger.i("Weibo init success");
                JSONObject jobj = new JSONObject(result);
                if (jobj.has("fileToken")) {
                    mFileToken = jobj.getString("fileToken");
                }
                if (jobj.has("length")) {
                    // A length of 512 gives 512 * 1024 = 524288 bytes per section.
                    mSectionSize = jobj.getInt("length") * 1024;
                }
                return 0;
            } else {
                sLogger.d("Weibo init fail: " + response.getStatusLine().getStatusCode());
                JSONObject jobj = new JSONObject(result);
                // If the error body has no error_code, getInt throws and the catch below turns the
                // result into -21001.
                mSubErrorCode = jobj.getInt("error_code");
                return -21003;
            }
        } catch (Exception e) {
            e.printStackTrace();
            sLogger.e("Weibo init fail");
            return -21001;
        }
    }

    /**
     * Copies the source file into consecutive section files of mSectionSize bytes in a temp folder
     * beside it, renames each one to its MD5 and appends it to mUploadFileList. It returns -21012
     * on the first IOException, and the sections already added stay in the list.
     */
    private int splitFileSections() {
        sLogger.d("Weibo split file sections");
        File srcFile = new File(mWeiboShareResourceParams.mFilePath);
        String srcDirStr = srcFile.getParent();
        // The folder is marked for deletion when the VM exits, which succeeds only if it is empty
        // by then.
        File tempDir = new File(srcDirStr + "/" + "temp");
        tempDir.deleteOnExit();
        tempDir.mkdirs();

        long srcFileSize = new File(mWeiboShareResourceParams.mFilePath).length();
        // Section count is size / mSectionSize + 1: a 1,200,000-byte file with 524288-byte
        // sections gives 2 + 1 = 3 sections, the last one holding 151424 bytes.
        int sectionSize = (int) (srcFileSize / mSectionSize) + 1;
        for (int i = 0; i < sectionSize; i++) {
            try {
                File sectionFile = new File(tempDir, "section_" + i);
                // Any leftover file with the same name is deleted first, so the section starts
                // empty.
                sectionFile.delete();
                sectionFile.createNewFile();

                FileOutputStream fos = new FileOutputStream(sectionFile);
                FileInputStream fis = new FileInputStream(new File(mWeiboShareResourceParams.mFilePath));

                byte[] data = new byte[8056];
                // Each read asks for at most one buffer of 8056 bytes and never more than what is
                // left of the section; with 524288-byte sections, the last read comes after 65
                // full reads (523640 bytes) and asks for 648.
                int availableLen = (data.length + 0 < mSectionSize) ? data.length : (mSectionSize - 0);
                int readLen;
                int totalLen = 0;
                // Each section opens its own stream and skips to i * mSectionSize; at end of file
                // read returns -1 and the loop stops, so the last section holds only the remaining
                // bytes.
                fis.skip(mSectionSize * i);

                while (availableLen > 0) {
                    readLen = fis.read(data, 0, availableLen);
                    if (readLen > 0) {
                        fos.write(data, 0, readLen);
                        totalLen += readLen;
                    } else {
                        break;
                    }
                    availableLen = (data.length + totalLen < mSectionSize) ? data.length : (mSectionSize - totalLen);
                }
                fis.close();
                fos.close();

                // Naming the section file by its MD5 lets upload send the file name as the
                // sectioncheck value.
                String md5Name = getMD5(sectionFile.getAbsolutePath());
                File md5File = new File(sectionFile.getParentFile(), md5Name);

                FileUtils.move(sectionFile, md5File, true);
                mUploadFileList.add(md5File);
            } catch (IOException e) {
                sLogger.e("Weibo split file sections fail!!");
                e.printStackTrace();
                return -21012;
            }
        }

        return 0;
    }

    /**
     * Posts one section as the raw request body, with the access token, file token, MD5 name and
     * start offset in the query string. It returns 0 when the reply has fid and -21007 when it has
     * succ. Any other 200 reply or any exception gives -21005, and every other status gives -21004
     * with mSubErrorCode set.
     */
    public int upload(int idx) {
        // Offset in the source file: section 2 with 524288-byte sections starts at 1048576.
        int startLoc = idx * mSectionSize;
        File uploadFile = mUploadFileList.get(idx);
        HttpPost post = new HttpPost("https://multimedia.api.weibo.com/2/multimedia/open_upload.json?access_token="
                + AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance()).getToken()
                + "&filetoken=" + mFileToken
                + "&sectioncheck=" + uploadFile.getName()
                + "&startloc=" + startLoc
                + "&client=android"
                + "&type=panorama_image");
        sLogger.d("weibo upload pano pic upload params filetoken: " + mFileToken);
        sLogger.d("weibo upload pano pic upload params sectioncheck: " + uploadFile.getName());
        sLogger.d("weibo upload pano pic upload params startloc: " + startLoc);
        try {
            post.setEntity(new FileEntity(uploadFile, "image/jpeg"));

            DefaultHttpClient client = new DefaultHttpClient();
            HttpParams httpParams = client.getParams();
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
            HttpResponse response = client.execute(post);
            String result = EntityUtils.toString(response.getEntity());
            sLogger.d("weibo upload pano pic result: " + result);
            sLogger.d("weibo upload pano pic error code: " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == 200) {
                sLogger.i("weibo upload pano pic upload success: " + result);
                JSONObject jObj = new JSONObject(result);
                if (jObj.has("fid")) {
                    sLogger.d("weibo upload pano pic upload all success");
                    return 0;
                } else if (jObj.has("succ")) {
                    sLogger.d("weibo upload pano pic upload one success");
                    return -21007;
                } else {
                    return -21005;
                }
            } else {
                sLogger.i("weibo upload pano pic upload fail: errorCode: " + response.getStatusLine().getStatusCode());
                // An error body that is not JSON or lacks error_code throws here and ends as
                // -21005 through the catch.
                JSONObject jobj = new JSONObject(result);
                mSubErrorCode = jobj.getInt("error_code");
                return -21004;
            }
        } catch (Exception e) {
            sLogger.i("weibo upload pano pic upload fail: Exception: " + e.getMessage());
            return -21005;
        }
    }

    /**
     * Returns MD5Util's hash string of the file's contents, or null when an IOException is thrown.
     */
    private String getMD5(String filePath) {
        String hashResult = null;
        try {
            hashResult = MD5Util.getFileMD5String(new FileInputStream(filePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hashResult;
    }

}
