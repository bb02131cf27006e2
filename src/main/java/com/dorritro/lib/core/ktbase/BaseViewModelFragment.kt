/*
 * A base fragment that builds a view model from the class a subclass supplies and turns that view
 * model's error, finally and tip live data into dialogs and callbacks. The order of setup matters:
 * initVM runs in onViewCreated, and startObserve later runs in onActivityCreated, so the view
 * model already exists when its live data is observed. Errors are sorted by exception type into a
 * message for httpErrorTip or tokenTip. The tip dialog's OK button routes to the main screen with
 * a logout action. On destroy the view model stops receiving this fragment's lifecycle events.
 */
package com.dorritro.lib.core.ktbase

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.annotation.CallSuper
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.lib.core.R
import com.dorritro.lib.core.http.BaseRepository
import com.dorritro.lib.core.http.ErrorCodeMsg
import com.dorritro.lib.core.widget.dialog.MsgDialog
import com.dorritro.lib.core.widget.dialog.TipDialog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

abstract class BaseViewModelFragment<VM : BaseViewModel> : BaseFragment() {
    protected lateinit var viewModel: VM

    private val fragmentName = javaClass.simpleName

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initVM runs before super so that viewModel is assigned before the parent's view setup
        // code runs.
        initVM()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * 初始化VM
     */
    private fun initVM(){
        // A null class leaves viewModel unassigned, and any access outside an isInitialized check
        // then throws UninitializedPropertyAccessException.
        providerVMClass()?.let {
            // ViewModelProvider(this) scopes the instance to this fragment, so the same view model
            // comes back after a configuration change.
            viewModel = ViewModelProvider(this)[it]
            // BaseViewModel must be a LifecycleObserver for this to compile, so it receives this
            // fragment's lifecycle events.
            lifecycle.addObserver(viewModel)
        }
    }

    /**
     * 获取VM的class
     */
    abstract fun providerVMClass(): Class<VM>?

    override fun onDestroy() {
        super.onDestroy()
        // The guard covers the case where providerVMClass returned null.
        if (::viewModel.isInitialized){
            lifecycle.removeObserver(viewModel)
        }
    }

    @CallSuper
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //订阅请求失败监听
        startObserve()
    }

    /**
     * 订阅请求失败监听
     */
    private fun startObserve(){
        // Needs the view model from onViewCreated; with a null from providerVMClass there is none
        // to observe.
        if (!::viewModel.isInitialized) return
        viewModel.run {
            // Observers are tied to the fragment's view, so they go with it and are added afresh
            // for the next view.
            error.observe(viewLifecycleOwner, Observer {
                // The loading indicator is hidden first, so it does not stay up behind the error
                // dialog.
                dismissLoading()
                requestError(it)
            })
            finally.observe(viewLifecycleOwner, Observer {
                requestFinally(it)
            })
            tip.observe(viewLifecycleOwner, Observer {
                dismissLoading()
                showErrorMsg(it)
            })
        }
    }

    /**
     * 请求异常
     * @param it TimeoutCancellationException 请求超时
     * @param it CancellationException 取消请求异常
     * @param it TokenInvalidException token失效异常
     * @param it ServerException 后台返回的errorMsg异常
     * @param it HttpErrException http异常
     */
    open fun requestError(it: Exception?) {
        it?.run {
            // Order matters here: TimeoutCancellationException is a CancellationException. If the
            // two branches were swapped, a timeout would only be logged and would show no 408
            // message. A null exception does nothing.
            when (it) {
                is TimeoutCancellationException -> {
                    httpErrorTip(ErrorCodeMsg.getMsg("408"), "")
                }

                is CancellationException -> {
                    // A cancelled request is only logged and shows no dialog.
                    Log.d(TAG + "--->接口请求取消", it.message.toString())
                }

                is BaseRepository.TokenInvalidException -> {
                    tokenTip(it.message.toString())
                }

                is BaseRepository.ServerException -> {
                    httpErrorTip(it.message.toString(), "")
                }

                is BaseRepository.HttpErrException -> {
                    httpErrorTip(it.message.toString(), it.url)
                }

                else -> {
                    // Any other exception type falls back to the default message with no URL.
                    httpErrorTip(ErrorCodeMsg.getMsg("default"), "")
                }
            }
        }
    }

    /**
     * 请求结束 (必调)
     */
    open fun requestFinally(code: Int?){}

    /**
     * 显示 请求异常
     * @param requestUrl 请求接口地址 用于不同接口错误信息定制
     */
    open fun httpErrorTip(text:String,requestUrl:String){
        MsgDialog.Builder(requireContext()).setMessage(text)
            .setImg(R.drawable.ic_tip_error_svg).create().show()
    }

    /**
     * token失效提示
     */
    fun tokenTip(str: String) {
        TipDialog.Builder(requireActivity()).setMessage(str)
            .setPositiveListener(R.string.app_ok) {
                // OK routes through ARouter to /app/main and passes action=logout as a string
                // extra.
                ARouter.getInstance()
                    .build("/app/main")
                    .withString("action","logout")
                    .navigation()
            }
            .create().show()
    }

}
