package com.altavan.community.bean.rep

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

// 热门话题
@Parcelize
data class RepTalk(
    val id: Int,
    val name: String,
    val heatCount: Int,
    val icon: String,
    val subjectContent: String
) : Parcelable
