package com.altavan.sportdv.net.protocol.mstart

import io.reactivex.Observable
import io.reactivex.ObservableSource

/** GO9MstarProtocol · getFreeSpaceInMedia 用的空闲值抽取（不做校验）。 */
internal val FreeSpaceValueMapper: Function1<String, ObservableSource<out String>> = { it ->
    Observable.just(it.split("\n")[3].split("=")[1])
}
