/*
 * Base fragment for data-bound screens backed by a view model. onViewCreated runs a fixed
 * sequence: binding setup, then loading dialog creation, then the subclass observers, view setup,
 * the view model's dialog events, and finally the first load. The dialog is built before any
 * observer is registered, so show/dismiss events always find it initialized. A subclass opts into
 * a load/retry page by calling initLoadService; a retry then shows the loading state and calls
 * loadData again.
 */
package com.altavan.mall.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding
import com.kingja.loadsir.core.LoadService
import com.altavan.commlib.base.AnalyticsName
import com.altavan.commlib.dialog.LoadingDialog
import com.altavan.commlib.widget.loadsir.LoadingCallback
import com.altavan.commlib.widget.loadsir.register2
import com.altavan.commlib.widget.loadsir.showLoading
import com.altavan.mall.viewmodel.BaseViewModel
import com.skydoves.bindables.BindingFragment

abstract class BaseVMFragment<T : ViewDataBinding, VM : BaseViewModel>(
    @LayoutRes private val contentLayoutId: Int
) : BindingFragment<T>(contentLayoutId),AnalyticsName {

    /**
     * Stays null until a subclass calls initLoadService, which is why every use goes through a
     * safe call.
     */
    var loadService: LoadService<*>? = null
        private set
    /**
     * Assigned in onViewCreated, so calling showLoading or dismissLoading before that point throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mLoadingDialog: LoadingDialog
    abstract val viewModel: VM
    abstract fun setupViews()
    abstract fun setupBinding()
    abstract fun observeData()
    abstract fun loadData()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBinding()
        mLoadingDialog = LoadingDialog(this.requireContext())
        mLoadingDialog.setCanceledOnTouchOutside(false)
        observeData()
        setupViews()
        // Registered before loadData, so dialog events raised by the first load are observed.
        observeViewModel()
        loadData()
    }

    // Switches the page back to the loading state and reloads the data.
    private fun onRetry() {
        loadService?.showLoading()
        loadData()
    }

    private fun observeViewModel() {
        viewModel.uiLoadingChange.showDialog.observeInFragment(this, {
            showLoading(it)
        })

        viewModel.uiLoadingChange.dismissDialog.observeInFragment(this, {
            dismissLoading()
        })
    }

    fun initLoadService(view: View) {
        // The retry action of the registered page routes to onRetry.
        loadService = view.register2({ onRetry() }, LoadingCallback::class.java)
    }

    fun showLoading(msg: String) {
        mLoadingDialog.show()
    }

    fun dismissLoading() {
        mLoadingDialog.dismiss()
    }
}
