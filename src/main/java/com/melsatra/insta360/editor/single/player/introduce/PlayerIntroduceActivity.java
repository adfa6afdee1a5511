/*
 * Shows an HTML tutorial in a WebView, with an IntroduceCloseView laid over it. Callers start it
 * through launch or launchForResult, and both put the page URL and a force-close flag in the
 * intent. launchForResult also keeps a static callback, which onDestroyByFrameworks calls once and
 * then clears. The force-close flag decides whether the close button is visible and whether Back
 * may finish. The page itself can finish the activity through the JavaScript bridge.
 */
package com.melsatra.insta360.editor.single.player.introduce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.single.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

public class PlayerIntroduceActivity extends FrameworksActivity {

    private static final String INTRODUCE_FORCE_CLOSE_KEY = "INTRODUCE_FORCE_CLOSE_KEY";
    private static final String INTRODUCE_FILE_PATH_KEY = "INTRODUCE_FILE_PATH_KEY";

    private WebView mWebView;

    public static void launch(Context context, String filePath, boolean forceClose) {
        Intent intent = new Intent(context, PlayerIntroduceActivity.class);
        intent.putExtra(INTRODUCE_FORCE_CLOSE_KEY, forceClose);
        intent.putExtra(INTRODUCE_FILE_PATH_KEY, filePath);
        context.startActivity(intent);
        // Clearing the static callback keeps a callback left over from an earlier launchForResult
        // from firing when this instance is destroyed.
        sILaunchCallback = null;
    }

    public static void launchForResult(Context context, String filePath, boolean forceClose, ILaunchCallback callback) {
        Intent intent = new Intent(context, PlayerIntroduceActivity.class);
        intent.putExtra(INTRODUCE_FORCE_CLOSE_KEY, forceClose);
        intent.putExtra(INTRODUCE_FILE_PATH_KEY, filePath);
        context.startActivity(intent);
        // The callback lives in a static field rather than the intent, so only the most recent
        // caller's callback is kept.
        sILaunchCallback = callback;
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_player_instruction);

        mWebView = findViewById(R.id.introduce_web_view);

        IntroduceCloseView closeView = findViewById(R.id.introduce_close_view);

        // Without force-close the button is drawn transparent, but it stays in the layout and
        // still takes clicks.
        closeView.setTransparent(!getIntent().getBooleanExtra(INTRODUCE_FORCE_CLOSE_KEY, false));

        closeView.setOnClickListener(v -> {
            // Finishing also records the skip-tutorial analytics event.
            finish();
            NewPlayerUmengAnalytics.PlaybackVideo_SkipTutorial();
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // The page's scripts reach the AndroidtoJs methods through the global name android.
        mWebView.addJavascriptInterface(new AndroidtoJs(), "android");
        mWebView.setWebChromeClient(new WebChromeClient());
        // The URL comes from the caller, for example the asset address built by IntroduceUtils.
        mWebView.loadUrl(getIntent().getStringExtra(INTRODUCE_FILE_PATH_KEY));
        // The tutorial is marked as shown as soon as loading starts, however the page is later
        // closed.
        SharedPreferenceUtils.setBoolean("new_player_introduce", true);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so without force-close the Back key does nothing.
        if (getIntent().getBooleanExtra(INTRODUCE_FORCE_CLOSE_KEY, false)) {
            finish();
        }
    }

    @Override
    protected void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();

        // The WebView is detached from its parent before destroy, and the field is nulled after
        // it.
        mWebView.removeAllViews();
        ViewGroup parent = (ViewGroup) mWebView.getParent();
        if (parent != null) {
            parent.removeView(mWebView);
        }
        mWebView.destroy();
        mWebView = null;

        if (sILaunchCallback != null) {
            // The callback is cleared after running, so it fires at most once per launchForResult.
            sILaunchCallback.onFinish();
            sILaunchCallback = null;
        }
    }

    /**
     * Static, so it is shared by every instance of this activity and outlives any single one.
     */
    private static ILaunchCallback sILaunchCallback;

    public interface ILaunchCallback {
        void onFinish();
    }

    public class AndroidtoJs {

        /**
         * JavascriptInterface methods run on a WebView thread rather than the main thread. This
         * one calls the activity's own finish.
         */
        @JavascriptInterface
        public void finish() {
            PlayerIntroduceActivity.this.finish();
        }

        @JavascriptInterface
        public void call(final String methodName, final String data) {
            // call only logs the method name and data; it does nothing else.
            showLog(methodName, data);
        }
    }

    public void showLog(String methodName, String data) {
        sLogger.i("webView Console：MethodName:" + methodName + ",data:" + data);
    }
}
