/*
 * Shows the friend list as a RecyclerView of nine blank placeholder rows that use the item_friend
 * layout. The row binder sets nothing, so each row shows only its layout, and no listeners are
 * registered.
 */
package com.altavan.community.ui.friend

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.commlib.base.BaseFragment
import com.altavan.community.R

class FriendFragment : BaseFragment() {

    /**
     * Lazy is needed because placeholders is declared below. Property initializers run in
     * declaration order, so an eager adapter would be built before the list exists.
     */
    private val adapter by lazy {
        object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_friend, placeholders) {
            override fun convert(helper: BaseViewHolder, item: String?) {

            }
        }
    }
    /**
     * Nine empty strings, i from 0 to 8, so the adapter has nine items to show.
     */
    private val placeholders: List<String> = ArrayList<String>(9).apply {
        for (i in 0..8) {
            this.add("")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_friend
    }

    override fun initView() {
        // Must run before friendList is read. Until then, the lateinit property throws if
        // accessed.
        friendList = requireView().findViewById(R.id.friend_list)
        friendList.adapter = adapter
    }

    override fun setListeners() {
    }

    override val name: String get() = "好友列表"

    lateinit var friendList: RecyclerView

    companion object {
        /**
         * Passes an empty Bundle, so the fragment receives no arguments.
         */
        fun newInstance(): FriendFragment {

            val args = Bundle()

            val fragment = FriendFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
