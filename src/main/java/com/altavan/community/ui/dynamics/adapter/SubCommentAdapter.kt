/*
 * Binds second-level replies under one parent comment of a dynamic. Each row shows the author,
 * avatar and like state and marks the dynamic's own author. Content shows the translation when one
 * exists, and a "reply to" prefix is added when the reply targets someone other than the parent
 * comment's author. A translation payload rebinds only the content and translation label.
 */
package com.altavan.community.ui.dynamics.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.community.R
import com.altavan.community.bean.CommentBean
import com.altavan.community.bean.DynamicBean
import com.altavan.community.utils.DynamicDetailsUtils
import com.altavan.community.utils.TextFormatUtils
import com.altavan.community.utils.setImageUrlWithPlaceholder
import com.altavan.community.utils.ellipsizeEnd
import com.altavan.community.utils.setViewSelected
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * parentComment decides when the reply prefix is needed, and dynamic supplies the author id used
 * to mark the poster.
 */
class SubCommentAdapter(
    private val parentComment: CommentBean,
    private val dynamic: DynamicBean,
) : BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_sub_comment_details) {
    override fun convert(holder: BaseViewHolder, item: CommentBean) {
        // A reply written by the dynamic's author gets the bracketed label string appended to the
        // nickname through ellipsizeEnd.
        if (item.userId == dynamic.uid){
            holder.getView<TextView>(R.id.tv_nickname).ellipsizeEnd(
                item.userName,
                " (${mContext.getString(R.string.s_138)}) ")
        }else{
            holder.setText(R.id.tv_nickname, item.userName)
        }
        
        holder
            .setImageUrlWithPlaceholder(R.id.iv_avatar, item.userImg, com.altavan.icon.R.drawable.default_round_avatar)
            .setText(R.id.tv_like_count, item.praiseNum.toString())
            .setViewSelected(R.id.iv_like, item.isPraise == 1)
            .addOnClickListener(R.id.iv_comment, R.id.iv_like, R.id.iv_avatar, R.id.tv_nickname, R.id.tv_translation, R.id.iv_report)
        // bindContent sets tv_content first. When the reply prefix applies below, that text is
        // replaced by one built from the text it set.
        bindContent(holder, item)
        // The text is read back so the prefix wraps whichever of the original or translated
        // content bindContent chose.
        val shownContent = holder.getView<TextView>(R.id.tv_content).text.toString()
        val replyUser = item.replyCommentUserName
        // The prefix is added only when a reply target is named and differs from the parent
        // comment's author.
        if (!replyUser.isNullOrEmpty() && item.replyCommentUserName != parentComment.userName) {
            val textView = holder.getView<TextView>(R.id.tv_content)
            // The target's name is cut with a trailing ellipsis to fit 150 AutoSize units,
            // measured with the content view's paint.
            val ellipContent = TextUtils.ellipsize(
                item.replyCommentUserName,
                textView.paint,
                AutoSizeUtils.mm2px(mContext, 150f).toFloat(),
                TextUtils.TruncateAt.END
            ).toString()
            val reply = buildReplyText(ellipContent, shownContent)
            holder.setText(R.id.tv_content, reply)
        } else {
            holder.setText(R.id.tv_content, shownContent)
        }

    }

    /**
     * Only the "PAYLOAD_TRANSLATION" payload is handled. It refreshes the content and translation
     * label without rebinding the avatar, name or likes.
     */
    override fun convertPayloads(holder: BaseViewHolder, item: CommentBean, payloads: MutableList<Any>) {
        super.convertPayloads(holder, item, payloads)
        payloads.forEach { payload ->
            when(payload){
                "PAYLOAD_TRANSLATION" -> bindContent(holder, item)
            }
        }
    }

    private fun bindContent(holder: BaseViewHolder, item: CommentBean) {
        // A translationStatus of 1 selects translationContent, and any other value shows the
        // original content.
        val isTaranslated = (item.translationStatus == 1)
        val content = if (isTaranslated) item.translationContent else item.content
        holder.setText(R.id.tv_content, content)
        val isVisible = DynamicDetailsUtils.isLanguageDifferent(item.language, item.content)
        // The translation label is visible only when isLanguageDifferent returns true, and its
        // text is set only in that case.
        holder.setGone(R.id.tv_translation, isVisible)
        if (isVisible) {
            holder.setText(R.id.tv_translation,
                DynamicDetailsUtils.getTranslationStatusText(mContext, item.translationStatus, item.language))
        }
    }

    /**
     * The result reads as the reply string, a space, the colored name, ": ", then the comment. For
     * a name "Ann" and comment "hi" it reads "<reply_comment> Ann: hi". Only the name carries the
     * blue span, and because the span is exclusive at both ends, the ": " and comment appended
     * after it stay uncolored.
     */
    fun buildReplyText(replyUserName: String, comment: String): SpannableStringBuilder {
        return SpannableStringBuilder()
            .append(TextFormatUtils.format(mContext.getString(R.string.reply_comment)))
            .append(" ")
            .append(TextFormatUtils.format(replyUserName), ForegroundColorSpan(Color.parseColor("#1897F2")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append(": ")
            .append(TextFormatUtils.format(comment))
    }
}
