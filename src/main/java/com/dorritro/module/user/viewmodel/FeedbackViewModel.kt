/*
 * Sends user feedback. It builds a title from the app version and the current time, appends the
 * log info to the user's text, and first tries to zip and upload today's log file through the LMS
 * SDK. The upload step waits on a CountDownLatch until one of its paths counts down, then returns
 * the uploaded file's secret or null. The repository response body is then posted to feedbackData.
 */
package com.dorritro.module.user.viewmodel

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ZipUtils
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.bean.base.Resp
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.repository.UserRepository
import com.dorritro.lib.core.tools.FeedbackTool
import com.dorritro.lib.core.utils.SingleLiveEvent
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.bean.CommonBean
import com.dorritro.lms.sdk.bean.LogFileParamsBean
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.async

class FeedbackViewModel : BaseViewModel() {

    private val repository = UserRepository()
    /**
     * Carries the body of the feedback response to observers.
     */
    val feedbackData = SingleLiveEvent<Resp<Any>>()

    /** 意见反馈. */
    fun feedback(content: String) {
        launchUI {
            val timeNow = TimeUtils.getNowString(SimpleDateFormat("yyyy.MM.dd HH:mm"))
            // With app version 1.2.3 this gives "TC001_Android_V1.2.3_" followed by the time in
            // the format above.
            val title = "TC001_Android_V${AppUtils.getAppVersionName()}_${timeNow}"
            val description = "$content ${FeedbackTool.getLogInfo()}"

            // The await comes right after async, so the log upload finishes before the feedback
            // request is made.
            val dorritroLms = async { uploadFile() }.await()

            // dorritroLms is null when the log file is missing, zipping fails or the upload result
            // cannot be parsed; feedback is still sent.
            feedbackData.postValue(repository.feedback(title, description, dorritroLms).body())
        }
    }

    private fun uploadFile(): String? {
        // The count is 1. Each path below counts it down once: a missing log file, a null zip
        // path, or the upload callback.
        val countDownLatch = CountDownLatch(1)
        var dorritroLms: String? = null
        // The name is "logs_" followed by today's date as yyyy-MM-dd and ".log".
        val logFileName = "logs_{}.log".replace("{}", TimeUtils.date2String(Date(), "yyyy-MM-dd"))
        val logFile = File(Utils.getApp().getExternalFilesDir("log")!!.absolutePath+ File.separator+logFileName)
        if(logFile.exists()){
            var zipPath: File? = null
            try {
                zipPath = File(Utils.getApp().externalCacheDir!!.absolutePath + File.separator +
                    "TC001_v" +
                    AppUtils.getAppVersionName() +"_" +
                    TimeUtils.date2String(Date(), "yyyy-MM-dd_HH:mm:ss") + ".zip")
                ZipUtils.zipFile(logFile, zipPath)
            } catch (ex: Exception) {
                XLog.w("压缩文件异常: ${ex.message}")
            }
            // zipPath is still null only when building the zip path threw before it was assigned.
            if (zipPath == null) {
                countDownLatch.countDown()
            } else{
                val bean = LogFileParamsBean()
                bean.filePath = zipPath.absolutePath
                bean.logGenerationTime = TimeUtils.date2String(Date(), "yyyy-MM-dd HH:mm:ss")
                // The log is tagged with the LMS local user's dorritroId and the device serial
                // number.
                bean.submitUserName = LMS.getInstance().localUserInfo.dorritroId
                bean.sn = SharedManager.getDeviceSn()
                bean.otherDescription = "Android"
                // The callback may run on another thread, so dorritroLms is read only after the
                // latch releases.
                LMS.getInstance().uploadLogFile(bean) { result: CommonBean ->
                    try {
                        // The callback's data is parsed as JSON into UpdateFileBean, and its
                        // fileSecret becomes the value sent with the feedback.
                        dorritroLms = GsonUtils.fromJson(result.data, UpdateFileBean::class.java).fileSecret
                    } catch (ex: Exception) {
                        XLog.w("解析异常: ${ex.message}")
                    }
                    countDownLatch.countDown()
                }
            }
        } else {
            XLog.w("上传文件不存在: ${logFile.path}")
            countDownLatch.countDown()
        }

        // Blocks the calling thread until one countDown has happened.
        countDownLatch.await()
        return dorritroLms
    }

    /**
     * Describes the JSON carried in the upload result's data.
     */
    private data class UpdateFileBean(val id: String, val fileSecret: String)
}
