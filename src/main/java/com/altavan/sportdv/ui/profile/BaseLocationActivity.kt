/*
 * Base for activities that let the user choose a country, city and area and save it to their
 * profile. loadAddresses wraps loadAddressList in a Single that walks a nested address tree one
 * level deeper per selectType and emits that level's entries as pinyin items. saveAddress joins
 * the selected names and codes with dots and hands them to updateLocation. updateLocation sends
 * the stored user record with the new values to the server and, on success, saves it locally and
 * opens ProfileActivity. userInfoDAO and cnestApi are used only on this saving path.
 */
package com.altavan.sportdv.ui.profile

import androidx.lifecycle.Lifecycle
import com.altavan.commlib.LogUtil
import com.altavan.commlib.bean.AddressBean
import com.altavan.commlib.bean.SelectAddress
import com.altavan.commlib.utils.cn.CNPinyin
import com.altavan.commlib.utils.cn.CNPinyinFactory
import com.altavan.commlib.utils.getAddressBean
import com.altavan.community.utils.HttpObserver
import com.altavan.community.utils.ioToMain
import com.altavan.sportdv.bean.BaseResponse
import com.altavan.sportdv.net.api.CnestApi
import com.altavan.user.db.UserInfoDAO
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.Single
import io.reactivex.SingleEmitter
import javax.inject.Inject

@AndroidEntryPoint
abstract class BaseLocationActivity : Hilt_BaseLocationActivity() {
    @Inject
    lateinit var userInfoDAO: UserInfoDAO

    @Inject
    lateinit var cnestApi: CnestApi

    fun loadAddresses(
        selectAddress: SelectAddress,
        selectType:Int = 0
    ): Single<List<CNPinyin<AddressBean>>> {
        // The lookup runs on subscription, on whatever thread the caller subscribes on; create
        // itself does not switch threads.
        return Single.create {
            loadAddressList(selectType,selectAddress,it)
        }
    }

    fun saveAddress(selectAddress: SelectAddress) {
        // Names and codes are built separately, and each part is appended only if it is present.
        // For example, country A (code 1) and city B (code 2) with no area give A.B and 1.2, while
        // a missing country with a present city gives a leading dot.
        val location = StringBuilder()
        val locationCode = StringBuilder()
        if (selectAddress.country != null) {
            location.append(selectAddress.country)
        }
        if (selectAddress.countryCode != null) {
            locationCode.append(selectAddress.countryCode)
        }
        if (selectAddress.city != null) {
            location.append(".")
            location.append(selectAddress.city)
        }

        if (selectAddress.cityCode != null) {
            locationCode.append(".")
            locationCode.append(selectAddress.cityCode)
        }

        if (selectAddress.area != null) {
            location.append(".")
            location.append(selectAddress.area)
        }
        if (selectAddress.areaCode != null) {
            locationCode.append(".")
            locationCode.append(selectAddress.areaCode)
        }
        updateLocation(location.toString(),locationCode.toString())
    }


    fun updateLocation(location:String , locationCode:String){
        LogUtil.logVerboseWithTag(tag, "location ${location} locationCode ${locationCode} ")
        // Requires a stored user; the record is changed in memory first and written back to the
        // DAO only after the server accepts it.
        val userInfo = userInfoDAO.get()!!
        userInfo.location = location
        userInfo.locationCode = locationCode
        // Dispose the request once the activity is destroyed
        cnestApi.updateUserInfo(userInfo).ioToMain()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object :HttpObserver<BaseResponse<Any>>(this){
                // The local record is updated only after a successful response, and the profile
                // screen is opened afterwards.
                override fun onNext(t: BaseResponse<Any>) {
                    userInfoDAO.update(userInfo)
                    ProfileActivity.start(asContext())
                }

                override fun onErrorMsg(errorCode: Int, msg: String?) {
                    // A null server message shows as an empty toast.
                    this@BaseLocationActivity.showToast(msg.orEmpty())
                }
            })
    }

    companion object{
        private fun loadAddressList(
            selectType: Int,
            selectAddress: SelectAddress,
            emitter: SingleEmitter<List<CNPinyin<AddressBean>>>
        ) {
            var addressList: List<AddressBean>? = null
            // selectType sets the depth: 0 lists countries, 1 lists the cities of the country
            // matching countryCode, and 2 lists the areas of the city matching cityCode within
            // that country.
            when (selectType) {
                0 -> {
                    addressList = getAddressBean()?.list
                }
                1 -> {
                    getAddressBean()
                        ?.list
                        ?.first { addressBean -> addressBean.code == selectAddress.countryCode }
                        ?.let {
                            addressList = it.list
                        }
                }
                2 -> {
                    getAddressBean()
                        ?.list
                        ?.first { addressBean ->
                            addressBean.code == selectAddress.countryCode
                        }
                        ?.list
                        ?.first {
                                addressBean ->  addressBean.code == selectAddress.cityCode
                        }?.let {
                            addressList = it.list
                        }

                }
            }
            // A null result, from a missing tree or a matched node without children, becomes an
            // empty list, and an empty list is replaced by a new one, so createCNPinyinList is
            // never passed null.
            addressList?.run {
                if (this.isEmpty()) {
                    addressList = ArrayList()
                }
            } ?: kotlin.run {
                addressList = ArrayList()
            }
            emitter.onSuccess(CNPinyinFactory.createCNPinyinList(addressList))
        }
    }

}
