/*
 * Adapts a feed of dynamics into rows of four kinds, chosen per item by getViewType and drawn by
 * the providers registered in registerItemProvider. convert first lets the matching provider bind
 * its type-specific views. It then binds the shared header, follow, location, menu, counters and
 * content according to listType, which is fixed at construction to one of the DynamicListType
 * constants. convertPayloads reuses bindContent and the like binding for partial refreshes, and
 * findPositionById lets callers locate the row to refresh.
 */
package com.altavan.community.ui.dynamics.adapter

import android.graphics.Color
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IntDef
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.altavan.analytics.AnalyticsHelper
import com.altavan.commlib.utils.formatAddress
import com.altavan.community.R
import com.altavan.community.bean.DynamicBean
import com.altavan.community.utils.DynamicDetailsUtils
import com.altavan.community.utils.postEllipsize
import com.altavan.community.utils.setImage
import com.altavan.community.utils.setViewSelected
import com.altavan.community.utils.takeFirstSegment
import com.altavan.community.utils.takeTwoSegments

/**
 * 动态列表多类型Adapter
 */
class DynamicListMultipleItemAdapter(
    @DynamicListType
    private val listType: Int,
    private val videoPlayerTag: String
) : MultipleItemRvAdapter<DynamicBean, BaseViewHolder>(emptyList()) {
    /**
     * Read only inside convert, so a change through setShowMoreMenu reaches only rows bound
     * afterwards.
     */
    private var showMoreMenu = false

    /**
     * Runs after the constructor properties are set, so registerItemProvider, called from
     * finishInitialize, gives the real listType and videoPlayerTag to VideoItemProvider before any
     * row is bound.
     */
    init {
        finishInitialize()
    }

    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(TextContentItemProvider())
        mProviderDelegate.registerProvider(SingleImageItemProvider())
        mProviderDelegate.registerProvider(MultipleImageItemProvider())
        mProviderDelegate.registerProvider(
            VideoItemProvider(
                listType,
                videoPlayerTag
            )
        )
    }

    override fun convert(holder: BaseViewHolder, item: DynamicBean) {
        super.convert(holder, item)
        // Tags the row view with the item's id and uid, so handlers that start from the view can
        // identify the dynamic and its author.
        holder.itemView.setTag(R.id.work_id, item.id)
        holder.itemView.setTag(R.id.work_uid, item.uid)
        when (listType) {
            // Feed-style lists show the follow state ("1" means followed) and hide the follow
            // button unless followAvailable is set. They also show a flag image built from the
            // first segment of locationCode, hidden when that segment is null or empty.
            HOT, DYNAMIC, TOPIC_INFO -> {
                holder.setViewSelected(R.id.tv_follow, item.isFollow == "1")
                    .setGone(R.id.tv_follow, item.followAvailable)
                    .setText(
                        R.id.tv_follow,
                        if (item.isFollow == "1") R.string.personal_followed else R.string.personal_follow
                    )
                    .setGone(
                        R.id.iv_location,
                        !item.locationCode.takeFirstSegment().isNullOrEmpty()
                    )
                    .setImage(
                        R.id.iv_location,
                        String.format(
                            "https://s3.amazonaws.com/flags.example/CountryFlags/%s.png",
                            item.locationCode.takeFirstSegment()
                        )
                    )
                    .setText(
                        R.id.tv_location,
                        item.locationCode.formatAddress(
                            item.location.takeTwoSegments(),
                            false
                        )
                    )
                    .addOnClickListener(
                        R.id.tv_follow, R.id.iv_no_like
                    )
            }

            // The personal page hides the follow and not-interested controls, shows the status
            // label only when checkStatus is 3, and picks the menu or share icon from
            // showMoreMenu.
            PERSONAL -> {
                holder.setGone(R.id.tv_follow, false)
                    .addOnClickListener(R.id.iv_menu)
                    .setGone(R.id.dynamic_state, item.checkStatus == 3)
                    .setText(
                        R.id.dynamic_state,
                        item.dynamicState
                    )
                    .setImageResource(
                        R.id.iv_menu,
                        if (showMoreMenu) com.altavan.icon.R.drawable.icon_dynamic_menu_more else com.altavan.icon.R.drawable.icon_dynamic_share
                    )
                holder.setGone(R.id.iv_no_like, false)
            }

            DETAILS -> {
                holder.setGone(R.id.tv_follow, false)
                    .setImageResource(
                        R.id.iv_menu,
                        if (showMoreMenu) com.altavan.icon.R.drawable.icon_dynamic_menu_more else com.altavan.icon.R.drawable.icon_dynamic_share
                    )
            }
        }
        //话题详情不展示“话题”按钮
        holder.setGone(R.id.talk_layout, item.showDynamicTalk() && listType != TOPIC_INFO)
            .setText(R.id.label_text, item.subjectName)
            .setVisible(
                R.id.local_layout,
                listType == HOT || listType == DYNAMIC || listType == TOPIC_INFO
            )
            .setText(R.id.tv_nickname, item.userName)
            .setText(R.id.tv_comment_count, item.discussCount.toString())
            .setText(R.id.tv_like_count, item.likeCount.toString())
            .setViewSelected(R.id.iv_like, item.isLiked == "1")
            .addOnClickListener(
                R.id.like_layout,
                R.id.tv_translation, R.id.iv_menu, R.id.talk_layout
            )
            .setOnClickListener(R.id.comment_layout) { view ->
                val map: HashMap<String, Any> = hashMapOf()
                // The comment tap logs the list source, author id, dynamic id and work type text,
                // then performs a click on the whole row so that the row's own click handling
                // runs.
                map["来源"] = getSourceName()
                map["内容用户ID"] = item.uid
                map["内容ID"] = item.id
                map["内容类型"] = item.workTypeText
                AnalyticsHelper.logEvent("点击评论", map)
                holder.itemView.performClick()
            }

        Glide.with(mContext)
            .load(item.headImg)
            .placeholder(R.drawable.default_dynamic_thumb)
            .into(holder.getView<ImageView>(R.id.iv_avatar))
        bindContent(holder, item)
    }

    /**
     * 从Payload局部刷新，避免重复绑定
     */
    override fun convertPayloads(holder: BaseViewHolder, item: DynamicBean, payloads: List<Any>) {
        // Payload strings match exactly, so a like refresh here needs "PAYLOAD_LIKE"; other
        // payloads are ignored by this method.
        super.convertPayloads(holder, item, payloads)
        payloads.forEach {
            when (it) {
                "PAYLOAD_TRANSLATION" -> {
                    bindContent(holder, item)
                }

                "PAYLOAD_LIKE" -> {
                    holder.setText(R.id.tv_like_count, item.likeCount.toString())
                        .setViewSelected(R.id.iv_like, item.isLiked == "1")
                }
            }
        }
    }

    /**
     * Builds the body from the translated text when translationStatus is 1 (null counts as empty)
     * or from the original content, appends " #name" for each label, parses the result as HTML and
     * lets postEllipsize truncate it with a blue expand suffix. For example, content "Hi" with
     * labels a and b gives "Hi #a #b". The translation toggle depends on contentLang and the
     * original content, not on the text shown.
     */
    private fun bindContent(holder: BaseViewHolder, item: DynamicBean) {
        val tvContent = holder.getView<TextView>(R.id.tv_content)
        //translationStatus==1 已翻译
        val stringBuilderContent =
            if (item.translationStatus == 1) StringBuilder(item.translationContent ?: "")
            else StringBuilder(item.content)

        item.labels?.let { list ->
            list.forEach {
                stringBuilderContent.append(" #" + it.name)
            }
        }

        //没有内容时隐藏
        tvContent.visibility = if (stringBuilderContent.isEmpty()) View.GONE else View.VISIBLE

        // Content and label names are both parsed as markup here, so characters such as "<" or "&"
        // are interpreted rather than shown as typed.
        val content = Html.fromHtml(stringBuilderContent.toString())

        val expandSpannableString = SpannableStringBuilder()
            .append(
                tvContent.resources.getText(R.string.expand_content),
                ForegroundColorSpan(Color.parseColor("#1897F2")),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

        tvContent.postEllipsize(content, expandSpannableString)

        //显示翻译
        val showTranslation = DynamicDetailsUtils.isLanguageDifferent(item.contentLang, item.content)
        holder.setGone(R.id.tv_translation, showTranslation)
        if (showTranslation) {
            holder.setText(
                R.id.tv_translation,
                DynamicDetailsUtils.getTranslationStatusText(
                    mContext,
                    item.translationStatus,
                    item.contentLang
                )
            )
        }
    }

    /**
     * A linear scan that returns the index of the first item whose id matches, or null when none
     * does, including when the list is empty.
     */
    fun findPositionById(id: String): Int? {
        data.forEachIndexed { index, item ->
            if (item.id == id) {
                return index
            }
        }
        return null
    }

    /**
     * Maps listType to the source label sent with the comment-click event; values outside the
     * constants fall back to the details label.
     */
    private fun getSourceName(): String {
        return when (listType) {
            TOPIC_INFO -> "话题界面"
            HOT -> "推荐"
            DETAILS -> "作品详情页"
            PERSONAL -> "个人页"
            DYNAMIC -> "动态"
            else -> "作品详情页"
        }
    }

    fun setShowMoreMenu(showMore: Boolean) {
        this.showMoreMenu = showMore
    }

    /**
     * Picks the provider view type: 0 when there is no item or no files, 3 for workType 3 or 5, 2
     * for workType 2 or 4 with more than one file, 1 for those with exactly one file, and 0 for
     * any other workType. For example, workType 4 with three files gives 2. These numbers must
     * match the view types the registered providers report.
     */
    override fun getViewType(t: DynamicBean?): Int {
        val files = t?.files
        if (files.isNullOrEmpty()) return 0

        val workType = t?.workType
        val isVideo = workType == 3 || workType == 5
        if (isVideo) {
            return 3
        }

        val isImage = workType == 2 || workType == 4
        if (isImage) {
            return if (files.size > 1) 2 else 1
        }
        return 0
    }

    /**
     * These are the listType values passed to the constructor, and DynamicListType limits that
     * argument to these five through lint checks.
     */
    companion object {
        const val HOT = 500
        const val PERSONAL = 501
        const val DETAILS = 502
        const val TOPIC_INFO = 503
        const val DYNAMIC = 504
    }

    /**
     * 动态列表type
     */
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(HOT, DETAILS, PERSONAL, DYNAMIC, TOPIC_INFO)
    annotation class DynamicListType

}
