/*
 * Shows a fixed list of three device test entries and opens the matching test screen when one is
 * tapped. The labels passed to setNewData are matched again as literals in the click handler, so
 * renaming an entry means changing both places. On API 23 and above, storage read and write
 * permissions are requested before the list is filled.
 */
package com.altavan.sportdv.ui.devicetest

import android.Manifest
import android.os.Build
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.commlib.base.BaseActivity
import com.altavan.sportdv.R
import com.altavan.sportdv.ui.device.IcatchTestDeviceActivity

class TestListActivity : BaseActivity() {

    private lateinit var recyclerView: RecyclerView

    /**
     * Built lazily on first access, which is in initView, so the adapter is attached before
     * setListeners fills it.
     */
    private val adapter: BaseQuickAdapter<String, BaseViewHolder> by lazy { createAdapter(this) }
    
    companion object {
    }

    override fun getLayoutId(): Int {
      return   R.layout.activity_test_list
    }

    override fun initView() {
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.adapter = adapter
    }

    override fun setListeners() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The list is filled right after this call without waiting for the user's answer, so
            // it shows whether or not permission is granted.
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 123)
        }
        adapter.setNewData(arrayListOf(
            "icatch Test",
            "amba Test",
            "SuperSteady Test",
        ))
    }

    private fun createAdapter(activity: TestListActivity): BaseQuickAdapter<String, BaseViewHolder> {
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_test_list) {
            override fun convert(helper: BaseViewHolder, item: String?) {
                helper.setText(R.id.tv_item_name, item)
            }

        }
        // Dispatches on the tapped label; a label matching no branch does nothing.
        adapter.setOnItemClickListener { _, _, position ->
            when (adapter.getItem(position)) {
                "icatch Test" -> IcatchTestDeviceActivity.start(activity.asContext())
                "amba Test" -> AmbaTestActivity.start(activity.asContext())
                "SuperSteady Test" -> SuperSteadyTest.start(activity.asContext())
            }
        }
        return adapter
    }
}
