/*
 * Holds a SurprisedApi that Hilt injects through the constructor, and declares no methods or other
 * state.
 */
package com.altavan.community.ui.coupon

import androidx.lifecycle.ViewModel
import com.altavan.community.datasource.SurprisedApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class CouponViewModel @Inject constructor(val surprisedApi: SurprisedApi) : ViewModel() {
}
