/*
 * Runs a two-step picker: first a city list, then the area list of the chosen city, and writes the
 * choices into a SelectAddress that is returned to the caller. The field selectType (1 = city, 2 =
 * area) drives every branch: item clicks, tab labels, back handling and which list loadAddresses
 * fetches. start passes the address and the starting step as extras, and setListeners reads them,
 * refreshes the tabs and loads the first list. Loaded lists are sorted and handed to a
 * sticky-header adapter, and a letter index bar scrolls to the first entry for a letter.
 */
package com.altavan.sportdv.ui.profile

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.CollectionUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.altavan.commlib.bean.AddressBean
import com.altavan.commlib.bean.SelectAddress
import com.altavan.commlib.utils.cn.CNPinyin
import com.altavan.commlib.widget.alpha.AlphaTextView
import com.altavan.commlib.widget.stickyheader.StickyHeaderDecoration
import com.altavan.sportdv.R
import com.altavan.sportdv.ui.profile.adapter.CityAdapter
import com.altavan.sportdv.widgets.CharIndexView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Collections

/**
 * 选择城市页面
 *
 */
class LocationCityActivity : BaseLocationActivity() {

    // 1: selecting the city, 2: selecting the area
    private var selectType = 1

    /**
     * On the city step the code and name are stored and the step moves to 2 before anything else,
     * because loadAddressList passes selectType. A city with no sub-list ends the picker at once.
     * A null item leaves null fields, and since CollectionUtils.isEmpty treats null as empty, it
     * also returns immediately.
     */
    private val cityAdapter: CityAdapter by lazy {
        CityAdapter().also {
            it.setOnItemClickListener { _, _, position ->
                val data: CNPinyin<AddressBean>? = it.getItem(position)
                val addressBean = data?.data
                if (selectType == 1) {
                    selectAddress.cityCode = addressBean?.code
                    selectAddress.city = addressBean?.name
                    selectType = 2
                    if (CollectionUtils.isEmpty(addressBean?.list)) {
                        returnResult()
                    } else {
                        updateTabs()
                        loadAddressList()
                    }
                } else if (selectType == 2) {
                    // The area step always ends the picker with the accumulated address.
                    selectAddress.areaCode = addressBean?.code
                    selectAddress.area = addressBean?.name
                    returnResult()
                }
            }
        }
    }

    private lateinit var titleText: TextView
    private lateinit var addressList: RecyclerView
    private lateinit var countryIcon: SimpleDraweeView
    private lateinit var countryText: TextView
    private lateinit var cityText: TextView
    private lateinit var areaText: TextView
    private lateinit var leftButton: ImageView

    private lateinit var charIndexView: CharIndexView
    private lateinit var indexText: AlphaTextView

    /**
     * Assigned in setListeners from the launching Intent, mutated in place by the click handler,
     * and sent back under the same key.
     */
    private lateinit var selectAddress: SelectAddress

    override fun initView() {
        cityText = findViewById(R.id.city_text)
        areaText = findViewById(R.id.area_text)
        titleText = findViewById(R.id.tv_title)
        addressList = findViewById(R.id.rv_address_list)
        leftButton = findViewById(R.id.iv_left_button)
        charIndexView = findViewById<CharIndexView>(R.id.iv_main)
        indexText = findViewById(R.id.tv_index)
        countryIcon = findViewById(R.id.country_icon)
        countryText = findViewById(R.id.country_text)
        titleText.setText(com.altavan.mall.R.string.mall_text_12)
        addressList.adapter = cityAdapter
        addressList.addItemDecoration(StickyHeaderDecoration(cityAdapter))
        leftButton.setOnClickListener { onBackPressed() }
        titleText.setText(R.string.main_s_216)
        // Read once here, so the index bar scrolls with this manager. If the list has none, the
        // scroll is skipped by the safe call.
        val layoutManager = addressList.layoutManager as LinearLayoutManager?

        charIndexView.setOnCharIndexChangedListener(object : CharIndexView.OnCharIndexChangedListener {
            // A null index hides the letter bubble, and any other value shows it with that letter.
            override fun onIndexTextChanged(currentIndex: String?) {
                if (currentIndex == null) {
                    indexText.visibility = View.INVISIBLE
                } else {
                    indexText.visibility = View.VISIBLE
                    indexText.text = currentIndex
                }
            }

            override fun onCharIndexChanged(currentIndex: Char) {
                // A linear scan finds the first item whose firstChar equals the letter. Because
                // lists are sorted before display, this is normally the start of that letter's
                // section, and offset 0 puts it at the top. If no item matches, nothing scrolls.
                for (i in 0 until cityAdapter.data.size) {
                    val data: CNPinyin<AddressBean>? = cityAdapter.getItem(i)
                    if (data != null && data.firstChar == currentIndex) {
                        // mark 粘性滚动处理
                        layoutManager?.scrollToPositionWithOffset(i, 0)
                        return
                    }
                }
            }
        })

        countryIcon.setOnClickListener { finish() }
        cityText.setOnClickListener { onBackPressed() }
    }

    private fun loadAddressList() {
        // The current selectAddress and selectType choose which list is fetched. Results are
        // sorted in place by the elements' own Comparable order before display. Errors are only
        // printed, and the adapter keeps its previous data.
        loadAddresses(selectAddress, selectType).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        { it ->
                            Collections.sort(it)
                            cityAdapter.setNewData(it)
                        }, Throwable::printStackTrace)

    }

    /**
     * Step 1 shows an active city tab with placeholder text and hides the area tab. Step 2 shows
     * the chosen city name as an inactive tab next to an active area tab.
     */
    private fun updateTabs() {
        if (selectType == 1) {
            cityText.isActivated = true
            cityText.setText(com.altavan.mall.R.string.mall_text_14)
            areaText.visibility = View.GONE
        }
        if (selectType == 2) {
            cityText.isActivated = false
            cityText.text = selectAddress.city
            areaText.visibility = View.VISIBLE
            areaText.setText(com.altavan.mall.R.string.mall_text_15)
            areaText.isActivated = true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_location_city_parmas
    }

    companion object {
        @JvmStatic
        fun start(context: Activity, selectAddress: SelectAddress, selectType: Int = 1) {
            val intent = Intent(context, LocationCityActivity::class.java)
            intent.putExtra("KEY_ADDRESS", selectAddress)
            intent.putExtra("SELECT_TYPE", selectType)
            context.startActivityForResult(intent, 0x69)
        }
    }

    /**
     * Back from the area step returns to the city step and reloads the city list, keeping the
     * stored city until another is picked. Back from the city step leaves without setting a
     * result, and tapping the city tab routes here too.
     */
    override fun onBackPressed() {
        if (selectType == 2) {
            selectType = 1
            loadAddressList()
            updateTabs()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The caller receives the whole mutated address, including any city or area fields just set.
     */
    private fun returnResult() {
        val data = Intent()
        data.putExtra("KEY_ADDRESS", selectAddress)
        setResult(Activity.RESULT_OK, data)
        finish()
    }


    override fun setListeners() {
        // The !! throws if the launcher omitted the address extra. This method also uses views
        // that initView assigns.
        selectAddress = intent.getParcelableExtra("KEY_ADDRESS")!!
        selectType = intent.getIntExtra("SELECT_TYPE", 1)
        updateTabs()
        countryText.text = selectAddress.country
        // The flag image address is built by substituting the country code into this template.
        val countryUrl = "https://cdn.example/CountryFlags/%s.png"
        countryIcon.setImageURI(String.format(String.format(countryUrl, selectAddress.countryCode)))
        loadAddressList()
    }

}
