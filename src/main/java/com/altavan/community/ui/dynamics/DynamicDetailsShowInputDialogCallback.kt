/*
 * Receives entered text and posts it as a comment through the activity.
 */
package com.altavan.community.ui.dynamics

import com.altavan.community.bean.CommentBean
import com.altavan.community.ui.dialog.CommentInputDialog

class DynamicDetailsShowInputDialogCallback(
    private val bean: CommentBean?,
    private val dialog: CommentInputDialog,
    private val activity: DynamicDetailsActivity
) : (String) -> Unit {
    override fun invoke(inputContent: String) {
        // A non-null bean routes the text to postCommentFrom with that bean, while a null bean
        // uses postCommentDefault.
        if (bean != null) {
            activity.postCommentFrom(inputContent, bean)
        } else {
            activity.postCommentDefault(inputContent)
        }
    }
}
