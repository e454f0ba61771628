/*
 * A singleton offering push initialization and alias binding, both of which do nothing when
 * called.
 */
package com.altavan.thirdplatform

object PushHelper {

    fun initialize(){

    }

    /**
     * 绑定别名
     */
    fun bindAlias(alias:String){

    }
}
