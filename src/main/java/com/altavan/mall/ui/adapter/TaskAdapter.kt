/*
 * Lists Task items grouped under sticky section headers. convert builds each row's memo text and
 * the visibility of its action buttons. The sticky-header callbacks group rows by item type and
 * fill each header's title from the item at that position.
 */
package com.altavan.mall.ui.adapter

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.commlib.widget.stickyheader.StickyHeaderAdapter
import com.altavan.mall.R
import com.altavan.mall.model.Task

class TaskAdapter : BaseQuickAdapter<Task, BaseViewHolder>(R.layout.item_surpried_task),
    StickyHeaderAdapter<HeaderHolder> {

    override fun convert(holder: BaseViewHolder, item: Task) {
        val task = item.task
        val builder = SpannableStringBuilder()
        // For example, with get 3 and total 5 the memo reads the task text, a space, a colored 3,
        // then "/5" and mall_text_84.
        builder.append(mContext.getString(task.textRes))
        builder.append(" ")
        builder.append(task.get.toString(), ForegroundColorSpan(Color.parseColor("#1897F2")), 33)
        // A total of 0 or less drops the "/total" part, leaving only the colored count.
        if (task.total > 0) {
            builder.append("/" + task.total)
        }
        builder.append("")
        builder.append(mContext.getString(R.string.mall_text_84))

        holder.setText(R.id.task_title, task.titleRes)
        holder.setText(R.id.task_memo, builder)
        // A row with action 0 or less shows neither the next button nor the finished mark.
        holder.setVisible(R.id.next_btn, task.isFinish == 0 && task.action > 0)
        holder.setVisible(R.id.task_finish, task.isFinish == 1 && task.action > 0)

        holder.addOnClickListener(R.id.next_btn)
    }

    override fun getHeaderId(position: Int): Long {
        // Adjacent rows with the same type share one header; a missing item falls back to id 0.
        return getItem(position)?.type?.toLong() ?: 0
    }

    override fun onCreateHeaderHolder(parent: ViewGroup): HeaderHolder {
        return HeaderHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_task_header, parent, false)
        )
    }

    override fun onBindHeaderHolder(holder: HeaderHolder?, position: Int) {
        holder?.title?.text = getItem(position)?.title ?: ""
    }
}
