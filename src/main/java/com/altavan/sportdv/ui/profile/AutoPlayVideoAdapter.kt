/*
 * Binds each AutoPlayVideoParams row to a list item: the title comes from the owning settings
 * activity's mapping for the row's type, and the check mark's visibility follows the row's check
 * flag.
 */
package com.altavan.sportdv.ui.profile

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavan.sportdv.R
import com.altavan.sportdv.bean.AutoPlayVideoParams

class AutoPlayVideoAdapter(private val activity: AutoPlayVideoSettingActivity, layoutResId: Int) :
    BaseQuickAdapter<AutoPlayVideoParams, BaseViewHolder>(layoutResId) {

    override  fun convert(helper: BaseViewHolder, item: AutoPlayVideoParams) {
        helper
            .setText(R.id.tv_name, activity.getAutoPlayTitleRes(item.type))
            .setGone(R.id.iv_check, item.check)
    }
}
