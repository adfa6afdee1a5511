/*
 * Shows a web page inside the app: the static launch overloads pack the URL, title, bottom-bar
 * choice and an optional error into the Intent, and onCreateByFrameworks unpacks them and sets up
 * the views. It then writes cookies and loads the page, in that order. A WebViewClient toggles the
 * loading spinner and sends links for the in-app host to SchemeLauncher. A WebChromeClient swaps
 * the page for full-screen landscape video and back. An error passed in the Intent is shown as a
 * toast the first time the window gains focus.
 */
package com.melsatra.insta360go.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.launch.SchemeLauncher;

/**
 * 展示在线html文件的activity
 */
public class WebviewActivity extends FrameworksActivity {
    private static final Logger sLogger = Logger.getLogger(WebviewActivity.class);

    /**
     * Links whose host equals this, ignoring case, are opened in the app instead of in the
     * WebView.
     */
    private static final String HANDLE_URI_HOST = "applinks.vendor.example";
    /**
     * The leading dot makes the cookies apply to subdomains too; initToken strips it to build a
     * plain https URL.
     */
    private static final String INSTA360_DOMAIN = ".vendor.example";

    private HeaderBar mHeaderBar;
    private FrameLayout mHeaderLayout;
    private LinearLayout mHelpBottom;

    public static final String WEBVIEW_PAGE_URL = "webview_page_url";
    public static final String WEBVIEW_PAGE_TITLE = "webview_page_title";
    public static final String WEBVIEW_PAGE_TYPE = "webview_page_page_type";
    public static final String WEBVIEW_ERROR_CODE = "webview_page_error_code";
    public static final String WEBVIEW_ERROR_TEXT = "webview_page_error_text";

    /**
     * Chooses whether the back/forward/refresh/share bar is shown; the no-extra case in
     * handleIntent falls back to HELP_BOTTOM.
     */
    private enum PageType {
        NONE_HELP_BOTTOM,
        HELP_BOTTOM,
    }

    private WebView mWebView;
    private PageType mPageType;
    private CircularProgress loadingProgress;
    private String title, url;

    /**
     * Uses an empty title and shows the bottom bar.
     */
    public static void launch(Context context, String url) {
        launch(context, url, "");
    }

    public static void launch(Context context, String url, String title) {
        launch(context, url, title, true);
    }

    /**
     * 加载在线url
     *
     * @param context         上下文
     * @param url             url路径
     * @param title           标题
     * @param isMoreBottomBar 默认是会展示下方的几个控制按钮，如果为false，则不展示
     */
    public static void launch(Context context, String url, String title, boolean isMoreBottomBar) {
        WebviewActivity.launch(context, url, title, isMoreBottomBar, null, null);
    }

