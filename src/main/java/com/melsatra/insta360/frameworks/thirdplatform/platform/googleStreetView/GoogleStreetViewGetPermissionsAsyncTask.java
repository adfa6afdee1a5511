/*
 * Fetches an OAuth2 access token for the requested scopes off the main thread, for the Google
 * account whose name and type were saved in shared preferences. doInBackground builds a
 * GoogleAccountCredential, selects that account and calls getToken. On success it stores the token
 * on the GoogleStreetViewManager singleton and returns PERMISSION_OK. A user-recoverable auth
 * error keeps the consent intent and returns PERMISSION_EXPIRED, and other auth or IO errors
 * return PERMISSION_FAIL. onPostExecute then hands the code and the intent to the listener on the
 * main thread.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.googleStreetView;

import android.accounts.Account;
import android.content.Intent;
import android.os.AsyncTask;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import java.io.IOException;
import java.util.List;

public class GoogleStreetViewGetPermissionsAsyncTask extends AsyncTask<String, Integer, Integer> {

    private static Logger sLogger = Logger.getLogger(GoogleStreetViewGetPermissionsAsyncTask.class);

    /**
     * Result codes returned by doInBackground and forwarded to the listener; the manager switches
     * on exactly these three values.
     */
    public static final int PERMISSION_OK = 0;
    public static final int PERMISSION_EXPIRED = 1;
    public static final int PERMISSION_FAIL = 2;

    private List<String> mPermissions;
    /**
     * Set only in the recoverable-auth branch and read in onPostExecute, so the listener receives
     * null with PERMISSION_OK and PERMISSION_FAIL.
     */
    private Intent mIntentForRequestPermission;
    private IGetPermissionsAsyncTaskResultListener mGetPermissionsAsyncTaskResultListener;

    public GoogleStreetViewGetPermissionsAsyncTask(List<String> permissions, IGetPermissionsAsyncTaskResultListener resultListener) {
        this.mPermissions = permissions;
        this.mGetPermissionsAsyncTaskResultListener = resultListener;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(FrameworksApplication.getInstance(), mPermissions);
        credential.setBackOff(new ExponentialBackOff());
        // Name and type are read under the same preference keys the manager writes after the
        // account chooser returns; if nothing was saved, both arguments are null.
        credential.setSelectedAccount(new Account(SharedPreferenceUtils.getString("google_street_view_key_account_name", null), SharedPreferenceUtils.getString("google_street_view_key_account_type", null)));
        try {
            // getToken is a blocking call and must not run on the main thread. The token lands in
            // the manager's package-private field.
            GoogleStreetViewManager.getInstance().mToken = credential.getToken();
            sLogger.d("permissions ok");
            return PERMISSION_OK;
        } catch (UserRecoverableAuthException e) {
            // Recover (with e.getIntent())
            e.printStackTrace();
            sLogger.d("permissions expired");
            // This intent shows the consent screen for the missing scopes; the manager launches it
            // with startActivityForResult.
            mIntentForRequestPermission = e.getIntent();
            return PERMISSION_EXPIRED;
        } catch (GoogleAuthException | IOException e) {
            sLogger.d("permissions fail");
            e.printStackTrace();
            return PERMISSION_FAIL;
        }
    }

    /**
     * Runs on the main thread after doInBackground; with a null listener the result is dropped.
     */
    @Override
    protected void onPostExecute(Integer code) {
        if (mGetPermissionsAsyncTaskResultListener != null) {
            mGetPermissionsAsyncTaskResultListener.onGetPermissionsAsyncTaskResult(code, mIntentForRequestPermission);
        }
    }

    public interface IGetPermissionsAsyncTaskResultListener {
        void onGetPermissionsAsyncTaskResult(int code, Intent intentForRequestPermission);
    }
}
