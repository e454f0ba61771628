/*
 * Stand-in for AgentWeb (com.just.agentweb), which Maven Central does not serve: a WebView put into the
 * given parent, with the members the app calls, written from its callers.
 */
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
