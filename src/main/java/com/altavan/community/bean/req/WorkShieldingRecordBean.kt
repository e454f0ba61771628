/*
 * Plain record of a shielding action with nullable ids and required toType and type; toString
 * lists every field.
 */
package com.altavan.community.bean.req

class WorkShieldingRecordBean(
    var fromId: String? = null,
    var toId: String? = null,
    var toMasterId: String? = null,
    var toType: Int,
    var type: Int
) {
    override fun toString(): String {
        return "WorkShieldingRecordBean(fromId=$fromId, toId=$toId, toMasterId=$toMasterId, toType=$toType, type=$type)"
    }
}
