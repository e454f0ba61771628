/*
 * Reads the device's phone contacts from the Contacts provider into Contact objects, one per
 * contact id. readContacts walks the phone rows sorted by contact id and keeps the first row of
 * each contact, remembering the last id seen in an instance field. When a row has no display name,
 * the companion's getPhoneNumbers queries the Data table for that contact's numbers and the first
 * number becomes the name. Failures on a single row or on the whole query are swallowed, so
 * callers may get a partial or empty list.
 */
package com.altavan.community.utils

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds
import android.text.TextUtils
import com.altavan.commlib.LogUtil
import com.altavan.community.bean.Contact

class ContactUtils {

    /**
     * Persists across calls on the same instance; getContacts uses a fresh instance, so each of
     * its calls starts with no id remembered.
     */
    private var lastContactId: String? = null

    fun readContacts(context: Context): List<Contact> {
        val contacts = ArrayList<Contact>()
        val uriPhone: Uri = CommonDataKinds.Phone.CONTENT_URI
        try {
            val cr = context.contentResolver
            // Sorting by CONTACT_ID puts all phone rows of one contact next to each other, which
            // the id comparison below relies on.
            val cur: Cursor? = cr.query(uriPhone,
                                        null,
                                        null,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID)
            cur.use { c ->
                if (c != null) {
                    while (c.moveToNext()) {
                        try {
                            // Only the first row of each contact is kept: rows with ids 7, 7, 9
                            // produce contacts 7 and 9.
                            val contactId = c.getString(
                                    c.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID))
                            //对重复数据进行去重
                            if (contactId == lastContactId) {
                                continue
                            }
                            lastContactId = contactId
                            var contactName = c.getString(
                                    c.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME))
                            // Stays null whenever the contact has a display name, so numbers are
                            // only fetched for unnamed contacts.
                            var numbers: List<String>? = null
                            if (contactName.isNullOrEmpty()) {
                                // If the contact has no phone numbers, contactName stays null and
                                // the !! below throws, so the row is dropped by the catch.
                                numbers = getPhoneNumbers(cr, contactId!!)
                                contactName = numbers.firstOrNull()
                            }
                            val headPortrait = c.getString(
                                    c.getColumnIndex(CommonDataKinds.Phone.PHOTO_URI))
                            contacts.add(Contact(contactId!!, contactName!!, headPortrait, numbers))
                        } catch (ignore: Exception) {
                        }
                    }
                }
            }
        } catch (ignore: Exception) {
        }
        // Holds every contact added before any exception that ended the query early.
        return contacts
    }

    companion object {
        fun getContacts(context: Context): List<Contact> {
            return ContactUtils().readContacts(context)
        }

        /**
         * Returns the phone numbers stored for one contact id, in provider order, and an empty
         * list when there are none or the cursor is null.
         */
        fun getPhoneNumbers(contentResolver: ContentResolver, contactId: String): List<String> {
            val numbers = mutableListOf<String>()
            val phoneColumns = arrayOf(
                    ContactsContract.Data.MIMETYPE,
                    CommonDataKinds.Phone.NUMBER,
                    CommonDataKinds.Phone.DATA1,
                    CommonDataKinds.Phone.DATA4,
            )
            val selection = StringBuilder()
            val selectionArgs = ArrayList<String>()
            // The MIME types are written into the SQL text as a quoted IN list, while the contact
            // id is passed as a bound selection argument.
            val phoneDataTypes = arrayListOf(
                    CommonDataKinds.Phone.CONTENT_ITEM_TYPE
            )

            // data1存储的为联系人号码，mimetype为数据的类型，对于电话为CONTENT_ITEM_TYPE
            selection
                .append("${ContactsContract.Data.CONTACT_ID}= ? ")
                .append("AND ")
                .append("${ContactsContract.Data.MIMETYPE} in ('").append(
                        TextUtils.join("', '", phoneDataTypes)
                ).append("')")
            selectionArgs.add(contactId)
            val cursor: Cursor? = contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    phoneColumns, selection.toString(), selectionArgs.toTypedArray(), null)
            cursor?.use {
                if (it.count > 0) {
                    while (it.moveToNext()) {
                        val mimeType = it.getString(it.getColumnIndex(ContactsContract.Data.MIMETYPE))
                        val number: String? = it.getString(it.getColumnIndex(CommonDataKinds.Phone.NUMBER))
                        val data1: String? = it.getString(it.getColumnIndex(CommonDataKinds.Phone.DATA1))
                        val data4: String? = it.getString(it.getColumnIndex(CommonDataKinds.Phone.DATA4))
                        LogUtil.logVerboseWithTag("Kelvar","$contactId, $mimeType, $number, $data1, $data4")
                        // Only phone rows are collected; a null number makes !! throw, which ends
                        // this call.
                        if (mimeType == CommonDataKinds.Phone.CONTENT_ITEM_TYPE) {
                            numbers.add(number!!)
                        }

                    }
                }
            }
            cursor?.close()
            return numbers
        }
    }
}