    /**
     * errorCode is a boxed Integer, so putExtra binds to the Serializable overload and null is
     * kept. That is why onWindowFocusChanged reads it back with getSerializableExtra.
     */
    public static void launch(Context context, String url, String title, boolean isMoreBottomBar, Integer errorCode, String errorText) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra(WEBVIEW_PAGE_URL, url);
        intent.putExtra(WEBVIEW_PAGE_TITLE, title);
        intent.putExtra(WEBVIEW_PAGE_TYPE, isMoreBottomBar ? PageType.HELP_BOTTOM : PageType.NONE_HELP_BOTTOM);
        intent.putExtra(WEBVIEW_ERROR_CODE, errorCode);
        intent.putExtra(WEBVIEW_ERROR_TEXT, errorText);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_webviewpage);
        mHeaderLayout = findViewById(R.id.webview_page_header);
        mHelpBottom = findViewById(R.id.webview_page_rl_help_bottom);
        mWebView = (WebView) findViewById(R.id.webview_page_webView);
        loadingProgress = findViewById(R.id.webview_page_loading_progress);
        findViewById(R.id.help_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });
        findViewById(R.id.help_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });
        findViewById(R.id.help_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
        findViewById(R.id.help_share).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApiFactory.getInstance().getShareApi().shareSimpleLink(WebviewActivity.this, url);
                }
            }
        );
        // The order matters: the header bar must exist before initView sets its title, and
        // handleIntent must fill url and mPageType before initView and initToken use them.
        initHeaderBar();
        handleIntent(getIntent());
        initView();
        initToken();
        // Reset here so the error toast in onWindowFocusChanged fires once per created activity.
        mIsInit = false;
    }

    @Override
    protected void onDestroyByFrameworks() {
        // The WebView is torn down before the base class finishes its own destruction.
        mWebView.destroy();
        super.onDestroyByFrameworks();
    }

    private boolean mIsInit;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only the first focus gain after creation shows the error; later focus changes do
        // nothing.
        if (!mIsInit && hasFocus) {
            mIsInit = true;

            Integer errorCode = (Integer) getIntent().getSerializableExtra(WEBVIEW_ERROR_CODE);
            String errorText = getIntent().getStringExtra(WEBVIEW_ERROR_TEXT);
            // With no error text nothing is shown, even when a code was passed; the code is added
            // only when present.
            if (errorText != null) {
                if (errorCode != null) {
                    showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(errorText).setErrorCode(errorCode));
                } else {
                    showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(errorText));
                }
            }
        }
    }

    /**
     * Reads title and URL from the Intent and normalises the URL. It also resolves the page type,
     * defaulting to the bottom bar when the extra is missing.
     */
    protected void handleIntent(Intent intent) {
        title = intent.getStringExtra(WEBVIEW_PAGE_TITLE);
        url = intent.getStringExtra(WEBVIEW_PAGE_URL);

        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        mPageType = (PageType) intent.getSerializableExtra(WEBVIEW_PAGE_TYPE);
        if (mPageType == null) {
            mPageType = PageType.HELP_BOTTOM;
        }
    }

    protected void initHeaderBar() {
        mHeaderBar = (HeaderBar) findViewById(R.id.webview_page_headerBar);
    }

    protected void initView() {
        initWebView();
        if (mHeaderBar != null) {
            mHeaderBar.setTitle(title);
        }
        // Only an explicit NONE_HELP_BOTTOM hides the bar; any other value leaves it visible.
        if (mPageType != null && mPageType.equals(PageType.NONE_HELP_BOTTOM)) {
            mHelpBottom.setVisibility(View.GONE);
        } else {
            mHelpBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cookies are written before initData so the first page request already carries them.
     */
    protected void initToken() {
        CookieManager instance = CookieManager.getInstance();
        instance.setCookie("https://" + INSTA360_DOMAIN.substring(1), "insta_access_token=" +
                FrameworksApplication.getInstance().getFrameworksConfig().getUserToken() +
                "; Domain=" + INSTA360_DOMAIN + "; Secure");
        instance.setCookie(INSTA360_DOMAIN, "insta_app_name=" +
                FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest());
        instance.setCookie(INSTA360_DOMAIN, "insta_app_version=" + FrameworksSystemUtils.getAppVersionName());
        instance.setCookie(INSTA360_DOMAIN, "insta_app_language=" +
            LanguageManager.getInstance().getCurrentLanguage().getAbbreviation());
        instance.setCookie(INSTA360_DOMAIN, "insta_app_country=" + FrameworksApplication.getInstance().mCountry);

        initData();
    }

    protected void initData() {
        mWebView.loadUrl(url);
    }

    /**
     * JavaScript and DOM storage are switched on for the loaded pages. The spinner is shown here
     * and again at each page start, and it is hidden when a page finishes.
     */
    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        loadingProgress.setVisibility(View.VISIBLE);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new EnableVideoWebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                sLogger.d(url);
                if (handleUrlJump(url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingProgress.setVisibility(View.GONE);
            }
        });
    }

    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Clears FLAG_FULLSCREEN through the window attributes and also drops FLAG_LAYOUT_NO_LIMITS,
     * undoing setFullScreen.
     */
    private void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Handles full-screen HTML video by putting the player view in the WebView's place and
     * restoring the page layout when the video leaves full screen.
     */
    private class EnableVideoWebChromeClient extends WebChromeClient {
        /**
         * Holds the player view while full screen is active; null means no custom view is showing.
         */
        private View myView = null;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The player view is added to the WebView's own parent so it takes the page's place
            // while the WebView is hidden.
            ViewGroup parent = ((ViewGroup) mWebView.getParent());
            mWebView.setVisibility(View.GONE);

            mHeaderBar.setVisibility(View.GONE);
            mHelpBottom.setVisibility(View.GONE);
            view.setBackgroundColor(Color.BLACK);
            parent.addView(view);
            myView = view;
            setFullScreen();
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // The null check makes a hide without a matching show, or a repeated hide, do nothing.
            if (myView != null) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                ViewGroup parent = (ViewGroup) myView.getParent();
                parent.removeView(myView);
                mWebView.setVisibility(View.VISIBLE);
                mHeaderBar.setVisibility(View.VISIBLE);

                // The bottom bar returns only when the page type allows it, matching initView.
                mHelpBottom.setVisibility(mPageType == PageType.NONE_HELP_BOTTOM ? View.GONE : View.VISIBLE);
                myView = null;
                quitFullScreen();
            }
        }
    }

    /**
     * Returns true only when the URL parses, its host matches HANDLE_URI_HOST, and SchemeLauncher
     * reports that it handled it. Every other URL returns false so the WebView loads it.
     */
    private boolean handleUrlJump(String url) {
        if (TextUtils.isEmpty(url))
            return false;

        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }

        // 应用内跳转链接交给SchemeLauncher处理
        if (!TextUtils.isEmpty(uri.getHost()) && uri.getHost().equalsIgnoreCase(HANDLE_URI_HOST)) {
            return new SchemeLauncher().launch(this, uri);
        }

        return false;
    }
}
