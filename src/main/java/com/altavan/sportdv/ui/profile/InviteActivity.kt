/*
 * Lets the user enter an invite code and submit it after confirming in a bottom dialog. The commit
 * button is enabled only while the field has text, and pressing it opens a confirmation dialog
 * whose own commit button calls submitInviteCode and then dismisses the dialog. The request goes
 * through the injected cnestApi and is disposed on ON_DESTROY. On success the input group is
 * swapped for the success group and RESULT_OK is set, and on failure the server message is
 * toasted.
 */
package com.altavan.sportdv.ui.profile

import android.app.Activity
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Lifecycle
import com.mylhyl.circledialog.CircleDialog
import com.mylhyl.circledialog.internal.BackgroundHelper
import com.mylhyl.circledialog.res.drawable.CircleDrawable
import com.mylhyl.circledialog.res.values.CircleDimen
import com.altavan.commlib.utils.ToastUtil
import com.altavan.commlib.widget.alpha.AlphaImageButton
import com.altavan.community.utils.HttpObserver
import com.altavan.sportdv.R
import com.altavan.sportdv.net.api.CnestApi
import com.altavan.sportdv.rxjava.RxUtils
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 输入邀请码页面
 *
 */
@AndroidEntryPoint
class InviteActivity : Hilt_InviteActivity() {

    /**
     * Both groups are toggled as a pair: the input group shows until a submit succeeds, then the
     * success group replaces it.
     */
    private lateinit var groupInput: Group
    private lateinit var groupSuccess: Group
    private lateinit var btnCommit: Button
    private lateinit var ivBack: AlphaImageButton
    private lateinit var etInput: EditText

    @Inject
    lateinit var cnestApi: CnestApi

    override fun setListeners() {
    }

    override fun initView() {
        groupInput = findViewById(R.id.group_input)
        groupSuccess = findViewById(R.id.group_success)
        btnCommit = findViewById(R.id.btn_commit)
        ivBack = findViewById(R.id.iv_back)
        etInput = findViewById(R.id.et_input)
        setLightStatusBar(true)
        groupInput.visibility = View.VISIBLE
        groupSuccess.visibility = View.GONE
        btnCommit.setOnClickListener {
            showInviteDialog()
        }
        ivBack.setOnClickListener { finish() }
        etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as empty, so the button stays disabled.
                btnCommit.isEnabled = s?.isNotEmpty() ?: false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun submitInviteCode() {
        val code = etInput.text.toString()
        // The dialog can call this even though the button is disabled for empty text, so the empty
        // check is a second guard before any request.
        if (code.isEmpty()) return

        // The second argument is the current time in whole seconds; for example, 1_700_000_000_123
        // ms becomes 1_700_000_000.
        cnestApi.updateInvitCode(code, System.currentTimeMillis() / 1000, 1)
                .compose(RxUtils.composeIoScheduler())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(object : HttpObserver<Any>(this) {
                    override fun onNext(resultDate: Any) {
                        groupInput.visibility = View.GONE
                        groupSuccess.visibility = View.VISIBLE
                        // Only a result code is set, with no data Intent, and the activity stays
                        // open showing the success group until the user goes back.
                        setResult(Activity.RESULT_OK)
                    }
                    override fun onErrorMsg(errorCode: Int, msg: String?) {
                        ToastUtil.showToast(this@InviteActivity, msg)
                    }
                })
    }

    override fun getLayoutId() = R.layout.activity_input_invite

    private fun showInviteDialog() {
        // This is a pixel value converted by AutoSize from 15 mm units, and it is used both as the
        // dialog's corner radius and as its left and right padding.
        val raidusDp = AutoSizeUtils.mm2px(this@InviteActivity, 15.0f)
        val builder = CircleDialog.Builder()
        builder.configDialog { params: com.mylhyl.circledialog.params.DialogParams ->
                    params.gravity = Gravity.BOTTOM
                    params.width = -1f
                    params.yOff = CircleDimen.DIALOG_Y_OFFSET
                    // The padding array is left, top, right, bottom, so the bottom gets a separate
                    // 34 mm-unit gap.
                    params.mPadding = intArrayOf(raidusDp, 0, raidusDp, AutoSizeUtils.mm2px(this@InviteActivity, 34.0f))
                }
                .setBodyView(R.layout.dialog_commit_invite) { holder ->
                    val background = CircleDrawable(Color.WHITE, raidusDp)
                    BackgroundHelper.handleBackground(holder.getDialogView(), background)

                    holder.findViewById<View>(R.id.btn_commit).setOnClickListener { v: View? ->
                                submitInviteCode()
                                // submitInviteCode reads etInput synchronously, so dismissing
                                // afterwards does not affect the code being sent.
                                builder.dismiss()
                    }
                    holder.findViewById<View>(R.id.tv_cancl).setOnClickListener { v: View? -> builder.dismiss() }
                }
        // The activity's global resources get AutoSize density adaptation again right before the
        // dialog fragment is shown.
        AutoSizeCompat.autoConvertDensityOfGlobal(resources)
        builder.show(supportFragmentManager)
    }

    companion object

}
