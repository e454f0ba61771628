/*
 * Lists the device's contacts once READ_CONTACTS is granted. Tapping a contact lets the user pick
 * one of its numbers in a bottom dialog, which flags the contact and starts an SMS to that number.
 * setListeners subscribes to the view model's two LiveData streams and then starts the permission
 * request. The list stream fills the adapter or shows a state view without retry. The detail
 * stream feeds the number dialog for contacts whose numbers were not yet loaded. Every state
 * change goes through mLoadSir, which initView assigns.
 */
package com.altavan.community.ui.friend

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.arjinmc.recyclerviewdecoration.RecyclerViewLinearItemDecoration
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.PhoneUtils
import com.kingja.loadsir.core.LoadService
import com.mylhyl.circledialog.CircleDialog
import com.mylhyl.circledialog.CircleViewHolder
import com.mylhyl.circledialog.internal.BackgroundHelper
import com.mylhyl.circledialog.params.DialogParams
import com.mylhyl.circledialog.res.drawable.CircleDrawable
import com.mylhyl.circledialog.res.values.CircleDimen
import com.altavan.commlib.AppUtil
import com.altavan.commlib.LogUtil
import com.altavan.commlib.keeper.UserConfigKeeper
import com.altavan.commlib.widget.loadsir.ContactStateCallback
import com.altavan.commlib.widget.loadsir.LoadingCallback
import com.altavan.commlib.widget.loadsir.register2
import com.altavan.commlib.widget.loadsir.showError
import com.altavan.commlib.widget.loadsir.showLoading
import androidx.lifecycle.Lifecycle
import com.altavan.community.R
import com.altavan.community.bean.Contact
import com.altavan.mall.binding.stateCallBack.ListDataUiState
import com.altavan.mall.binding.stateCallBack.UpdateUiState
import com.uber.autodispose.android.lifecycle.autoDisposable
import com.tbruyelle.rxpermissions2.RxPermissions
import dagger.hilt.android.AndroidEntryPoint
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.utils.AutoSizeUtils

@AndroidEntryPoint
class ContactFragment : Hilt_ContactFragment() {

    /**
     * Scoped to this fragment, so the list and detail results survive only as long as the
     * fragment.
     */
    val viewModel: ContactViewModel by viewModels()
    /**
     * Created on first access; its click handler calls back into viewModel and showNumberDialog of
     * this fragment.
     */
    val mAdapter: ContactAdapter by lazy { initAdapter() }
    /**
     * Assigned in initView; any state handler that runs before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mLoadSir: LoadService<*>
    private lateinit var friend_list: RecyclerView

    private fun initAdapter(): ContactAdapter {
        return ContactAdapter(R.layout.item_cantact).apply {
            setOnItemClickListener { adapter, view, position ->
                getItem(position)?.apply {
                    // isNullOrEmpty treats a null list and an empty list alike, so both take the
                    // detail-loading path.
                    if(!phoneList.isNullOrEmpty()) {
                        showNumberDialog(this)
                    } else {
                        // The loading shown here is hidden in handleUpdateState when the detail
                        // result arrives.
                        showLoading()
                        viewModel.loadContactDetail(this)
                    }
                }
            }
        }
    }

    private fun handleUpdateState(state: UpdateUiState<Contact>) {
        // Loading is hidden on both success and failure. A success whose data is null opens no
        // dialog, and a failure only shows the error message.
        hideLoading()
        if (state.isSuccess) {
            (state.data as Contact?)?.let { showNumberDialog(it) }
        } else {
            showToast(state.errorMsg)
        }
    }

    private fun handleListState(state: ListDataUiState<Contact>) {
        if (state.isSuccess) {
            mLoadSir.showSuccess()
            mAdapter.setNewData(state.listData)
        } else {
            // On a list failure the retry button is hidden, unlike the permission-denied path,
            // which shows it. The transport is set before showCallback so the view is already
            // configured when it appears.
            mLoadSir.setCallBack(ContactStateCallback::class.java) { context: Context, view: View ->
                view.findViewById<View>(com.altavan.commlib.R.id.btn_retry).visibility = View.GONE
            }
            mLoadSir.showCallback(ContactStateCallback::class.java)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_friend
    }

    override val name: String
        get() {
            return "通讯录"
        }

    override fun setListeners() {
        // Both observers use the fragment itself as lifecycle owner and are attached before the
        // permission request that leads to loadContacts.
        viewModel.getContactLiveData().observe(this) {
            handleUpdateState(it)
        }
        viewModel.getContactsLiveData().observe(this) {
            handleListState(it)
        }
        requestContactsPermission()
    }

    /**
     * Repeats the whole permission check rather than just reloading, so a permission granted
     * meanwhile in settings leads to a fresh load.
     */
    private fun retryLoad() {
        mLoadSir.showLoading()
        requestContactsPermission()
    }

