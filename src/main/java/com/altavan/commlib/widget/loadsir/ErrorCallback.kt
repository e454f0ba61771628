/*
 * LoadSir state page that inflates the error layout when selected.
 */
package com.altavan.commlib.widget.loadsir

import com.kingja.loadsir.callback.Callback
import com.altavan.commlib.R

class ErrorCallback : Callback() {

    override fun onCreateView(): Int {
        return R.layout.layout_error
    }

}
