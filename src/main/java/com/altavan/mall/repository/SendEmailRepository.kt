/*
 * Forwards two calls that take no arguments to MallApi: getUserInfo and sendActivationMail.
 */
package com.altavan.mall.repository

import com.altavan.mall.api.MallApi

class SendEmailRepository(private val mallApi: MallApi) : Repository {

    suspend fun sendEmail() = mallApi.getUserInfo()
    suspend fun sendEmailCode() = mallApi.sendActivationMail()

}
