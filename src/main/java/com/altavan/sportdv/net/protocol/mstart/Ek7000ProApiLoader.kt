/*
 * Returns the Ek7000ProMstartApi each time it is called, by looking it up through the Hilt
 * ApiServiceEntryPoint on the application instance.
 */
package com.altavan.sportdv.net.protocol.mstart

import com.altavan.sportdv.SportApplication
import com.altavan.sportdv.di.ApiServiceEntryPoint
import dagger.hilt.android.EntryPointAccessors

internal object Ek7000ProApiLoader : () -> Ek7000ProMstartApi {
    override fun invoke(): Ek7000ProMstartApi {
        val entryPoint = EntryPointAccessors.fromApplication(SportApplication.getInstance(), ApiServiceEntryPoint::class.java)
        return entryPoint.getEk7000ProMstartApi()
    }
}
