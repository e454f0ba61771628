/*
 * Base activity that binds a layout, owns a loading dialog and connects a view model's loading and
 * error LiveData to it. onCreate fixes the call order: immersive style, super.onCreate, initArgs,
 * dialog creation, initSettings, initView, observeViewModel and then loadData. Subclasses can
 * therefore read arguments before views are built, and the observers are registered before the
 * first load.
 */
package com.altavan.mall.ui

import com.altavan.mall.util.ext.ActivityEx.showMessageTipsDialog
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import com.blankj.utilcode.util.ThreadUtils
import com.kingja.loadsir.core.LoadService
import com.altavan.commlib.dialog.LoadingDialog
import com.altavan.commlib.immersive.ImmersiveManage
import com.altavan.commlib.widget.loadsir.LoadingCallback
import com.altavan.commlib.widget.loadsir.register2
import com.altavan.commlib.widget.loadsir.showLoading
import com.altavan.mall.util.ext.ActivityEx
import com.altavan.mall.viewmodel.BaseViewModel
import com.skydoves.bindables.BindingActivity
import me.jessyan.autosize.AutoSizeCompat

abstract class BaseVMActivity<T : ViewDataBinding, VM : BaseViewModel>(
    val contentLayoutId: Int
) : BindingActivity<T>(contentLayoutId) {

    abstract val viewModel: VM

    /**
     * Created in onCreate only after initArgs, so touching it inside initArgs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mLoadingDialog: LoadingDialog

    private fun dismissLoadingDialog() {
        mLoadingDialog.dismiss()
    }

    private fun showLoadingDialog(msg: String) {
        mLoadingDialog.show()
    }

    abstract fun initArgs()

    abstract fun initSettings()

    abstract fun initView()

    abstract fun loadData()

    /**
     * Stays null until bindLoadService is called; only this class can replace it.
     */
    var loadService: LoadService<*>? = null
        private set

    /**
     * The retry callback first switches the view to the loading state, then calls loadData again.
     */
    protected fun bindLoadService(view: View) {
        // 点击重试时显示加载状态并重新加载数据
        loadService = view.register2({
            loadService?.showLoading()
            loadData()
        }, LoadingCallback::class.java)
    }

    /**
     * Density is converted only on the main thread; calls from other threads get the resources
     * unadjusted.
     */
    override fun getResources(): Resources {
        // 在主线程上按 AutoSize 适配屏幕密度
        if (ThreadUtils.isMainThread()) {
            AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
        }
        return super.getResources()
    }

    fun observeViewModel() {
        viewModel.uiLoadingChange.showDialog.observe(this, { it ->
            this.apply {
                showLoadingDialog(it)
            }
        })
        viewModel.uiLoadingChange.dismissDialog.observe(this, {
            this.apply {
                dismissLoadingDialog()
            }
        })

        // Null messages are ignored; any other message opens a tips dialog with a single "sure"
        // button.
        viewModel.uiLoadingChange.errorMessage.observe(this, { it ->
            this.apply {
                it?.let { message ->
                    this.showMessageTipsDialog(message,
                        com.pelvovik.R.string.sure,
                        null
                    )
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate so the style is in place before the binding inflates the
        // layout.
        ImmersiveManage.setImmersiveStyle(
            this,
            0,
            Color.BLACK,
            true
        )
        super.onCreate(savedInstanceState)
        initArgs()
        mLoadingDialog = LoadingDialog(this)
        mLoadingDialog.setCanceledOnTouchOutside(false)
        initSettings()
        initView()
        observeViewModel()
        loadData()
    }
}
