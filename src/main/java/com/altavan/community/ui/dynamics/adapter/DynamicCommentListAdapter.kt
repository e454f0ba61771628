/*
 * Binds a comment list in which each row shows one comment with its avatar, like state, text or
 * translation, and up to two replies in a nested list. convert does the full bind and hands text
 * to bindContent and replies to bindSubComments, while convertPayloads reuses the like and
 * bindContent steps for partial refreshes. setCurrentUserId should run before binding, because
 * both the rows and the nested reply adapter compare each author with it to add the own-comment
 * marker.
 */
package com.altavan.community.ui.dynamics.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearSpaceItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.community.R
import com.altavan.community.bean.CommentBean
import com.altavan.community.utils.DynamicDetailsUtils
import com.altavan.community.utils.TextFormatUtils
import com.altavan.community.utils.ellipsizeEnd
import com.altavan.community.utils.setImageUrlWithPlaceholder
import com.altavan.community.utils.setViewSelected
import me.jessyan.autosize.utils.AutoSizeUtils

class DynamicCommentListAdapter :
    BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_dynamic_details_comment) {
    /**
     * Compared against each author at bind time, so a change only affects rows bound afterwards.
     */
    private var currentUserId = ""
    /**
     * Lazy, so the string is read from mContext when the first footer is built during binding, not
     * at construction.
     */
    private val readAllText: String by lazy {
        mContext.getString(R.string.comment_list_read_all)
    }

    fun setCurrentUserId(id: String){
        currentUserId = id
    }

    fun getCurrentUserId(): String = currentUserId

    override fun convert(holder: BaseViewHolder, bean: CommentBean) {
        //评论列表：检查该条评论是否为自己评论，如果是，需要增加标记
        if (bean.userId == currentUserId){
            holder.getView<TextView>(R.id.tv_nickname).ellipsizeEnd(bean.userName," (${mContext.getString(R.string.s_138)}) ")
        }else{
            holder.setText(R.id.tv_nickname, bean.userName)
        }
        // setGone shows the reply list only when replyCommentList has entries, and each listed
        // child id is routed to the adapter's child click listener.
        holder.setText(R.id.tv_like_count, bean.praiseNum.toString())
            .setViewSelected(R.id.iv_like, bean.isPraise == 1)
            .setGone(R.id.rv_sub_comment, !bean.replyCommentList.isNullOrEmpty())
            .setImageUrlWithPlaceholder(R.id.iv_avatar, bean.userImg, com.altavan.icon.R.drawable.default_round_avatar)
            .addOnClickListener(
                R.id.iv_like,
                R.id.iv_comment,
                R.id.sub_comment_mask,
                R.id.tv_nickname,
                R.id.iv_avatar,
                R.id.tv_translation,
                R.id.iv_report
            )
        bindContent(holder, bean)
        // A null list skips reply binding, while an empty one still binds an empty inner adapter
        // behind the hidden list.
        if (bean.replyCommentList != null) {
            bindSubComments(holder, bean)
        }
    }


    /**
     * Partial refreshes match exact payload strings: "PAYLOAD_Like" rewrites only the like count
     * and icon, "PAYLOAD_TRANSLATION" reruns bindContent, and other payloads are ignored here.
     */
    override fun convertPayloads(holder: BaseViewHolder, item: CommentBean, payloads: List<Any>) {
        super.convertPayloads(holder, item, payloads)
        payloads.forEach {
            when (it) {
                "PAYLOAD_Like" -> {
                    //喜欢
                    holder.setText(R.id.tv_like_count, item.praiseNum.toString())
                        .setViewSelected(R.id.iv_like, item.isPraise == 1)
                }

                "PAYLOAD_TRANSLATION" -> {
                    //翻译
                    bindContent(holder, item)
                }

            }
        }
    }

    /**
     * Shows translationContent when translationStatus is 1 and the original content otherwise; the
     * translation toggle appears only when isLanguageDifferent holds for item.language and the
     * original content, and it is labeled by the current translation status.
     */
    private fun bindContent(holder: BaseViewHolder, item: CommentBean) {
        //translationStatus==1 已翻译
        val content =
            if (item.translationStatus == 1) item.translationContent else item.content
        holder.setText(R.id.tv_content, content)
        val showTranslation = DynamicDetailsUtils.isLanguageDifferent(item.language, item.content)
        holder.setGone(R.id.tv_translation, showTranslation)
        if(showTranslation){
            holder.setText(
                R.id.tv_translation,
                DynamicDetailsUtils.getTranslationStatusText(mContext, item.translationStatus,item.language)
            )
        }

    }

    /**
     * 在主评论下绑定子评论
     */
    private fun bindSubComments(holder: BaseViewHolder, parentComment: CommentBean) {
        val rv = holder.getView<RecyclerView>(R.id.rv_sub_comment)
        // Row views are recycled, so the spacing decoration is added only on this RecyclerView's
        // first bind; without the check every rebind would stack another margin.
        if (rv.itemDecorationCount == 0) {
            rv.addItemDecoration(
                RecyclerViewLinearSpaceItemDecoration.Builder(mContext)
                    .margin(AutoSizeUtils.mm2px(mContext, 15f))
                    .create()
            )
        }
        val subCommentAdapter = object :
            BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_dynamic_detials_sub_comment) {
            override fun convert(holder: BaseViewHolder, item: CommentBean) {
                val tvSubComment = holder.getView<TextView>(R.id.tv_sub_comment)

                 // 子评论列表：检查该条评论是否为自己评论，如果是，需要增加标记
                val nick = if (item.userId == getCurrentUserId()){
                    " (${mContext.getString(R.string.s_138)}) "
                }else{
                    ""
                }
                // The name is truncated to fit 150 converted units before the marker is appended,
                // so the marker is never cut off; "Bob" posted by the current user becomes "Bob
                // (marker)  :" in blue, followed by the reply content.
                val ellipsizeStr = TextUtils.ellipsize(
                    item.userName, tvSubComment.paint,
                    AutoSizeUtils.mm2px(mContext, 150f).toFloat(),
                    TextUtils.TruncateAt.END
                ).toString() + nick
                val name: SpannableStringBuilder = SpannableStringBuilder()
                    .append(
                        TextFormatUtils.format(ellipsizeStr + " :"),
                        ForegroundColorSpan(Color.parseColor("#1897F2")),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    .append(TextFormatUtils.format(item.content))
                holder.setText(R.id.tv_sub_comment, name)
            }
        }
        subCommentAdapter.bindToRecyclerView(rv)
        // 只取前两条评论
        val list = parentComment.replyCommentList
        // Only the first two replies are shown: a list of five becomes subList(0, 2), two or fewer
        // pass unchanged, and null stays null.
        subCommentAdapter.setNewData(
            if ((list?.size ?: 0) > 2) {
                list?.subList(0, 2)
            } else {
                list
            }
        )


        // The footer follows replyCommentCount rather than the list size, so a count of 5 shows
        // readAllText formatted with 5.
        if (parentComment.replyCommentCount > 2) {
            val root = LayoutInflater.from(mContext).inflate(
                R.layout.footview_sub_comment_read_all,
                rv,
                false
            )
            val content =
                String.format(readAllText, parentComment.replyCommentCount)
            // The footer layout's root is cast to TextView, and the empty listener makes it
            // clickable so taps stop at the footer.
            val tvReadAll = (root as TextView).apply {
                text = content
                // 空点击事件
                setOnClickListener { }
            }
            subCommentAdapter.addFooterView(tvReadAll)
        }
    }

}
