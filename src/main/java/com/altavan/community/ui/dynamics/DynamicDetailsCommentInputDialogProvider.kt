/*
 * Supplies a CommentInputDialog by calling CommentInputDialog.newInstance each time it is invoked.
 */
package com.altavan.community.ui.dynamics

import com.altavan.community.ui.dialog.CommentInputDialog

object DynamicDetailsCommentInputDialogProvider : () -> CommentInputDialog {
    override fun invoke(): CommentInputDialog = CommentInputDialog.newInstance()
}
