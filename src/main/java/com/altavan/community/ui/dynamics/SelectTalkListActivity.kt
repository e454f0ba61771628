/*
 * Lets the user pick one topic from a searchable, paged list and returns the choice to the caller
 * as an activity result. initView wires up the views, the LoadSir retry, load-more paging and the
 * search key. setListeners then reads any preselected topic, binds the view model's list state and
 * starts the first search. Searches and refreshes call fetchList with true and the query, while
 * paging calls it with false. Tapping a row's add button toggles selectedTalk, sets the result and
 * rebinds every row.
 */
package com.altavan.community.ui.dynamics

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearItemDecoration
import com.blankj.utilcode.util.ImageUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kingja.loadsir.core.LoadService
import com.altavan.commlib.base.BaseActivity
import com.altavan.commlib.widget.loadsir.LoadingCallback
import com.altavan.commlib.widget.loadsir.register2
import com.altavan.commlib.widget.loadsir.showLoading
import com.altavan.community.R
import com.altavan.community.bean.rep.RepTalk
import com.altavan.community.ui.dialog.DynamicLabelDialog
import com.altavan.community.ui.dynamics.viewmodel.TalkLabelViewModel
import com.altavan.mall.util.ext.bindListState
import com.altavan.mall.util.ext.setRefreshListener
import com.altavan.mall.util.ext.setupLoadMore
import com.altavan.mall.util.ext.setupSwipeRecyclerView
import com.altavan.mall.util.span.VerticalAlignImageSpan
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import dagger.hilt.android.AndroidEntryPoint
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 *   动态选择话题的界面
 */
@AndroidEntryPoint
class SelectTalkListActivity : Hilt_SelectTalkListActivity() {
    private val talkLabelViewModel: TalkLabelViewModel by viewModels()
    private lateinit var task_list: SwipeRecyclerView

    private lateinit var refresh_layout: SwipeRefreshLayout
    private lateinit var search_edit_text: AppCompatEditText

    /**
     * The currently chosen topic, seeded from the launching intent and compared by id, so a
     * different instance of the same topic still counts as selected.
     */
    private var selectedTalk: RepTalk? = null

    lateinit var mLoadSir: LoadService<*>

    override fun getLayoutId(): Int {
        return R.layout.activity_select_task_list
    }

