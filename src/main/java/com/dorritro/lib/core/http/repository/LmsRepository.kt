/*
 * Wraps the callback-based LMS SDK in suspend functions. Each call registers a callback and waits
 * on a CountDownLatch with a count of one. It then returns whatever the callback stored. The
 * blocking await runs on Dispatchers.IO so the caller's thread is not held, and parse errors or
 * non-2000 codes leave the result null.
 */
package com.dorritro.lib.core.http.repository

import com.elvishew.xlog.XLog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorritro.lib.core.bean.base.Resp
import com.dorritro.lib.core.bean.json.CheckVersionJson
import com.dorritro.lib.core.bean.json.StatementJson
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.network.IResponseCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CountDownLatch

/**
 * LMS仓库层
 */
class LmsRepository {
  /**
   * 获取版本信息
   */
  suspend fun getVersionInfo(): CheckVersionJson? {
    var checkVersionJson : CheckVersionJson? = null
    // The await below returns only after the callback has counted this latch down once.
    val countDownLatch = CountDownLatch(1)
    LMS.getInstance().checkAppUpdate {
      try {
        // Here the SDK result code is compared as the number 2000. Any other code skips parsing,
        // and null is returned.
        if (it.code == 2000) {
          checkVersionJson = Gson().fromJson(it.data, CheckVersionJson::class.java)
        }
      } catch (e: Exception) {
        XLog.e("version json解析异常: ${e.message}")
      }
      // countDown sits after the try/catch, so the waiter is released even when JSON parsing
      // throws.
      countDownLatch.countDown()
    }
    withContext(Dispatchers.IO) {
      // await blocks its thread, which is why it is moved onto the IO dispatcher.
      countDownLatch.await()
    }
    return checkVersionJson
  }

  /**
   * 获取用户协议url
   */
  suspend fun getStatementUrl(type: String): StatementJson? {
    var statementJson: StatementJson? = null
    val countDownLatch = CountDownLatch(1)
    LMS.getInstance().getStatement(type, object : IResponseCallback {
      override fun onResponse(response: String) {
        try {
          val respJson = Gson().fromJson<Resp<StatementJson>>(
            response,
            object : TypeToken<Resp<StatementJson>>() {}.type
          )
          // The Resp code is compared as the string "2000"; any other value leaves statementJson
          // null.
          if (respJson.code == "2000") {
            statementJson = respJson.data
          }
        } catch (e: Exception) {
          XLog.e("json解析异常: ${e.message}")
        }
        countDownLatch.countDown()
      }

      override fun onFail(e: Exception) {
        // Nothing was stored on failure, so the function returns null; the log line prints that
        // null value.
        countDownLatch.countDown()
        XLog.w("onFail: $statementJson")
      }
    })

    withContext(Dispatchers.IO) {
      countDownLatch.await()
    }
    return statementJson
  }
}
