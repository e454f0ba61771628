package com.altavan.mall.model.rep

// 任务
data class RepTask(val personTask: List<RepDailyTask>,
                   val everyDayTask: List<RepDailyTask>)
