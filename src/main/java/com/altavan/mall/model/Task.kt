/*
 * Holds one daily task together with a numeric type and a display title.
 */
package com.altavan.mall.model

import com.altavan.mall.model.rep.RepDailyTask

data class Task(
        val type: Long,
        val title: String,
        val task:RepDailyTask
)
