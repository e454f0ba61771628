/*
 * Parcelable level record with current points, level, required points and threshold list; the
 * companion builds a local default whose isRemoteData stays false.
 */
package com.altavan.community.bean.rep

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

// 等级信息
@Parcelize
data class RepGrade(
    val integrals: Int,
    val level: Int,
    val mustIntegrals: Int,
    val imgHead: String,
    val list: ArrayList<RepGradeList>,
    var isRemoteData: Boolean = false
) : Parcelable {
    companion object {
        fun getDefaultData(): RepGrade {
            // Nine ascending thresholds, from level 0 at 0 points to level 8 at 2400.
            val data = arrayListOf(
                RepGradeList(0, 0),
                RepGradeList(100, 1),
                RepGradeList(140, 2),
                RepGradeList(200, 3),
                RepGradeList(380, 4),
                RepGradeList(800, 5),
                RepGradeList(1300, 6),
                RepGradeList(1800, 7),
                RepGradeList(2400, 8)
            )
            // Zero points, level and requirement, with an empty image.
            return RepGrade(0, 0, 0, "", data)
        }
    }
}
