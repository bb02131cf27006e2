/*
 * WorkManager worker that downloads one file per request, given the "url" and "file_name" input
 * data, and reports progress and outcome as EventBus FileEvent messages. doWork blocks its thread
 * on lifeCountDown while a GlobalScope coroutine runs initWork. initWork either posts the cached
 * result from the file table or starts an OkDownload task. downloadResult then blocks that
 * coroutine on downloadCount until a terminal listener callback fires, posts the final event and
 * releases lifeCountDown, which lets doWork cancel the coroutine and finish.
 */
package com.dorritro.lib.core.service

import android.content.Context
import android.os.Environment
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.Utils
import com.elvishew.xlog.XLog
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener3
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.core.db.entity.FileEntity
import com.dorritro.lib.core.service.bean.FileEvent
import com.dorritro.lib.core.utils.ByteUtils
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class FirmwareWorker(val context: Context, params: WorkerParameters)
    : Worker(context, params) {

    companion object {
        private const val TAG = "firmware_down"
    }

    /**
     * Stays 0 unless a callback sets it: 200 after completed(), 400 after error() or warn(). A
     * cancelled download is therefore posted with 0.
     */
    private var downStatus = 0
    private var searchJob: Job? = null
    /**
     * Counted down once, either on a cache hit in initWork or at the end of downloadResult.
     */
    private val lifeCountDown = CountDownLatch(1)

    private var downloadDir = ""
    private var downloadUrl = ""
    /**
     * Released by whichever of completed, canceled, error or warn is called first.
     */
    private var downloadCount = CountDownLatch(1)

    /**
     * Returns success whatever downStatus holds, so subscribers learn the real outcome only from
     * the posted FileEvent.
     */
    override fun doWork(): Result {
        create()
        searchJob = GlobalScope.launch {
            delay(300)
            initWork()
            // Keeps the job active until destroy cancels it; each delay is a point where
            // cancellation takes effect.
            while (true) {
                delay(100)
            }
        }
        lifeCountDown.await()
        Log.e(TAG, "FirmwareWorker onDestroy")
        destroy()
        return Result.success()
    }

    private fun create() {}

    private fun destroy() {
        searchJob?.let {
            if (it.isActive) {
                searchJob!!.cancel()
                searchJob = null
            }
        }
    }

    private fun initWork() {
        Log.i("123", "JobIntentService onHandleWork() thread:" + Thread.currentThread().name)

        // Files go to the app-specific external Downloads directory.
        val appFilePath = Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        downloadDir = appFilePath.absoluteFile.toString()
        downloadUrl = inputData.getString("url")!!
        val fileName = inputData.getString("file_name")!!
        Log.w(TAG, "download:$downloadUrl")
        val fileEntity = queryFile(downloadUrl)
        // A cached row counts only if its file is still on disk; otherwise the file is downloaded
        // again.
        if (fileEntity != null && File(fileEntity.path).exists()) {
            Log.w(TAG, "文件已存在,不用下载 $fileEntity")
            EventBus.getDefault().post(FileEvent(200, downloadUrl, fileEntity.path))
            lifeCountDown.countDown()
        } else {
            downloadFirmware(downloadUrl, fileName)
        }
    }

    private fun downloadFirmware(fileUrl: String, fileName: String) {
        Log.w(TAG, "download url:$fileUrl, name:$fileName")
        // Code 101 is posted before the task starts.
        EventBus.getDefault().post(FileEvent(101, fileUrl))
        val downloadFile = File(downloadDir)
        val header = HashMap<String, List<String>>()
        // Sends the stored token as a Bearer authorization header.
        header["Authorization"] = mutableListOf("Bearer ${SharedManager.getToken()}")
        header["language"] = mutableListOf("en-WW")
        val downTask = DownloadTask.Builder(fileUrl, downloadFile)
            .setFilename(fileName)
            .setHeaderMapFields(header)
            .setMinIntervalMillisCallbackProcess(1000)//进度回调间隔时间，单位毫秒
            .setPassIfAlreadyCompleted(false)//任务过去已完成是否要重新下载
            .setPriority(10)//设置下载任务的优先级，队列任务下载对该优先级进行处理
            .build()
        downTask.enqueue(object : DownloadListener3() {

            override fun started(task: DownloadTask) {
                Log.i(TAG, "started()")
            }

            override fun completed(task: DownloadTask) {
                Log.i(TAG, "completed(): ${task.filename}")
                // This path matches downloadDir plus the name given to setFilename.
                val downFilePath = "$downloadDir/$fileName"
                val file = File(downFilePath)
                GlobalScope.launch {
                    val fileEntity = FileEntity()
                    fileEntity.name = task.filename.toString()
                    /**
                     * 固件校验
                     */
                    fileEntity.md5 = ByteUtils.toHexString(FileUtils.getFileMD5(file), ":")
                    fileEntity.path = downFilePath
                    fileEntity.url = task.url
                    fileEntity.createTime = System.currentTimeMillis()
                    // This row is what queryFile later finds for the same URL, so that URL is not
                    // downloaded again.
                    AppDatabase.getInstance(BaseApplication.instance.baseContext).fileDao().insert(fileEntity)
                }
                downStatus = 200
                // The status is set before the latch is released, so downloadResult reads 200.
                downloadCount.countDown()
            }

            override fun canceled(task: DownloadTask) {
                XLog.tag(TAG).w("canceled()")
                // downStatus is left unchanged here.
                downloadCount.countDown()
            }

            override fun error(task: DownloadTask, e: Exception) {
                XLog.tag(TAG).e("download error: ${e.message}")
                downStatus = 400
                downloadCount.countDown()
            }

            override fun warn(task: DownloadTask) {
                XLog.tag(TAG).w("warn()")
                // A warning is treated the same as an error.
                downStatus = 400
                downloadCount.countDown()
            }

            /**
             * Only logged: a download of unknown length (chunked) has no 100%, so completed() ends it
             */
            override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
                Log.w(TAG, "progress(): currentOffset:$currentOffset, totalLength:$totalLength")
            }

            override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
                Log.w(TAG, "connected(): blockCount:$blockCount, currentOffset:$currentOffset, totalLength:$totalLength")
            }

            // Does nothing and counts nothing down; the task keeps running.
            override fun retry(task: DownloadTask, cause: ResumeFailedCause) {

            }

        })
        // Blocks the coroutine's thread until a terminal callback releases downloadCount.
        downloadResult(fileName)
    }

    private fun downloadResult(fileName: String) {
        downloadCount.await()
        val filePath = "$downloadDir/$fileName"
        Log.w(TAG, "文件下载结束 statue: $downStatus, $filePath")
        // The event carries the status, URL and expected path whether or not the download
        // succeeded.
        EventBus.getDefault().post(FileEvent(downStatus, downloadUrl, filePath))

        lifeCountDown.countDown()
    }

    private fun queryFile(url: String): FileEntity? {
        val queryByUrl = AppDatabase.getInstance(BaseApplication.instance.baseContext).fileDao().queryByUrl(url)
        // Uses the last row the DAO returns for this URL, or null when there are none.
        return if (queryByUrl.isNotEmpty()) queryByUrl.last() else null
    }

}
