package com.altavan.commlib.widget.loadsir

import com.kingja.loadsir.callback.Callback
import com.altavan.commlib.R

/**
 * LoadSir state page backed by the white layout resource.
 */
class WhiteCallback : Callback() {
    override fun onCreateView(): Int {
        return R.layout.layout_white
    }
}
