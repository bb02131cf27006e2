/*
 * Runs a caller's suspend block on the IO dispatcher inside viewModelScope and turns any failure
 * into an exception posted to the error event, then posts to the finally event. launchUI checks
 * connectivity, applies a 15-second timeout, and maps HTTP 401, HTTP 504, other HTTP codes, lost
 * network and every other exception to separate exception types. Views observe the error, finally
 * and tip events through the getters. postValue is used throughout because the work runs off the
 * main thread.
 */
package com.dorritro.lib.core.ktbase

import android.accounts.NetworkErrorException
import android.util.Log
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import com.elvishew.xlog.XLog
import com.google.gson.Gson
import com.dorritro.lib.core.bean.base.Resp
import com.dorritro.lib.core.http.BaseRepository
import com.dorritro.lib.core.http.ErrorCodeMsg
import com.dorritro.lib.core.utils.SingleLiveEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import retrofit2.HttpException

/**
 * Subclasses start requests with launchUI and never catch exceptions themselves; the results
 * arrive only through the error and finally events.
 */
open class BaseViewModel : ViewModel(), LifecycleObserver {
    /**
     * 错误异常触发
     */
    internal val error: SingleLiveEvent<Exception> by lazy { SingleLiveEvent<Exception>() }

    /**
     * 最终触发
     */
    internal val finally: SingleLiveEvent<Int> by lazy { SingleLiveEvent<Int>() }

    /**
     * 需要提示的信息
     */
    val tip : SingleLiveEvent<String> by lazy { SingleLiveEvent<String>() }

    /**
     * ktbase 封装的协程请求
     * @param block 请求体方法
     * @param url 当前请求地址 网络错误后传给被观察者，方便其检测出哪个请求失败
     */
     fun launchUI(url: String="", block: suspend CoroutineScope.() -> Unit): Job =
            viewModelScope.launch(Dispatchers.IO)  {
                try {
                    // The check runs before the block, so the block is never invoked while
                    // offline; the thrown exception is caught by this same try and handled in the
                    // NetworkErrorException branch.
                    if (!NetworkUtils.isConnected()){  //没有网络连接
                        throw NetworkErrorException("网络已断开，请检查网络:$url")
                    }
                    // When 15000 ms pass, withTimeout throws a TimeoutCancellationException, which
                    // is an Exception but not one of the matched types, so it lands in the else
                    // branch.
                    withTimeout(15000) {
                        block()
                    }
                } catch (e: Exception) {
                    when (e){
                        is HttpException -> {//出现http状态码错误时
                            if (e.code() == 401){//token 校验出错
                                error.postValue(BaseRepository.TokenInvalidException(ErrorCodeMsg.getMsg("401")))
                                // Returning here skips the generic HTTP error post below, but the
                                // finally block still posts 200.
                                return@launch
                            }else if (e.code() == 504){//服务器异常
                                error.postValue(BaseRepository.ServerException(ErrorCodeMsg.getMsg("504")))
                                return@launch
                            }

                            // The code is taken from the server's JSON error body; a null
                            // response, a null body, unparseable JSON or a null result all fall to
                            // "default".
                            val errCode: String = try {
                                //解析服务器响应的错误包
                                val errorBody = e.response()!!.errorBody()!!.source().buffer.readUtf8()
                                val httpRootResp = Gson().fromJson(errorBody, Resp::class.java)
                                httpRootResp.code
                            }catch (e: Exception){
                                Log.e("http", "网络异常中解析数据错误")
                                "default"
                            }
                            // The reported URL comes from the raw OkHttp request, not from the url
                            // parameter.
                            error.postValue(
                                BaseRepository.HttpErrException(
                                    ErrorCodeMsg.getMsg(errCode),
                                    errCode,
                                    e.response()!!.raw().request.url.toString()))
                        }
                        is NetworkErrorException -> {//无网络
                            // There is no response to read here, so a fixed "499" code is used
                            // together with the caller-supplied url for identification.
                            error.postValue(
                                BaseRepository.HttpErrException(
                                    ErrorCodeMsg.getMsg("499"),
                                    "499",
                                    url))
                        }
                        else -> {//其他全没处理的异常
                            XLog.e("处理未知请求异常$e:${e.message}")
                            // Timeouts and any other unmatched exception are forwarded unchanged,
                            // so observers must handle arbitrary exception types.
                            error.postValue(
                                e
                            )
                        }
                    }
                } finally {
                    finally.postValue(200)
                }
            }

    /**
     * 供给外层exception监听所用
     */
    fun getError() : MutableLiveData<Exception> = error
    /**
     * Callers observe tip through this; it is the same SingleLiveEvent instance.
     */
    fun getTip(): MutableLiveData<String> = tip
    /**
     * 供给外层exception监听所用
     */
    fun getFinally() : MutableLiveData<Int> = finally
}
