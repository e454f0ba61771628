/*
 * Lets the user pick a country from a sorted, letter-indexed list, or take the place found by
 * device location, then hands the resulting SelectAddress to the inherited saveAddress. The
 * country list comes from the inherited loadAddresses on an IO thread and is sorted before it
 * reaches the adapter. The side index bar scrolls the list to the first entry whose first char
 * matches the touched letter. A country with no sub-list is submitted at once; otherwise
 * LocationCityActivity is opened, and its result under request code 105 replaces selectAddress and
 * is submitted. Locating starts only when location is enabled and permission emits true, and the
 * first resolved Address stops it and fills the current-city view.
 */
package com.altavan.sportdv.ui.profile

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Location
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.CollectionUtils
import com.altavan.commlib.LogUtil
import com.altavan.commlib.bean.AddressBean
import com.altavan.commlib.bean.SelectAddress
import com.altavan.commlib.utils.cn.CNPinyin
import com.altavan.commlib.widget.alpha.AlphaTextView
import com.altavan.commlib.widget.stickyheader.StickyHeaderDecoration
import com.altavan.sportdv.R
import com.altavan.sportdv.ui.profile.adapter.CountryAdapter
import com.altavan.sportdv.utils.LocationUtils
import com.altavan.sportdv.utils.WifiUtils
import com.altavan.sportdv.widgets.CharIndexView
import com.altavan.sportdv.widgets.DialogRequestPermissionsTips
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Collections

class LocationCountryActivity : BaseLocationActivity() {

    /**
     * Country name, admin area and locality of the last resolved address, each non-blank part
     * joined with a dot.
     */
    var currentAddressText: String? = null
    /**
     * Stays null until showAddress runs; while it is null, tapping the current-city view does
     * nothing.
     */
    var currentAddress: Address? = null
    /**
     * Selection being built up: country taps, the current-city tap and the city screen's result
     * all write to it, and submitSelection saves it.
     */
    var selectAddress = SelectAddress()
    lateinit var addressList: RecyclerView
    lateinit var currentCityView: AlphaTextView
    lateinit var leftButton: ImageView
    lateinit var titleView: TextView
    lateinit var indexView: CharIndexView
    lateinit var indexTextView: AlphaTextView
    /**
     * Built on first access, so the item click listener is attached only once.
     */
    private val adapter: CountryAdapter by lazy {
        createAdapter()
    }

    private fun createAdapter(): CountryAdapter {
        val countryAdapter = CountryAdapter()
        countryAdapter.setOnItemClickListener { adapter, view, position ->
            onCountrySelected(countryAdapter, view, position)
        }
        return countryAdapter
    }

    /**
     * A null item leaves code, phone code and name all null, and its null sub-list then takes the
     * submit branch.
     */
    private fun onCountrySelected(adapter: CountryAdapter, view: View, position: Int) {
        val value = adapter.getItem(position) as CNPinyin<AddressBean>?

        val address = value?.data

        selectAddress.countryCode = address?.code
        selectAddress.phone_code = address?.phone_code
        selectAddress.country = address?.name

        // A null or empty sub-list means there is no city level, so the country alone is saved;
        // otherwise the city screen continues with the same selectAddress.
        if (CollectionUtils.isEmpty(address?.list)) {
            this@LocationCountryActivity.submitSelection()
        } else {
            LocationCityActivity.start(this@LocationCountryActivity, selectAddress)
        }
    }

    /**
     * The sort uses the elements' natural order, and the index bar and sticky headers rely on that
     * grouping; AutoDispose drops the callback after ON_DESTROY, so the adapter is not touched on
     * a destroyed screen.
     */
    private fun loadAddresses() {
        loadAddresses(selectAddress)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({ list ->
                Collections.sort(list)
                adapter.setNewData(list)
            }, { error ->
                onLoadError(error)
            })
    }

