/*
 * Shows the URL from the "url_key" extra in an AgentWeb view filling web_layout, with the
 * "title_key" extra as the header text. initView must run before initData, because initData hosts
 * the page in web_layout and writes title_text, both lateinit fields bound in initView. Pause,
 * resume, destroy and key events go to AgentWeb before the activity's own handling. The back
 * button steps back through web history before it closes the screen.
 */
package com.altavan.community.ui

import android.view.KeyEvent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import com.just.agentweb.AgentWeb
import com.just.agentweb.WebViewClient
import com.altavan.commlib.base.BaseActivity
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.community.R

class FeedBackWebActivity : BaseActivity() {
    var agentWeb: AgentWeb? = null
    lateinit var web_layout: LinearLayout
    lateinit var title_text: TextView
    lateinit var btn_back: AlphaImageButton

    override fun initView() {
        web_layout = findViewById(R.id.web_layout)
        title_text = findViewById(R.id.title_text)
        btn_back = findViewById(R.id.btn_back)
        btn_back.setOnClickListener { 
            // back() returning true means the page stepped back; otherwise, or while agentWeb is
            // still null, the activity finishes.
            if (agentWeb?.back() != true) {
                finish()
            }
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initData() {
        val url = intent.getStringExtra("url_key")
        val title = intent.getStringExtra("title_key")
        
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(web_layout, LinearLayout.LayoutParams(-1, -1))
            .useDefaultIndicator()
            // 设置WebViewClient来处理链接点击
            .setWebViewClient(object : WebViewClient() {
                // Defers to the default handling, so links load as they would with no custom
                // client.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    return super.shouldOverrideUrlLoading(view, request)
                }
            })
            .createAgentWeb()
            .ready()
            .go(url)
            
        // 设置标题
        title_text.text = title
    }

    override fun onPause() {
        // The web view is paused before the activity's own onPause runs.
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        // Released before the activity tears down, while the web view is still attached.
        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // If AgentWeb reports the key handled, the activity's default key handling is skipped.
        if (agentWeb?.handleKeyEvent(keyCode, event) == true) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object
}
