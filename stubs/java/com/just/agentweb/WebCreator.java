/*
 * Stand-in for AgentWeb (com.just.agentweb), which Maven Central does not serve: a WebView put into the
 * given parent, with the members the app calls, written from its callers.
 */
package com.just.agentweb;

import android.webkit.WebView;

public class WebCreator {
    private final WebView webView;

    WebCreator(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }
}