    /**
     * Errors are only printed, so a failed load leaves the list empty.
     */
    private fun onLoadError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Overwrites country, country code, city from adminArea and area from locality; phone_code
     * keeps whatever an earlier country tap stored.
     */
    private fun onCurrentCityClick(view: View) {
        val address = this.currentAddress
        if (address != null) {
            selectAddress.country = address.countryName
            selectAddress.countryCode = address.countryCode
            selectAddress.city = address.adminArea
            selectAddress.area = address.locality
            this.submitSelection()
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun isTrueValue(it: Boolean): Boolean {
        return it
    }

    private fun onPermissionGranted(granted: Boolean) {
        this.startLocating()
    }

    private fun onPermissionError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * The filter drops false emissions, so a denied permission starts nothing and reports nothing.
     */
    private fun requestLocationPermission() {
        (this
            .requestPermission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) as Observable<Boolean>)
            .filter { isTrueValue(it) }
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({ value ->
                this.onPermissionGranted(value)
            }, { error ->
                this.onPermissionError(error)
            })
    }

    override fun initView() {
        this.addressList = findViewById(R.id.rv_address_list)
        this.currentCityView = findViewById(R.id.tv_current_city)
        this.leftButton = findViewById(R.id.iv_left_button)
        this.titleView = findViewById(R.id.tv_title)
        this.indexView = findViewById(R.id.iv_main)
        this.indexTextView = findViewById(R.id.tv_index)
        this.addressList.adapter = this.adapter
        this.addressList.addItemDecoration(StickyHeaderDecoration(adapter))
        this.currentCityView.setOnClickListener { view ->
            onCurrentCityClick(view)
        }
        this.leftButton.setOnClickListener { view ->
            onBackClick(view)
        }
        this.titleView.setText(R.string.main_s_216)
        // Read once here; it is null only when the RecyclerView has no layout manager, and then
        // index taps do not scroll.
        val layoutManager = (addressList.layoutManager as LinearLayoutManager?)
        indexView.setOnCharIndexChangedListener(object :
            CharIndexView.OnCharIndexChangedListener {
            // A null string hides the letter bubble; any other value is shown in it.
            override fun onIndexTextChanged(str: String?) {
                if (str == null) {
                    indexTextView.visibility = View.INVISIBLE
                } else {
                    indexTextView.visibility = View.VISIBLE
                    indexTextView.text = str
                }
            }

            // Linear scan for the first item whose first char equals c; with a sorted list of A
            // entries, then B entries, pressing B scrolls the first B entry to the top at offset
            // 0. Null items are skipped, and no match leaves the list where it is.
            override fun onCharIndexChanged(c: Char) {
                val size = this@LocationCountryActivity.adapter.data.size

                for (count in 0 until size) {
                    val item =
                        this@LocationCountryActivity.adapter
                            .getItem(count) as CNPinyin<*>?

                    if (item == null) {
                        continue
                    }
                    if (item.getFirstChar() == c) {
                        layoutManager?.scrollToPositionWithOffset(count, 0)
                        break
                    }
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_location_city
    }

    /**
     * Both callbacks geocode the coordinates with LocationUtils.getAddress and show the result; a
     * null location or a null address is ignored.
     */
    private fun startLocating() {
        LogUtil.logDebug("initLocation")
        LocationUtils.startLocation(this, 5000L, 0L, object : LocationUtils.OnLocationChangeListener {
            override fun onLocationChanged(location: Location?) {
                if (location != null) {
                    val addressGoogleInfo =
                        LocationUtils.getAddress(
                            location.latitude,
                            location.longitude
                        )

                    if (addressGoogleInfo != null) {
                        this@LocationCountryActivity.showAddress(addressGoogleInfo)
                    }
                }
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

            }


            override fun onLastKnownLocation(lastLocation: Location?) {
                if (lastLocation != null) {
                    val addressGoogleInfo =
                        LocationUtils.getAddress(
                            lastLocation.latitude,
                            lastLocation.longitude
                        )

                    if (addressGoogleInfo != null) {
                        this@LocationCountryActivity.showAddress(addressGoogleInfo)
                    }
                }
            }
        })
    }

    /**
     * Acts only on an OK result for request code 105 that carries a KEY_ADDRESS parcel; the
     * returned object replaces selectAddress wholesale, so fields from the country tap survive
     * only if the city screen sent them back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 105 && data != null) {
            var address = data.getParcelableExtra<SelectAddress>("KEY_ADDRESS")
            if (address != null) {
                this.selectAddress = address
                this.submitSelection()
            }
        }
    }



    /**
     * Stops updates even when no address ever arrived, since showAddress is the only other place
     * that stops them.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopLocating()
    }

    override fun onRestart() {
        super.onRestart()
    }

    private fun submitSelection() {
        saveAddress(this.selectAddress)
    }

    /**
     * Stopping first means only the first resolved address is used. For country France, adminArea
     * Ile-de-France and locality Paris, the text becomes France.Ile-de-France.Paris; a dot is
     * added only after a non-blank part.
     */
    private fun showAddress(address: Address) {
        LogUtil.logVerbose(address.toString())
        this.stopLocating()
        this.currentAddress = address
        var country: String? = address.countryName
        val adminArea = address.adminArea
        val locality = address.locality
        val addressBuilder = StringBuilder()
        if (country != null && !country.isBlank()) {
            addressBuilder.append(country)
        }
        if (adminArea != null && !adminArea.isBlank()) {
            if (!addressBuilder.isBlank()) {
                addressBuilder.append(".")
            }
            addressBuilder.append(adminArea)
        }
        if (locality != null && !locality.isBlank()) {
            if (!addressBuilder.isBlank()) {
                addressBuilder.append(".")
            }
            addressBuilder.append(locality)
        }
        this.currentAddressText = addressBuilder.toString()



        // Show the most specific place name that is available
        if (locality != null) {
            country = locality
        } else if (adminArea != null) {
            country = adminArea
        }

        this.currentCityView.text = country
    }

    /**
     * The address list loads in both branches; only locating depends on location being enabled.
     */
    override fun setListeners() {
        if (WifiUtils.isLocationEnabled(this)) {
            requestLocationPermission()
        } else {
            val fragment = DialogRequestPermissionsTips()
            fragment.setClickListener(object : DialogRequestPermissionsTips.OnClickListener {
                override fun onConfirm() {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    // The settings screen returns under request code 0x377, which onActivityResult
                    // does not act on.
                    this@LocationCountryActivity.startActivityForResult(intent, 0x377)
                }

                override fun onCancel() {

                }
            }).show(supportFragmentManager, "request_permissions")
        }
        loadAddresses()
    }

    private fun stopLocating() {
        LocationUtils.stopLocation()
    }

    companion object {

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, LocationCountryActivity::class.java))
        }
    }
}
