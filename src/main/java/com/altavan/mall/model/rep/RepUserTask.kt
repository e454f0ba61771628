/*
 * Carries a user task result as a status code plus a points count.
 */
package com.altavan.mall.model.rep

data class RepUserTask(val status: Int, val integrals: Int)
