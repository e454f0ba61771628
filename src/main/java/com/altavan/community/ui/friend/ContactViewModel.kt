/*
 * Loads the device's contacts, and the phone numbers of one chosen contact, on an IO thread with
 * RxJava Singles, then publishes each outcome on the main thread as a success or failure UI state.
 * loadContacts fills contactsLiveData through onContactsLoaded or onContactsError, and
 * loadContactDetail fills contactLiveData through onContactLoaded or onContactError. Every
 * subscription is handed to addDisposable from RxViewModel, and switching back to the main thread
 * is what lets the callbacks assign LiveData.value directly.
 */
package com.altavan.community.ui.friend

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.GsonUtils
import com.altavan.commlib.LogUtil
import com.altavan.community.bean.Contact
import com.altavan.community.ui.dynamics.viewmodel.RxViewModel
import com.altavan.community.utils.ContactUtils
import com.altavan.mall.binding.stateCallBack.ListDataUiState
import com.altavan.mall.binding.stateCallBack.UpdateUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

@HiltViewModel
class ContactViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
) : RxViewModel() {

    /**
     * Carries the whole contact list, or a failure with its message, for observers of
     * getContactsLiveData.
     */
    private val contactsLiveData: MutableLiveData<ListDataUiState<Contact>> = MutableLiveData()
    /**
     * Carries a single contact with its phone numbers filled in, or a failure, for observers of
     * getContactLiveData.
     */
    private val contactLiveData: MutableLiveData<UpdateUiState<Contact>> = MutableLiveData()


    fun getContactLiveData(): MutableLiveData<UpdateUiState<Contact>> = this.contactLiveData

    fun getContactsLiveData(): MutableLiveData<ListDataUiState<Contact>> = this.contactsLiveData


    fun loadContacts() {
        addDisposable(
            Single.create<List<Contact>> {
                // Anything thrown while querying inside Single.create is passed by RxJava to
                // onError, so it reaches onContactsError rather than crashing.
                queryContacts(it)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onContactsLoaded, this::onContactsError)
        )

    }

    private fun onContactsLoaded(contacts: List<Contact>) {
        LogUtil.logVerbose("获取联系人：${GsonUtils.toJson(contacts)}")
        contactsLiveData.value = ListDataUiState(
            isSuccess = true,
            listData = contacts.toMutableList(),
        )
    }

    /**
     * The message falls back from localizedMessage to message to an empty string, so errMessage is
     * never null.
     */
    private fun onContactsError(throwable: Throwable) {
        LogUtil.logDebug("获取联系人失败：${throwable.localizedMessage}")
        contactsLiveData.value = ListDataUiState(
            isSuccess = false,
            errMessage = throwable.localizedMessage ?: throwable.message ?: "",
        )
    }

    /**
     * Runs on the IO scheduler because ContactUtils.getContacts reads from the contacts provider.
     */
    private fun queryContacts(emitter: SingleEmitter<List<Contact>>) {
        emitter.onSuccess(ContactUtils.getContacts(appContext))
    }


    fun loadContactDetail(contact: Contact) {
        addDisposable(
            Single.create<Contact> { emitter ->
                fetchPhoneNumbers(contact, emitter)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onContactLoaded, this::onContactError)
        )
    }

    private fun onContactLoaded(contact: Contact) {
        LogUtil.logVerbose("获取联系人：${GsonUtils.toJson(contact)}")
        contactLiveData.value = UpdateUiState(
            isSuccess = true,
            data = contact,
        )
    }

    /**
     * Unlike the list error path, a null localizedMessage becomes "error" here.
     */
    private fun onContactError(throwable: Throwable) {
        LogUtil.logDebug("获取联系人失败：${throwable.localizedMessage}")
        contactLiveData.value = UpdateUiState(
            isSuccess = false,
            errorMsg = throwable.localizedMessage ?: "error",
        )
    }

    /**
     * Changes the caller's Contact in place by replacing its phoneList, then emits that same
     * instance, so any holder of the object sees the new numbers.
     */
    private fun fetchPhoneNumbers(contact: Contact, emitter: SingleEmitter<Contact>) {
        val resolver = appContext.contentResolver
        contact.phoneList = ContactUtils.getPhoneNumbers(resolver, contact.contactId)
        emitter.onSuccess(contact)
    }
}
