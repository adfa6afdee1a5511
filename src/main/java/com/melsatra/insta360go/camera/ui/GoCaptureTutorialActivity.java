/*
 * Shows a web capture tutorial in a WebView, picking the page by app language and passing user and
 * app details as cookies for the site's domain. The page callbacks swap between the loading
 * spinner, the WebView and an error panel. mIsError holds back the page reveal after a main-frame
 * failure until a reload or back navigation clears it. The remote-control button opens the capture
 * screen and finishes this one; it is shown only while the WebView has no back history.
 */
package com.melsatra.insta360go.camera.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360go.R;

public class GoCaptureTutorialActivity extends FrameworksActivity {

    /**
     * The leading dot scopes the cookies set in initWebView to the domain and its subdomains.
     */
    private final static String INSTA360_DOMAIN = ".camera-maker.example";

    public static void launch(Context context) {
        Intent intent = new Intent(context, GoCaptureTutorialActivity.class);
        context.startActivity(intent);
    }

    private HeaderBar mHeaderBar;
    private View mControlBtn;
    private WebView mWebView;
    private View mRetryBtn;
    private CircularProgress mLoadingProgress;
    private ViewGroup mErrorLayout;
    /**
     * Set when the main frame fails to load, and cleared only by reload() or by going back.
     */
    private boolean mIsError;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        // All texts are set here from FrameworksStringUtils rather than from the layout.
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_capture_tutorial);

        TextView controlTextView = findViewById(R.id.capture_tutorial_control_btn_text);
        controlTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_tutorial_telecontrol));
        TextView errorTitleTextView = findViewById(R.id.capture_tutorial_error_title);
        errorTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_tutorial_network_error_title));
        TextView errorDescriptionTextView = findViewById(R.id.capture_tutorial_error_description);
        errorDescriptionTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_tutorial_network_error_description));
        TextView retryTextView = findViewById(R.id.capture_tutorial_error_retry_btn);
        retryTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_tutorial_network_error_retry));

        mHeaderBar = findViewById(R.id.headerBar);
        // The header's back button goes through onBackPressed so that it steps back through web
        // history first.
        mHeaderBar.setOnHeaderBarBackClickedListener(this::onBackPressed);

        mControlBtn = findViewById(R.id.capture_tutorial_telecontrol_btn);
        mControlBtn.setOnClickListener(v -> {
            GoCaptureActivity.launch(this);
            // Finishing means backing out of the capture screen does not return to the tutorial.
            finish();
        });

        mRetryBtn = findViewById(R.id.capture_tutorial_error_retry_btn);
        mRetryBtn.setOnClickListener(v -> reload());

        mLoadingProgress = findViewById(R.id.capture_tutorial_loading);
        mErrorLayout = findViewById(R.id.capture_tutorial_error_layout);

        mWebView = findViewById(R.id.capture_tutorial_web);

        // The client, settings and cookies must be in place before initUrl starts the first load.
        initWebView();
        initUrl();
    }

    @Override
    protected void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        // The WebView is destroyed with the activity so that it releases its resources.
        mWebView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web history. If the error panel was showing, the loading state is
        // restored and the flag is cleared so the previous page's commit can reveal the WebView
        // again.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            if (mIsError) {
                mWebView.setVisibility(View.INVISIBLE);
                mLoadingProgress.setVisibility(View.VISIBLE);
                mErrorLayout.setVisibility(View.GONE);
                mIsError = false;
            }
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the error panel; failed images or scripts
                // leave the page as it is.
                if (request.isForMainFrame()) {
                    mWebView.setVisibility(View.INVISIBLE);
                    mLoadingProgress.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.VISIBLE);
                    // This flag stays set until reload() or a back navigation. That keeps onPageCommitVisible from
                    // revealing the WebView's own error page.
                    mIsError = true;
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // An HTTP error status on the main page, such as a 404, gets the same error panel
                // as a network failure.
                if (request.isForMainFrame()) {
                    mWebView.setVisibility(View.INVISIBLE);
                    mLoadingProgress.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.VISIBLE);
                    mIsError = true;
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // While the flag is set, the WebView stays hidden. The control button appears only
                // on the first page, when there is no back history, and the header title follows
                // the page's title.
                if (!mIsError) {
                    mLoadingProgress.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                    mErrorLayout.setVisibility(View.GONE);
                    if (mWebView.canGoBack()) {
                        mControlBtn.setVisibility(View.GONE);
                    } else {
                        mControlBtn.setVisibility(View.VISIBLE);
                    }
                    mHeaderBar.setTitle(mWebView.getTitle());
                }
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        // The tutorial pages need JavaScript and DOM storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Each setCookie call stores one name=value pair for the domain. The values are the user
        // token, the app name, the version, the language abbreviation and the country.
        CookieManager cookieManager = CookieManager.getInstance();
        // User Token
        cookieManager.setCookie(INSTA360_DOMAIN, "insta_access_token=" + FrameworksApplication.getInstance().getFrameworksConfig().getUserToken());
        // App Name
        cookieManager.setCookie(INSTA360_DOMAIN, "insta_app_name=" + FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest());
        // App Version
        cookieManager.setCookie(INSTA360_DOMAIN, "insta_app_version=" + FrameworksSystemUtils.getAppVersionName());
        // App Language
        cookieManager.setCookie(INSTA360_DOMAIN, "insta_app_language=" + LanguageManager.getInstance().getCurrentLanguage().getAbbreviation());
        // App Country
        cookieManager.setCookie(INSTA360_DOMAIN, "insta_app_country=" + FrameworksApplication.getInstance().mCountry);
    }

    private void initUrl() {
        // Only Simplified Chinese gets its own page; every other language loads the English one.
        if (LanguageManager.getInstance().getCurrentLanguage() == Language.SIMPLIFIED_CHINESE) {
            mWebView.loadUrl("https://www.camera-maker.example/tutorial?locale=zh-cn");
        } else {
            mWebView.loadUrl("https://www.camera-maker.example/tutorial?locale=en-us");
        }
        // The WebView stays hidden behind the spinner until the first page commit or an error
        // callback switches the view.
        mWebView.setVisibility(View.INVISIBLE);
        mLoadingProgress.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
    }

    private void reload() {
        // Clearing the error flag lets the next page commit reveal the WebView again.
        mWebView.reload();
        mWebView.setVisibility(View.INVISIBLE);
        mLoadingProgress.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
        mIsError = false;
    }

}
