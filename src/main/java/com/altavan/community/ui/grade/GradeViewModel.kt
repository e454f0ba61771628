package com.altavan.community.ui.grade

import androidx.lifecycle.ViewModel
import com.altavan.commlib.keeper.UserConfigKeeper
import com.altavan.community.bean.rep.RepGrade
import com.altavan.community.datasource.SurprisedApi
import com.altavan.community.utils.flatMapResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import javax.inject.Inject

@HiltViewModel
class GradeViewModel @Inject constructor(
        private val api: SurprisedApi
) : ViewModel() {

    // Emits the cached grade first, then the remote one, which is cached again
    fun loadGrade(): Observable<RepGrade> {
        val local = Observable.create<RepGrade> { fetchCachedGrade(it) }
        val remote = api.getUserLevelInfo().flatMapResponse().doOnNext { cacheGrade(it) }
        // concat subscribes to remote only after local completes, so the cached grade always comes
        // first.
        return Observable.concat(local, remote)
    }

    private fun fetchCachedGrade(emitter: ObservableEmitter<RepGrade>) {
        emitter.onNext(UserConfigKeeper.instance.getParcelableOrDefault("user_grade", RepGrade::class.java, ::getDefaultGrade))
        // Without this, concat would never reach the remote request.
        emitter.onComplete()
    }

    private fun getDefaultGrade(): RepGrade {
        return RepGrade.getDefaultData()
    }

    private fun cacheGrade(data: RepGrade) {
        UserConfigKeeper.instance.putParcelable("user_grade", data)
        // doOnNext runs this before the subscriber handles the value; the flag is set after it was
        // stored.
        data.isRemoteData = true
    }
}
