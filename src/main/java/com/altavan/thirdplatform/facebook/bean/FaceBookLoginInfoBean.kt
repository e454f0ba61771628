package com.altavan.thirdplatform.facebook.bean

import java.io.Serializable

/**
 * Holds the Facebook profile fields. Each defaults to an empty string and can be reassigned, and
 * Serializable allows it to be serialized.
 */
data class FaceBookLoginInfoBean (
    var id: String = "",
    var name: String = "",
    var gender: String = "",
    var email: String = "",
    var picture: String = "",
    var data: String = "",
    var photo: String = "",
    var locale: String = ""
) : Serializable
