/*
 * Holds one daily task's counts and integer flags; textRes and titleRes can be reassigned.
 */
package com.altavan.mall.model.rep

data class RepDailyTask(
    val total: Int,
    val get: Int,
    val count: Int,
    val action: Int,
    val isFinish: Int,
    val type: Int,
    var textRes: Int,
    var titleRes: Int
) {
}
