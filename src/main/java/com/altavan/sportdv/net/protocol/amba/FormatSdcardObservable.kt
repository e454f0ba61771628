package com.altavan.sportdv.net.protocol.amba

import io.reactivex.ObservableSource

internal object FormatSdcardObservable : (String) -> ObservableSource<Boolean> {
    override fun invoke(reply: String): ObservableSource<Boolean> {
        // Waits for the first event 4 only, then completes. The reply argument is unused.
        return AmbaCmdSocketClient.observeEvents(4)
            .take(1)
            .map(FormatSdcardTrue)
    }
}