    private fun requestContactsPermission() {
        // requestEach emits one Permission result for the single requested permission. The
        // subscription is disposed on ON_DESTROY so a late result does not reach a destroyed
        // fragment.
        RxPermissions(this)
            .requestEach(Manifest.permission.READ_CONTACTS)
            .autoDisposable(this, Lifecycle.Event.ON_DESTROY)
            .subscribe({ permission ->
                if (permission.granted) {
                    viewModel.loadContacts()
                    // Returning here skips the state view below, leaving the list to
                    // handleListState.
                    return@subscribe
                } else if (!permission.shouldShowRequestPermissionRationale) {
                    showLoginTips(com.pelvovik.R.string.dialog_tips, getString(R.string.friend_s5), R.string.friend_s6) {
                        AppUtil.openPermissionSettings()
                    }
                }
                LogUtil.logDebug("通讯录权限未打开")
                // Reached for every denial, whether plain or permanent. The contact state view is
                // shown with its retry button visible.
                mLoadSir.setCallBack(ContactStateCallback::class.java) { context: Context, view: View ->
                    view.findViewById<View>(com.altavan.commlib.R.id.btn_retry).visibility = View.VISIBLE
                }
                mLoadSir.showCallback(ContactStateCallback::class.java)
            }, { throwable ->
                LogUtil.logDebug("访问通讯录出错")
                val msg = throwable.localizedMessage
                // Errors from the permission stream show the error state with the throwable's
                // localized message.
                mLoadSir.showError(msg)
            })
    }

    override fun initView() {
        friend_list = requireView().findViewById(R.id.friend_list)
        // The list is registered with retryLoad as its reload action and LoadingCallback passed
        // in. The returned service is used for every later state change.
        mLoadSir = friend_list.register2({ retryLoad() }, LoadingCallback::class.java)
        // Divider sizes go through AutoSize mm units so they scale with the screen adaptation.
        // Dividers are inset 15 units at the start, 1 unit thick, and drawn under the last row as
        // well.
        friend_list.addItemDecoration(
            RecyclerViewLinearItemDecoration.Builder(requireContext())
                .color(Color.parseColor("#EBF1FB"))
                .paddingStart(AutoSizeUtils.mm2px(requireContext(), 15f))
                .thickness(AutoSizeUtils.mm2px(requireContext(), 1f))
                .lastLineVisible(true)
                .create()
        )

        val b = ConvertUtils.string2Bytes("hahahahahahaha")
        val key = ConvertUtils.string2Bytes("RSA_KEY_PLACEHOLDER")
        val secretDate = EncryptUtils.encryptRSA(b, key, 1024, "RSA")
        ConvertUtils.bytes2String(secretDate)

        // Attaching the adapter here is what first builds mAdapter through its lazy initializer.
        friend_list.adapter = mAdapter

    }

    /**
     * Builds a full-width bottom dialog listing the contact's numbers. Tapping one flags the
     * contact, refreshes the contact list, starts an SMS to that number and closes the dialog.
     */
    fun showNumberDialog(contact: Contact) {
        val builder = CircleDialog.Builder()
        builder.configDialog { params: DialogParams ->
                params.gravity = Gravity.BOTTOM
                params.width = (ViewGroup.LayoutParams.MATCH_PARENT).toFloat()
                params.yOff = CircleDimen.DIALOG_Y_OFFSET
            }
            .setBodyView(R.layout.dialog_contact_number) { holder: CircleViewHolder ->
                val contactBg = CircleDrawable(
                    Color.WHITE,
                    AutoSizeUtils.mm2px(requireContext(), 15f)
                )
                BackgroundHelper.handleBackground(holder.dialogView, contactBg)

                val recyclerView = holder.findViewById<RecyclerView>(R.id.contact_list)
                recyclerView.addItemDecoration(
                    RecyclerViewLinearItemDecoration.Builder(requireContext())
                        .color(Color.parseColor("#EBF1FB"))
                        .thickness(AutoSizeUtils.mm2px(requireContext(), 1f))
                        .create()
                )
                // The dialog rows come from contact.phoneList, so the dialog is only meaningful
                // once that list has been loaded.
                val contactNumberAdapter = ContactNumberAdapter(
                    contact, R.layout.item_contact_number, contact.phoneList
                ).apply {
                    setOnItemClickListener { adapter, view, position ->
                        this.getItem(position)?.let {
                            // Same key format that ContactAdapter reads, so the stored true value
                            // turns this contact's row activated.
                            val key = "contact_id_${contact.contactId}"
                            UserConfigKeeper.instance.putBoolean(key, true)
                            // The whole list is rebound because the tapped contact's position in
                            // mAdapter is not known here.
                            mAdapter.notifyDataSetChanged()
                            PhoneUtils.sendSms(
                                it,
                                "我是短信内容我是短信内容我是短信内容我是短信内容我是短信内容我是短信内容我是短信内容我是短信内容我是短信内容我是短信内容我是短信内容我是短信内容我是短信内容我是短信内容我是短信内容我是短信内容我是短信内容"
                            )
                            builder.dismiss()
                        }
                    }
                }
                recyclerView.adapter = contactNumberAdapter
            }
        // Resets global density to AutoSize's adapted value before showing, so the dialog's views
        // are measured with the same scaling as the fragment.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
        builder.show(childFragmentManager)
    }

    companion object {
        fun newInstance(): ContactFragment {
            // Arguments are set to an empty bundle, so they are non-null but carry no values.
            val args = Bundle()
            val fragment = ContactFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
