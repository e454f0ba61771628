/*
 * Base activity that applies a transparent/black immersive style before the framework's onCreate.
 * It then wires an optional btn_back view to onBackPressed.
 */
package com.altavan.community.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.altavan.commlib.base.BaseActivity
import com.altavan.commlib.immersive.ImmersiveManage
import com.altavan.community.R

abstract class BaseImmersiveActivity : BaseActivity() {

    override fun isImmersiveEnabled(): Boolean {
        return false
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 在super.onCreate()之前设置沉浸式样式
        ImmersiveManage.setImmersiveStyle(
            this,
            Color.TRANSPARENT,
            Color.BLACK,
            true
        )
        super.onCreate(savedInstanceState)

        // 自动处理返回按钮点击
        findViewById<View>(R.id.btn_back)?.setOnClickListener { onBackPressed() }
    }
}
