/*
 * Shows a location picker screen whose back button closes the activity. initView must run before
 * initData, because initData uses the list view that initView looks up. initData adds light grey
 * dividers to the list and fills it with nine identical hard-coded addresses. Each row shows the
 * address and its detail text.
 */
package com.altavan.community.ui.create

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.community.R
import com.altavan.community.bean.LocalAddress
import com.altavan.community.ui.BaseImmersiveActivity

class SelectLocationActivity : BaseImmersiveActivity() {

    private lateinit var locationList: RecyclerView
    private lateinit var backButton: AlphaImageButton

    override fun getLayoutId() = R.layout.activity_select_location

    /**
     * Looks up the list and the back button; a tap on the button finishes the activity, with no
     * result set.
     */
    override fun initView() {
        locationList = findViewById(R.id.location_list)
        with(findViewById<AlphaImageButton>(R.id.btn_back)) {
            backButton = this
            setOnClickListener { finish() }
        }
    }

    /**
     * Needs locationList from initView, otherwise the lateinit property throws on first access.
     */
    override fun initData() {
        locationList.addItemDecoration(
            RecyclerViewLinearItemDecoration.Builder(this)
                .color(Color.parseColor("#ECECEC")).create()
        )
        // The adapter owns its own list of nine items, so there are always exactly nine rows.
        locationList.adapter = object : BaseQuickAdapter<LocalAddress, BaseViewHolder>(
            R.layout.item_location,
            ArrayList<LocalAddress>(9).apply {
                // Each of the nine rows gets an equal address object with the same two strings.
                repeat(9) {
                    add(LocalAddress("深圳市", "当前所在区域"))
                }
            }
        ) {
            // Binds the address to the title view and the detail text to the detail view of one
            // row.
            override fun convert(helper: BaseViewHolder, item: LocalAddress) {
                with(helper) {
                    setText(R.id.address_title, item.address)
                    setText(R.id.address_detail, item.addressDetail)
                }
            }
        }
    }

    companion object
}
