/*
 * Returns the application Context from the SportApplication singleton each time it is invoked,
 * with nothing cached here.
 */
package com.altavan.sportdv.net.protocol.xdvv3

import android.content.Context
import com.altavan.sportdv.SportApplication

/**
 * 获取全局 Context
 */
private object ApplicationContextSupplier : () -> Context {
    override fun invoke(): Context {
        return SportApplication.getInstance().applicationContext
    }
}
