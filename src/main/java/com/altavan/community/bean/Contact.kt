/*
 * Holds one contact's id, name, optional photo and a replaceable, nullable phone list.
 */
package com.altavan.community.bean

data class Contact(
    val contactId: String,
    val name: String,
    val photo: String?,
    var phoneList: List<String>?
)
