/*
 * The view model's error, finally and tip LiveData feed overridable hooks. error and tip first
 * hide the loading indicator, then call requestError or showErrorMsg, and finally goes to
 * requestFinally. A null providerVMClass result leaves viewModel uninitialized, and each later use
 * checks for that.
 */
package com.dorritro.lib.core.ktbase

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.lib.core.R
import com.dorritro.lib.core.http.BaseRepository
import com.dorritro.lib.core.http.ErrorCodeMsg
import com.dorritro.lib.core.widget.dialog.MsgDialog
import com.dorritro.lib.core.widget.dialog.TipDialog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * BaseActivity with a view model: like BaseViewModelFragment, it builds viewModel from
 * providerVMClass() and turns the view model's request errors into messages.
 */
abstract class BaseViewModelActivity<VM : BaseViewModel> : BaseActivity() {
    lateinit var viewModel: VM

    /** The view model exists before BaseActivity.onCreate runs initView and initData. */
    override fun onCreate(savedInstanceState: Bundle?) {
        providerVMClass()?.let {
            // A ViewModelProvider keyed by this activity returns the same instance after a
            // configuration change.
            viewModel = ViewModelProvider(this)[it]
            // As a lifecycle observer, the view model sees this activity's lifecycle events until
            // onDestroy removes it.
            lifecycle.addObserver(viewModel)
        }
        super.onCreate(savedInstanceState)
        // Observers attach after super.onCreate, and LiveData delivers to them only while the
        // activity is at least started.
        startObserve()
    }

    abstract fun providerVMClass(): Class<VM>?

    override fun onDestroy() {
        super.onDestroy()
        if (::viewModel.isInitialized) {
            lifecycle.removeObserver(viewModel)
        }
    }

    private fun startObserve() {
        if (!::viewModel.isInitialized) return
        viewModel.error.observe(this) {
            dismissLoading()
            requestError(it)
        }
        viewModel.finally.observe(this) { requestFinally(it) }
        viewModel.tip.observe(this) {
            dismissLoading()
            showErrorMsg(it)
        }
    }

    /** Same mapping as BaseViewModelFragment.requestError. */
    open fun requestError(it: Exception?) {
        // A null error is ignored. TimeoutCancellationException extends CancellationException, so
        // it must be tested first or timeouts would only be logged. "default" matches no case in
        // ErrorCodeMsg, so it yields the generic message.
        when (it) {
            null -> return
            is TimeoutCancellationException -> httpErrorTip(ErrorCodeMsg.getMsg("408"), "")
            is CancellationException -> Log.d("$TAG--->接口请求取消", it.message.toString())
            is BaseRepository.TokenInvalidException -> tokenTip(it.message.toString())
            is BaseRepository.ServerException -> httpErrorTip(it.message.toString(), "")
            is BaseRepository.HttpErrException -> httpErrorTip(it.message.toString(), it.url)
            else -> httpErrorTip(ErrorCodeMsg.getMsg("default"), "")
        }
    }

    /**
     * Does nothing by default; subclasses receive the finally code.
     */
    open fun requestFinally(code: Int?) {}

    open fun httpErrorTip(text: String, requestUrl: String) {
        MsgDialog.Builder(this).setMessage(text)
            .setImg(R.drawable.ic_tip_error_svg).create().show()
    }

    /**
     * Pressing OK routes through ARouter to /app/main with the extra action=logout.
     */
    fun tokenTip(str: String) {
        TipDialog.Builder(this).setMessage(str)
            .setPositiveListener(R.string.app_ok) {
                ARouter.getInstance()
                    .build("/app/main")
                    .withString("action", "logout")
                    .navigation()
            }
            .create().show()
    }
}
