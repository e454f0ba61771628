/*
 * Shows a web page in a WebView under a title bar, with the title and URL taken from the intent
 * extras that launch() writes. initView binds the views and makes the back icon close the screen,
 * and setListeners reads the extras, configures the WebView and loads the URL. setListeners relies
 * on initView having already set webView and titleView, since it dereferences both. The activity
 * registers itself as a JavaScript bridge, so page scripts can call startBtnClick to open
 * MainActivity on page 2.
 */
package com.altavan.sportdv.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.altavan.commlib.base.BaseActivity;
import com.altavan.sportdv.R;

public class HtmlTextActivity extends BaseActivity {


    public WebView webView;
    public ImageView leftButton;
    public TextView titleView;
    public ConstraintLayout titleBar;

    /**
     * The extras use the keys TITLE and HTML_URL, which are the same keys setListeners reads back.
     */
    public static void launch(Context context, String title, String url) {
        Intent intent = new Intent(context, HtmlTextActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("HTML_URL", url);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_html_text;
    }

    @Override
    public void setListeners() {
        String title = getIntent().getStringExtra("TITLE");
        String url = getIntent().getStringExtra("HTML_URL");
        // A missing or empty title keeps whatever text the layout gives the title view.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        WebSettings webSettings = webView.getSettings();
        //支持js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        //设置可以访问文件
        webSettings.setAllowFileAccess(true);
        //设置焦点
        webSettings.setNeedInitialFocus(true);
        //图片资源自动加载
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Lets a page served over HTTPS still load subresources over plain HTTP.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.requestFocusFromTouch();
        webView.setHorizontalFadingEdgeEnabled(true);
        webView.setVerticalFadingEdgeEnabled(false);
        //webview右侧的滚动条
        webView.setVerticalScrollBarEnabled(false);

        // The string named url here is the document title the WebView reports, and it replaces the
        // intent's title; an empty value leaves the current text.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String url) {
                super.onReceivedTitle(view, url);
                if (!TextUtils.isEmpty(url)) {
                    titleView.setText(url);
                }
            }
        });
        // Page scripts reach this activity's @JavascriptInterface methods through the global
        // object named android, for example android.startBtnClick(...).
        webView.addJavascriptInterface(this, "android");
        webView.loadUrl(url);
    }

    /**
     * WebView calls bridge methods on its own background thread rather than the UI thread; the
     * argument is ignored and MainActivity always opens on page index 2.
     */
    @JavascriptInterface
    public void startBtnClick(String star) {
        MainActivity.startWithPage(asContext(), 2);
    }
    @Override
    public void initView() {
        initViews();
    }

    /**
     * Looks up every view by id; the back icon calls finish() instead of returning through page
     * history.
     */
    private void initViews() {
        webView = findViewById(R.id.webiew);
        leftButton = findViewById(R.id.iv_left_button);
        titleView = findViewById(R.id.tv_title);
        titleBar = findViewById(R.id.cl_title_bar);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
