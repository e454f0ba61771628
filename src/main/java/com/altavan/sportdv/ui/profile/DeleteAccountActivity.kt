/*
 * Shows a screen where the signed-in user confirms account removal by typing their password.
 * initView binds the views and pre-fills the account field from the local user record, and
 * initData then wires the back and OK buttons, so it relies on initView having run first. Pressing
 * OK sends the stored token and the typed password through cnestApi.userLogout, and
 * DeleteAccountObserver handles the reply.
 */
package com.altavan.sportdv.ui.profile

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.altavan.commlib.utils.ToastUtil
import com.altavan.sportdv.R
import com.altavan.sportdv.db.LocalDataBase
import com.altavan.sportdv.net.api.CnestApi
import com.altavan.sportdv.rxjava.RxUtils
import com.altavan.user.db.UserInfoDAO
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class DeleteAccountActivity : Hilt_DeleteAccountActivity() {

    private lateinit var titleView: TextView
    private lateinit var accountEdit:EditText
    private lateinit var passwordEdit:EditText
    private lateinit var leftButton: ImageView
    private lateinit var okButton: Button

    @set:Inject
    lateinit var cnestApi: CnestApi

    /**
     * Resolved on first access, which is the email lookup in initView; the same DAO later supplies
     * the token for the request.
     */
    private val userInfoDao: UserInfoDAO by lazy { LocalDataBase.getInstance().userInfoDAO }

    override fun getLayoutId(): Int {
        return R.layout.activity_delete_account
    }

    override fun initView() {
        titleView=findViewById(R.id.tv_title)
        accountEdit=findViewById(R.id.et_account)
        leftButton=findViewById(R.id.iv_left_button)
        okButton=findViewById(R.id.btn_ok)
        passwordEdit=findViewById(R.id.et_password)
        titleView.text=getString(R.string.delete_account)
        // The field shows the account label, a colon, then the stored user's email.
        accountEdit.setText(getString(R.string.profile_account)+":"+ userInfoDao.get()?.email)
    }

    override fun initData() {
        leftButton.setOnClickListener{
            onBackClick(it)
        }

        okButton.setOnClickListener{
            deleteAccount(it)
        }
    }
    companion object {
        @JvmStatic
        fun launch(context: Context) {
            // No extras are passed; the screen reads what it shows from the local database.
            val intent = Intent(context, DeleteAccountActivity::class.java)
            context.startActivity(intent)
        }
    }

    private  fun onBackClick(view: View){
        finish()
    }

    private fun deleteAccount(view: View){
        // An empty password stops here with a toast, and no request is made.
        if (passwordEdit.text.isNullOrEmpty()) {
            ToastUtil.showToast(this, getString(R.string.account_pwd_notnull))
            return
        }
        cnestApi.userLogout(userInfoDao.getToken(), passwordEdit.text.toString())
            .compose(RxUtils.composeIoScheduler())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(DeleteAccountObserver(this))

    }

}
