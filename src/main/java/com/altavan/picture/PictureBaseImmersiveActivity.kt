package com.altavan.picture

import android.content.Context
import com.altavan.commlib.base.BaseActivity

/**
 * Base of the picker and editor screens: the app's base activity (layout, initView, initData,
 * setListeners, immersive status bar, loading dialog) with the screen as the context its helpers
 * use.
 */
abstract class PictureBaseImmersiveActivity : BaseActivity() {

    fun getContext(): Context = this
}
