/*
 * Shows a web page or an HTML snippet in a WebView under a title bar with a back button and a load
 * progress bar. initView reads the URL and title extras and sets up the WebView. The inner chrome
 * client moves the progress bar and fills the title as the page loads. Back navigation and
 * onDestroy then handle the WebView's history and teardown.
 */
package com.dorritro.lms.sdk.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorritro.lms.sdk.LMS;
import com.dorritro.lms.sdk.R;
import com.dorritro.lms.sdk.utils.SystemUtil;

/**
 * 声明
 */
public class LmsStatementActivity extends LmsBaseActivity {

    private WebView mWebView;
    private String mUrl;
    private String mTitle;
    private ProgressBar mProgressBar;
    private TextView mTvTitle;


    @Override
    public int setLayoutResID() {
        return R.layout.lms_activity_webview;
    }

    @Override
    public void initView() {
        // The URL extra holds either a web address or raw HTML text. If it is missing or empty,
        // the activity finishes before any view is bound, which leaves mWebView null;
        // onBackPressed and onDestroy check for null for this reason.
        mUrl = getIntent().getStringExtra("URL");
        mTitle = getIntent().getStringExtra("TITLE");
        if (TextUtils.isEmpty(mUrl)) {
            finish();
            return;
        }

        mWebView = findViewById(R.id.wv_webview);
        mTvTitle = findViewById(R.id.tv_title);
        // With a left-aligned title, the title view is laid out to the right of the back icon so
        // the two do not overlap.
        if (LMS.getInstance().getTitleGravity() == Gravity.LEFT) {
            SystemUtil.addRule(mTvTitle, RelativeLayout.RIGHT_OF, R.id.iv_back);
        }
        mProgressBar = findViewById(R.id.pb_load);

        if (!TextUtils.isEmpty(mTitle)) {
            mTvTitle.setText(mTitle);
        }

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load every link itself rather than passing it
                // to another app.
                return false;
            }
        });
        mWebView.setWebChromeClient(new MyWebChromeClient());
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);//启用js
        setting.setJavaScriptCanOpenWindowsAutomatically(true);

        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setSupportZoom(true);
        setting.setUseWideViewPort(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setDisplayZoomControls(true);
        // 非链接内容按HTML文本加载
        if (mUrl.startsWith("http") || mUrl.startsWith("www")) {
            // A value such as "<h1>Terms</h1>" starts with neither prefix, so it is rendered as
            // markup; the null base URL gives relative links inside it nothing to resolve against.
            mWebView.loadUrl(mUrl);
        } else {
            mWebView.loadDataWithBaseURL(null, mUrl, "text/html", "utf-8", null);
        }

    }

    @Override
    public void setListener() {
        super.setListener();
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history and only leaves the screen once there is no
        // earlier page.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Drives the progress bar and the title text from page-load events.
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            try {
                // Uses the back icon as the video poster; if decoding throws, the WebView's
                // default poster is returned instead.
                return BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.mipmap.ic_lms_back);
            } catch (Exception e) {
            }
            return super.getDefaultVideoPoster();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // A complete load hides the bar. Any later load shows it again, for example a clicked
            // link that reports 10 makes the bar visible at 10.
            if (newProgress == 100) {
                // 完成加载
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar.getVisibility() == View.GONE)
                    mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A title passed in the intent takes precedence over the page's own title.
            if (!TextUtils.isEmpty(mTitle)) {
                mTvTitle.setText(mTitle);
            } else {
                mTvTitle.setText(title);
            }
        }
    }

    /**
     * 销毁Webview
     */
    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Child views are removed before destroy; mWebView is null when initView finished
            // early.
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
