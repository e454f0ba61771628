/*
 * Shows the URL from the "url_key" extra in an AgentWeb view filling web_layout, with the
 * "title_key" extra as the header text. The companion start method builds the launching Intent
 * with those same two keys. initView must run before initData, since initData uses the lateinit
 * web_layout and title_text that initView binds. Lifecycle and key events are handed to AgentWeb
 * first. The back button steps back through web history before it closes the activity.
 */
package com.altavan.community.ui

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.widget.LinearLayout
import android.widget.TextView

import com.just.agentweb.AgentWeb
import com.altavan.commlib.base.BaseActivity
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.community.R

class WebActivity : BaseActivity() {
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
        // Missing extras give a null url and title, which are passed on as they are.
        val url = intent.getStringExtra("url_key")
        val title = intent.getStringExtra("title_key")
        // The page fills web_layout in both directions.
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(web_layout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .createAgentWeb()
            .ready()
            .go(url)

        title_text.text = title
    }

    override fun onPause() {
        // The web view is paused before the activity's own onPause runs.
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume()//恢复WebView继续使用
        super.onResume()
    }

    override fun onDestroy() {
        // Released before the activity tears down, while the web view is still attached.
        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // If AgentWeb reports the key handled, the activity's default key handling is skipped.
        if (agentWeb?.handleKeyEvent(keyCode,event) == true) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Uses the same "title_key" and "url_key" extras that initData reads, so renaming one side
         * breaks the page load or the title.
         */
        fun start(context: Context, title: String, url: String) {
            val intent = Intent(context, WebActivity::class.java).apply {
                putExtra("title_key", title)
                putExtra("url_key", url)
            }
            context.startActivity(intent)
        }
    }
}
