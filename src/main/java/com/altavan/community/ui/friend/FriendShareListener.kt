/*
 * Receives share success, cancel and failure callbacks, each handled with an empty body.
 */
package com.altavan.community.ui.friend

import com.altavan.thirdplatform.widget.ShareListener

class FriendShareListener : ShareListener {
    override fun onSuccess(name: String?) {
    }

    override fun onCancel() {
    }

    override fun onFailed(error: Throwable?) {
    }
}
