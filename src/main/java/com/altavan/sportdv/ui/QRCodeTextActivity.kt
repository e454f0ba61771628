/*
 * Shows the string passed in the launching intent under "text_key" in a text view, with a back
 * icon that finishes the activity. A missing extra leaves the text empty.
 */
package com.altavan.sportdv.ui

import android.widget.ImageView
import android.widget.TextView

import com.altavan.commlib.base.BaseActivity
import com.altavan.sportdv.R

class QRCodeTextActivity : BaseActivity() {
    private lateinit var leftButton: ImageView
    private lateinit var textView: TextView
    override fun initView() {
        leftButton =findViewById(R.id.iv_left_button)
        textView = findViewById(R.id.text)
        leftButton.setOnClickListener {
            finish()
        }
        textView.text = intent.getStringExtra("text_key")
    }

    override fun getLayoutId(): Int =R.layout.activity_qrcode_text

    override fun setListeners() {

    }

    companion object
}
