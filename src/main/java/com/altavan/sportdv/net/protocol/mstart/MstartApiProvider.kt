package com.altavan.sportdv.net.protocol.mstart

import com.altavan.sportdv.SportApplication
import com.altavan.sportdv.di.ApiServiceEntryPoint

import dagger.hilt.android.EntryPointAccessors

/**
 * GO9MstarProtocol · mApi 的延迟初始化：从 Hilt 入口取得 GO9MstartApi。
 */
internal val MstartApiProvider: Function0<GO9MstartApi> = {
    EntryPointAccessors.fromApplication(
        SportApplication.getInstance(),
        ApiServiceEntryPoint::class.java
    ).go9MstartApi
}
