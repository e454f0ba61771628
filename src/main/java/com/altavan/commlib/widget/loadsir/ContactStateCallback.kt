/*
 * LoadSir state page that inflates the contact-state layout when selected.
 */
package com.altavan.commlib.widget.loadsir

import com.kingja.loadsir.callback.Callback
import com.altavan.commlib.R

class ContactStateCallback : Callback() {
    override fun onCreateView(): Int {
        return R.layout.layout_contact_state
    }

}
