/*
 * Hosts a web checkout page for one order and turns the page's payment outcome into native
 * navigation. The order number and a required PayResult come in as intent extras set by start.
 * setListeners then loads the page into webLayout and registers a JavaScript bridge. The activity
 * forwards its lifecycle and back-key events to the web view. A success callback from the page
 * passes PayResult on to PaySuccessActivity and closes the payment screens.
 */
package com.altavan.mall.ui

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.just.agentweb.AgentWeb
import com.altavan.commlib.base.BaseActivity
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.mall.R
import com.altavan.mall.model.PayResult
import com.skydoves.bundler.bundleNonNull
import com.skydoves.bundler.intentOf

class WebPayActivity : BaseActivity() {
    /**
     * Read lazily from the intent extras, so a missing extra fails only on first access, which
     * happens in paySuccess.
     */
    private val payResult by bundleNonNull<PayResult>(DataKey)
    private val orderNo by bundleNonNull<String>(OrderNoKey)
    private lateinit var webLayout: LinearLayout
    private lateinit var titleText: TextView
    private lateinit var backButton: AlphaImageButton

    /**
     * Stays null until setListeners runs, so the safe calls below do nothing before that point.
     */
    private var agentWeb: AgentWeb? = null

    override fun initView() {
        webLayout = findViewById(R.id.web_layout)
        titleText = findViewById(R.id.title_text)
        backButton = findViewById(R.id.btn_back)
        backButton.setOnClickListener { onBackClicked(this, it) }
    }

    override fun getLayoutId(): Int = R.layout.activity_puy_web


    override fun onDestroy() {
        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    /**
     * The web view gets the key first, so back steps through page history before the default
     * handling closes the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (agentWeb?.handleKeyEvent(keyCode, event) == true) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun setListeners() {
        // orderNo fills the orderId query value, while the fragment after it picks the page's
        // route.
        val url: String =
            String.format("https://s3.amazonaws.com/store.example/AppH5/index.html?orderId=%s#/paypal", orderNo)

        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(webLayout, LinearLayout.LayoutParams(-1, -1))
            .useDefaultIndicator()
            .createAgentWeb()
            .ready()
            .go(url)
        // The page reaches these methods through a global object named native.
        agentWeb?.jsInterfaceHolder?.addJavaObject("native", JavascriptInterface())
        titleText.text = "Example Store"
    }


    inner class JavascriptInterface {
        @android.webkit.JavascriptInterface
        fun test(text: String) {
        }

        @android.webkit.JavascriptInterface
        fun paySuccess() {
            // The result is set before finish, so the caller that started this screen for a result
            // receives RESULT_OK.
            setResult(Activity.RESULT_OK)
            PaySuccessActivity.start(this@WebPayActivity, payResult)
            ActivityUtils.finishActivity(PrePaymentDetailActivity::class.java)
            finish()
        }

        @android.webkit.JavascriptInterface
        fun payFail(text: String) {
            // A failure only shows the page's message, and the user stays on the payment page.
            ToastUtils.showLong(text)
        }
    }


    companion object {
        private const val DataKey = "data_key"
        private const val OrderNoKey = "order_no_key"

        fun start(activity: Activity, result: PayResult, orderNo: String) {
            activity.intentOf<WebPayActivity> {
                putExtra(DataKey, result)
                putExtra(OrderNoKey, orderNo)
                startActivityForResult(activity, 203)
            }
        }

        /**
         * Steps back in web history when possible, otherwise closes the screen.
         */
        fun onBackClicked(activity: WebPayActivity, view: View) {
            if (activity.agentWeb?.back() == true) {
                return
            }

            activity.finish()
        }
    }
}
