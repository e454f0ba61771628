/*
 * Value type pairing an experience threshold with its grade label; getExpText renders the
 * threshold followed by " exp".
 */
package com.altavan.community.widget.gradeview

import android.content.Context

data class Grade(val exp: Int, val gradeText: String){
    fun getExpText(context: Context) = "$exp exp"
}
