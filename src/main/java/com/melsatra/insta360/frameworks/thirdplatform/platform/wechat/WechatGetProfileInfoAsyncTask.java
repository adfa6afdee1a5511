/*
 * Turns a WeChat OAuth authorization code into a user profile with two HTTP GETs run on a
 * background thread: the code is exchanged for an access token and openid, and those are then used
 * to fetch the user info. doInBackground runs getToken and then getProfileInfo, stopping at the
 * first non-zero code. The fields mAccessToken, mOpenid, mProfile and mSubErrorCode carry data
 * from one step to the next and on to onPostExecute. On the UI thread, onPostExecute reports
 * mProfile for a result of 0, or otherwise the negative code with mSubErrorCode, and then drops
 * the listener. The execute arguments are ignored; state and code come from the constructor.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.wechat;

import android.os.AsyncTask;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.model.ThirdPlatformAuthProfile;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WechatGetProfileInfoAsyncTask extends AsyncTask<String, Integer, Integer> {

    private static Logger sLogger = Logger.getLogger(WechatGetProfileInfoAsyncTask.class);

    private String mAccessToken;
    private String mOpenid;
    private String mState;
    private String mCode;
    private ThirdPlatformAuthProfile mProfile;
    private IThirdPlatformApi.IGetProfileResultListener mGetProfileResultListener;
    /**
     * Set to the HTTP status when a request answers with something other than 200; every other
     * failure leaves it at -1.
     */
    private int mSubErrorCode = -1;

    /**
     * getToken accepts only the state "app_auth" and fails with -21309 for any other value; code
     * is the authorization code sent in the token request.
     */
    public WechatGetProfileInfoAsyncTask(String state, String code, IThirdPlatformApi.IGetProfileResultListener getProfileResultListener) {
        mState = state;
        mCode = code;
        mGetProfileResultListener = getProfileResultListener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The boxed result is unboxed here: 0 means both steps succeeded, and any other value is
        // the error code of the step that stopped the run.
        if (result == 0) {
            if (mGetProfileResultListener != null) {
                mGetProfileResultListener.onSuccess(mProfile);
                // Clearing the listener lets it be called at most once and releases the reference.
                mGetProfileResultListener = null;
            }
        } else {
            if (mGetProfileResultListener != null) {
                mGetProfileResultListener.onFail(result, mSubErrorCode, "");
                mGetProfileResultListener = null;
            }
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        // The order is required, because getProfileInfo builds its URL from the mAccessToken and
        // mOpenid that getToken sets.
        int result = getToken(mState, mCode);
        if (result != 0) {
            return result;
        }

        result = getProfileInfo();
        return result;
    }

    private int getToken(String state, String code) {
        sLogger.d("get token");
        // The literal is compared first, so a null state goes to the -21309 branch instead of
        // throwing.
        if ("app_auth".equals(state)) {
            // Builds the token request from the configured WeChat app id and secret plus the code,
            // using grant_type authorization_code.
            String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + FrameworksApplication.getInstance().getFrameworksConfig().getWechatAppId() + "&secret=" +
                    FrameworksApplication.getInstance().getFrameworksConfig().getWechatAppSecret() + "&code=" + code + "&grant_type=authorization_code";
            HttpGet httpGet = new HttpGet(url);
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse response;
            try {
                response = client.execute(httpGet);
            } catch (IOException e) {
                sLogger.e("get token http IOException!");
                e.printStackTrace();
                // Each exit path after the request was made shuts the connection manager down; the
                // success path does this at 466.
                client.getConnectionManager().shutdown();
                return -21304;
            }

            if (response.getStatusLine().getStatusCode() == 200) {
                sLogger.d("get token success");

                try {
                    String content = EntityUtils.toString(response.getEntity());
                    // The shutdown comes only after the body has been read, because reading the
                    // entity still needs the connection.
                    client.getConnectionManager().shutdown();
                    try {
                        JSONObject jsonObject = new JSONObject(content);

                        // A missing access_token returns -21313 and a missing openid returns
                        // -21314; either one stops the run before the profile request.
                        if (jsonObject.has("access_token")) {
                            mAccessToken = jsonObject.getString("access_token");
                            if (mAccessToken == null) {
                                return -21313;
                            }
                        } else {
                            return -21313;
                        }
                        if (jsonObject.has("openid")) {
                            mOpenid = jsonObject.getString("openid");
                            if (mOpenid == null) {
                                return -21314;
                            }
                        } else {
                            return -21314;
                        }
                    } catch (JSONException e) {
                        sLogger.e("get token fail for response JSONException");
                        e.printStackTrace();
                        return -21305;
                    }
                } catch (IOException e) {
                    sLogger.e("get token fail for response IOException");
                    e.printStackTrace();
                    client.getConnectionManager().shutdown();
                    return -21306;
                }
            } else {
                // For example, an HTTP 500 returns -21308, and 500 reaches onFail as the sub-code.
                sLogger.e("get token failed, error code: " + response.getStatusLine().getStatusCode());
                client.getConnectionManager().shutdown();
                mSubErrorCode = response.getStatusLine().getStatusCode();
                return -21308;
            }
        } else {
            sLogger.e("get token fail for state error!");
            return -21309;
        }
        return 0;
    }

    private int getProfileInfo() {
        sLogger.d("get profile info");
        // Uses the token and openid stored by getToken, appended to the user-info endpoint.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + mAccessToken + "&openid=" + mOpenid;
        HttpGet httpGet = new HttpGet(url);
        DefaultHttpClient client = new DefaultHttpClient();
        HttpResponse response;
        try {
            response = client.execute(httpGet);
        } catch (IOException e) {
            sLogger.e("get profile info fail for http IOException!");
            e.printStackTrace();
            client.getConnectionManager().shutdown();
            return -21310;
        }

        if (response.getStatusLine().getStatusCode() == 200) {
            sLogger.d("get profile info success");
            try {
                String content = EntityUtils.toString(response.getEntity());
                client.getConnectionManager().shutdown();
                // EntityUtils.toString falls back to ISO-8859-1 when the response names no
                // charset, so turning those characters back into bytes and decoding them as UTF-8
                // recovers multibyte text such as nicknames.
                sLogger.d("profile info is: " + new String(content.getBytes("ISO-8859-1"), "UTF-8"));

                try {
                    JSONObject jsonObject = new JSONObject(new String(content.getBytes("ISO-8859-1"), "UTF-8"));
                    String nickName = null;
                    String unionid = null;
                    String headimgurl = null;
                    // nickname and headimgurl are optional and stay null in the profile when
                    // absent; unionid is required, and its absence returns -21316.
                    if (jsonObject.has("nickname")) {
                        nickName = jsonObject.getString("nickname");
                        if (nickName == null) {
                            return -21315;
                        }
                    }
                    if (jsonObject.has("unionid")) {
                        unionid = jsonObject.getString("unionid");
                        if (unionid == null) {
                            return -21316;
                        }
                    } else {
                        return -21316;
                    }
                    if (jsonObject.has("headimgurl")) {
                        headimgurl = jsonObject.getString("headimgurl");
                        if (headimgurl == null) {
                            return -21307;
                        }
                    }
                    mProfile = new ThirdPlatformAuthProfile();
                    // The profile token holds the unionid, not the access token; the whole decoded
                    // JSON is kept as mUserData.
                    mProfile.mToken = unionid;
                    mProfile.mName = nickName;
                    mProfile.mAvatarUrl = headimgurl;
                    mProfile.mUserData = jsonObject.toString();
                } catch (JSONException e) {
                    sLogger.e("get profile info fail for response JSONException!");
                    e.printStackTrace();
                    return -21311;
                }
            } catch (IOException e) {
                sLogger.e("get profile info fail for response IOException!");
                e.printStackTrace();
                client.getConnectionManager().shutdown();
                return -21312;
            }
        } else {
            sLogger.d("get profile info fail");
            client.getConnectionManager().shutdown();
            mSubErrorCode = response.getStatusLine().getStatusCode();
            // A non-200 answer returns -21301, with the HTTP status kept as the sub-code.
            return -21301;
        }
        return 0;
    }
}
