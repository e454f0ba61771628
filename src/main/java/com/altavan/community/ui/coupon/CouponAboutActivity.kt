/*
 * Shows a static coupon information screen. initView binds a back button, a text button and an
 * image view, then loads a fixed remote image into the image view. Other screens open it through
 * the companion start method, which puts no extras on the Intent.
 */
package com.altavan.community.ui.coupon

import android.content.Context
import android.content.Intent
import com.altavan.commlib.base.BaseActivity
import com.altavan.commlib.widget.ResizableImageView
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.commlib.widget.alpha.AlphaTextView
import com.altavan.community.R
import com.altavan.community.utils.loadImage

class CouponAboutActivity : BaseActivity() {

    lateinit var backButton: AlphaImageButton
    lateinit var textButton: AlphaTextView
    lateinit var aboutImageView: ResizableImageView

    override fun getLayoutId(): Int {
        return R.layout.activity_coupon_about
    }

    override fun setListeners() {
    }

    /**
     * The lateinit fields are first assigned here. Reading any of them before initView runs throws
     * UninitializedPropertyAccessException.
     */
    override fun initView() {
        backButton = findViewById(R.id.btn_back)
        textButton = findViewById(R.id.btn_text)
        aboutImageView = findViewById(R.id.about_image_view)

        backButton.setOnClickListener {
            finish()
        }
        textButton.setOnClickListener {
            showToast("使用，还不知道跳到啥地址")
        }

        aboutImageView.loadImage("https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fwx1.sinaimg.cn%2Forj360%2Fac003adcgy1fi6ouk8xydj20ku78fnpd.jpg&refer=http%3A%2F%2Fwx1.sinaimg.cn&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1611558786&t=cb24066e8aceae77039e95126c010c5c")

    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CouponAboutActivity::class.java))
        }
    }

}
