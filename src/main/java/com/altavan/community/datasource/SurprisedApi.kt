/*
 * Declares one Retrofit POST endpoint with no parameters, returning an RxJava Observable of
 * BaseResponse wrapping RepGrade.
 */
package com.altavan.community.datasource

import com.altavan.community.bean.BaseResponse
import com.altavan.community.bean.rep.RepGrade

import io.reactivex.Observable

import retrofit2.http.POST

interface SurprisedApi {

    /**
     * 获取用户等级信息
     */
    @POST("/examplebrand/api/getCurrentUserLevelInfo")
    fun getUserLevelInfo(): Observable<BaseResponse<RepGrade>>
}