    override fun initView() {
        // UI 控件
        task_list = findViewById(R.id.task_list)
        refresh_layout = findViewById(R.id.refresh_layout)
        search_edit_text = findViewById(R.id.search_edit_text)

        // loadsir 设置
        mLoadSir = refresh_layout.register2({
            // On retry, shows loading again and reruns the search with the current text; mLoadSir
            // is already assigned by the time this callback can fire.
            mLoadSir.showLoading()
            performSearch()
        }, LoadingCallback::class.java)

        // recycleview 列表设置
        val listView = task_list.setupSwipeRecyclerView(mAdapter)
        // Paging calls fetchList(false) without a query, unlike performSearch, which passes true
        // and the search text.
        listView.setupLoadMore {
            talkLabelViewModel.fetchList(false)
        }

        task_list.addItemDecoration(
            RecyclerViewLinearItemDecoration.Builder(this)
                .color(Color.parseColor("#ECECEC"))
                .paddingStart(AutoSizeUtils.mm2px(this, 15f))
                .paddingEnd(AutoSizeUtils.mm2px(this, 15f))
                .create()
        )

        // Returns true only when it starts a search, so other editor actions keep their default
        // handling.
        search_edit_text.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            val actionSearch =
                (event == null && (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT))
            // Soft keyboards send an action id with no event, while hardware keys arrive as
            // events; only the key-down counts, so the matching key-up does not search again.
            val keyEnter = (event != null && DynamicLabelDialog.isConfirmKey(event.keyCode)
                    && event.action == KeyEvent.ACTION_DOWN)
            if (actionSearch || keyEnter) {
                performSearch()
                true
            } else {
                false
            }
        }
    }

    override fun setListeners() {
        this.selectedTalk = intent.getParcelableExtra("data_key")
        talkLabelViewModel.uiState.observe(this) {
            bindListState(it, mAdapter, mLoadSir, task_list, refresh_layout)
        }
        refresh_layout.setRefreshListener {
            performSearch()
        }
        performSearch()
    }

    /**
     * Each fresh search passes true with the trimmed box text, so leading or trailing spaces do
     * not change the query.
     */
    private fun performSearch() {
        talkLabelViewModel.fetchList(true, search_edit_text.text.toString().trim())
    }

    private val mAdapter: BaseQuickAdapter<RepTalk, BaseViewHolder> by lazy { createAdapter() }

    private fun createAdapter(): BaseQuickAdapter<RepTalk, BaseViewHolder> {
        val adapter: BaseQuickAdapter<RepTalk, BaseViewHolder> =
            object :
                BaseQuickAdapter<RepTalk, BaseViewHolder>(
                    R.layout.item_dynamic_talk
                ) {
                override fun convert(helper: BaseViewHolder, item: RepTalk) {
                    // 参与话题人数
                    helper.setText(
                        R.id.use_count,
                        String.format(this@SelectTalkListActivity.getString(R.string.s_183), item.heatCount)
                    )

                    // 话题标题
                    val tv = helper.getView<TextView>(R.id.talk_title)
                    val imageWidth = AutoSizeUtils.mm2px(tv.context, 52f)
                    // The dash is a one-character slot that the span below draws as the new-topic
                    // icon, and the space separates the icon from the name.
                    val sb = SpannableString("- " + item.name)
                    val bitmapNewTalk =
                        ImageUtils.getBitmap(
                            com.altavan.icon.R.drawable.icon_new_talk,
                            imageWidth,
                            imageWidth
                        )
                    val span = VerticalAlignImageSpan(
                        tv.context,
                        bitmapNewTalk,
                        ImageSpan.ALIGN_CENTER
                    )
                    // The span covers only index 0, so the name itself stays plain text.
                    sb.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    tv.text = sb
                    // Only the first row gets the hot icon; other rows clear it because recycled
                    // views keep the drawables of the row they last showed.
                    if (helper.adapterPosition == 0) {
                        val drawable = ContextCompat.getDrawable(
                            this@SelectTalkListActivity,
                            com.altavan.icon.R.drawable.icon_talk_hot
                        )
                        drawable?.setBounds(
                            0,
                            0,
                            AutoSizeUtils.mm2px(tv.context, 16f),
                            AutoSizeUtils.mm2px(tv.context, 16f)
                        )
                        tv.setCompoundDrawables(null, null, drawable, null)
                    } else {
                        tv.setCompoundDrawables(null, null, null, null)
                    }

                    // The rank is one-based, so position 0 shows 1.
                    val number = helper.adapterPosition + 1
                    helper.setText(R.id.number, number.toString())
                    // 前十名显示大号的字
                    val tvNumber = helper.getView<TextView>(R.id.number)
                    // Ranks 1 to 10 use 20sp bold italic, and rank 11 onward uses 14sp bold;
                    // position 9 gives rank 10, which is still large.
                    tvNumber.textSize = (if (number > 10) 14 else 20).toFloat()
                    tvNumber.typeface =
                        if (number > 10) Typeface.defaultFromStyle(Typeface.BOLD) else Typeface.defaultFromStyle(
                            Typeface.BOLD_ITALIC
                        )

                    helper.addOnClickListener(R.id.add_talk_btn)
                    // Recomputed on every bind so that only the selected row stays activated after
                    // views are recycled.
                    helper.itemView.isActivated =
                        (selectedTalk != null && selectedTalk!!.id == item.id)
                }
            }

        // getItem returns null for an out-of-range position, and such a click is ignored.
        adapter.setOnItemChildClickListener { _: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
            // 选择话题
            val dataItem = adapter.getItem(position) ?: return@setOnItemChildClickListener

            // Tapping the selected topic again clears it and returns RESULT_OK with no data;
            // tapping another topic stores it and returns it under data_key. The screen stays open
            // either way.
            if (selectedTalk != null && selectedTalk!!.id == dataItem.id) {
                selectedTalk = null
                setResult(RESULT_OK)
            } else {
                selectedTalk = dataItem
                val intent = Intent()
                intent.putExtra("data_key", dataItem)
                setResult(RESULT_OK, intent)
            }
            // Rebinds every row because both the previously and the newly selected rows must
            // update their activated state.
            adapter.notifyDataSetChanged()
        }
        return adapter
    }

    companion object {
        /**
         * Puts the topic under data_key only when it is non-null, and starts for a result so the
         * caller receives the choice.
         */
        fun launch(context: Activity, talk: RepTalk?, requestCode: Int) {
            val intent = Intent(context, SelectTalkListActivity::class.java)
            if (talk != null) {
                intent.putExtra("data_key", talk)
            }
            context.startActivityForResult(intent, requestCode)
        }
    }
}
