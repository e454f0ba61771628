package com.altavan.community.bean.rep

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

// 等级信息列表
@Parcelize
data class RepGradeList(
    val mustIntegrals: Int,
    val level: Int
) : Parcelable
