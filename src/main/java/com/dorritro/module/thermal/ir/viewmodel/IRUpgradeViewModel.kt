/*
 * Checks for and prepares a firmware upgrade package for a thermal device. checkVersion queries
 * the repository under a fixed serial, fills the shared FirmwareInfoBean and fileVersion, and
 * posts either an update offer or the "latest" code 200. upgradeVersion then reuses a stored
 * download and extracted .bin from the database, or enqueues a download whose result returns
 * through the EventBus handler fileEvent and leads to unzipping. update checks the .bin size and
 * either posts its path to firmwareLiveData or deletes the files and posts -1. checkVersion must
 * finish first, because bean.fileUrl and fileVersion are read by every later step.
 */
package com.dorritro.module.thermal.ir.viewmodel

import android.os.Environment
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ZipUtils
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.bean.livedata.FirmwareBean
import com.dorritro.lib.core.bean.livedata.UpdateInfoBean
import com.dorritro.lib.core.bean.livedata.UpdatePackageBean
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.core.db.entity.FileEntity
import com.dorritro.lib.core.db.entity.TC001Entity
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.livedata.FirmwareInfoBean
import com.dorritro.lib.core.repository.AppRepository
import com.dorritro.lib.core.service.FirmwareWorker
import com.dorritro.lib.core.service.bean.FileEvent
import com.dorritro.lib.core.tools.VersionTool
import com.dorritro.lib.core.utils.ByteUtils
import com.dorritro.module.thermal.ir.R
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IRUpgradeViewModel : BaseViewModel() {
    private val appRepository = AppRepository()
    val updateLiveData = MutableLiveData<UpdatePackageBean>()
    val firmwareLiveData = MutableLiveData<FirmwareBean>()
    val sendProcessLiveData = MutableLiveData<Int>()
    val checkVersionLiveData = MutableLiveData<UpdateInfoBean>()
    /**
     * Receives 200 both when the remote version is not newer and when no package info came back.
     */
    val checkVersionLatestLiveData = MutableLiveData<Int>()
    val versionLiveData = MutableLiveData<String>()
    /**
     * Filled by checkVersion; its fileUrl is the key for both the downloaded-file and
     * extracted-file database lookups.
     */
    var bean = FirmwareInfoBean()

    private var sn = ""
    /**
     * Name of the extracted .bin without its last extension, taken from the stored record or set
     * by unZip.
     */
    var fileInfo = ""
    /**
     * Set only when a newer remote version is found, then stored as the version of the extracted
     * record.
     */
    private var fileVersion = ""
    private var filePath = ""
    /**
     * Absolute path of the extracted .bin; update validates it and updateFailure deletes it.
     */
    private var upgradePackagePath = ""
    private var upgradeVersionInfo = ""
    private var job: Job? = null
    var localVersion = ""

    /**
     * Registration lasts until onCleared, so download results reach fileEvent only while this view
     * model is alive.
     */
    init {
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    fun checkVersion(versionStr: String) {
        launchUI {
            sn = "TC001A11000001"
            localVersion = versionStr
            val response = appRepository.getPackageSnList(sn)
            // An empty list posts 400 and stops, since every later step reads records[0].
            if (response.data!!.records.size == 0) {
                updateLiveData.postValue(UpdatePackageBean(400))
                return@launchUI
            }
            val packageId = response.data!!.records[0].maxVersionSoftId
            bean.describe = response.data!!.records[0].softName
            bean.remoteVersion = response.data!!.records[0].maxVersion
            bean.softCode = response.data!!.records[0].softCode

            val result = appRepository.getPackageInfo(sn, packageId)
            result.data?.let { bean.fileUrl = it.url }
            delay(500)
            if (result.data == null) {
                Log.w("123", "result:null")
                checkVersionLatestLiveData.postValue(200)
            } else {
                val remoteVersion = VersionTool.getVersion(bean.remoteVersion)
                // Only a remote version newer than the caller's local version leads to an update
                // offer; an equal or older one counts as latest.
                if (VersionTool.checkNewVersion(remoteVersion, localVersion)) {
                    fileVersion = VersionTool.getVersion(bean.remoteVersion)
                    checkVersionLiveData.postValue(UpdateInfoBean(true, bean.softCode, bean.describe, fileVersion, localVersion))
                } else {
                    XLog.w("检测版本不需要更新, remoteVersion: $remoteVersion, localVersion: $localVersion")
                    checkVersionLatestLiveData.postValue(200)
                }
            }

        }
    }

    fun upgradeVersion() {
        viewModelScope.launch(Dispatchers.IO) {
            getFile()
        }
    }


    /**
     * Three outcomes: no usable zip starts a download (Wi-Fi only), a zip with an extracted record
     * goes straight to update, and a zip without one is unzipped first.
     */
    private suspend fun getFile() {
        var fileEntity = queryFile(bean.fileUrl)
        // A database record whose zip no longer exists on disk is treated as having no download.
        if (fileEntity == null || !File(fileEntity.path).exists()) {
            if (NetworkUtils.isWifiConnected()) {
                downloadFile()
                return
            } else {
                // 1001 tells the UI that no Wi-Fi connection is available for the download.
                updateLiveData.postValue(UpdatePackageBean(1001))
                return
            }
        } else {
            Log.w("123", "文件已存在,不用下载 $fileEntity")
            filePath = fileEntity.path
            var tc001Entity = queryBtCore(bean.fileUrl)
            if (tc001Entity != null) {
                Log.w("123", "TC001 file $tc001Entity")
                fileInfo = tc001Entity.name
                upgradePackagePath = tc001Entity.path
                update()
                return
            } else {
                // unZip itself sets fileInfo and upgradePackagePath, so update can run; the
                // re-queried record is only logged.
                if (unZip(fileEntity.path, fileVersion)) {
                    tc001Entity = queryBtCore(bean.fileUrl)
                    Log.w("123", "解压固件包，继续升级:${tc001Entity}")
                    update()
                } else {
                    XLog.w("解压文件错误")
                    ToastUtils.showShort(R.string.setting_firmware_update_updating_error)
                    // Failure is reported as a non-update offer with placeholder versions.
                    checkVersionLiveData.postValue(UpdateInfoBean(false, "null", bean.describe, "1.0", "1.0"))
                }
            }
        }
    }

    fun downloadFile() {
        // The timestamp gives each download a new name, for example TC001_<millis>.zip.
        val apkFileName = "TC001_${System.currentTimeMillis()}.zip"
        val data: Data = Data.Builder().putString("url", bean.fileUrl).putString("file_name", apkFileName).build()
        val oneTimeWorkRequest = OneTimeWorkRequest.Builder(FirmwareWorker::class.java).setInputData(data).build()
        // Unique work "firmware" with KEEP means a request made while an earlier one is still
        // queued or running is dropped. Completion arrives as a FileEvent.
        WorkManager.getInstance(BaseApplication.instance.baseContext).beginUniqueWork("firmware", ExistingWorkPolicy.KEEP, oneTimeWorkRequest).enqueue()

        Log.w("123", "下载文件")
    }

    /**
     * Several records can share a url; the last one returned is used, or null if none.
     */
    private suspend fun queryFile(url: String): FileEntity? {
        val fileEntity = AppDatabase.getInstance(BaseApplication.instance.baseContext).fileDao().queryByUrl(url)
        if (fileEntity.isNotEmpty()) {
            return fileEntity.last()
        } else {
            return null
        }

    }

    private suspend fun queryBtCore(fileId: String): TC001Entity? {
        val tc001Entity = AppDatabase.getInstance(BaseApplication.instance.baseContext).tc001Dao().queryByFileId(fileId)
        if (tc001Entity.isNotEmpty()) {
            return tc001Entity.last()
        } else {
            return null
        }

    }

    /**
     * Runs in runBlocking, blocking its caller. It extracts into Downloads/TC001/<softCode> under
     * the app's external files directory.
     */
    private fun unZip(filePath: String, version: String): Boolean = runBlocking {
        val outputPath = BaseApplication.instance.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.absolutePath + File.separator + "TC001" + File.separator + bean.softCode
        val isFile = File(filePath).isFile
        if (!isFile) {
            tip.postValue("download file error")
            return@runBlocking false
        }
        // An extraction error is only logged, and the directory is still scanned, so a .bin left
        // from an earlier extraction can still count as success.
        try {
            ZipUtils.unzipFile(filePath, outputPath)
        } catch (e: Exception) {
            ToastUtils.showShort("解压异常")
            XLog.w("解压异常:${e.message}")
        }

        var isUnZipSucess = false
        val unTargetFolderFile = File(outputPath)
        if (unTargetFolderFile.isDirectory) {
            val listFiles = unTargetFolderFile.listFiles() as Array<File>
            if (listFiles.isEmpty()) {
                Log.w("123", "解压后无文件,目标文件$filePath")
            }
            for (file in listFiles) {
                Log.w("123", "解压文件${file.name}")
                // The first entry whose name ends in .bin in any case is chosen, and the loop
                // stops there.
                if (file.name.uppercase().endsWith(".BIN")) {
                    // Strips the last extension, e.g. "fw.v2.bin" splits into three parts with
                    // suffix "bin" and becomes "fw.v2".
                    fileInfo = if (file.name.split(".").isNotEmpty()) {
                        val suffix = file.name.split(".").get(file.name.split(".").size - 1)
                        file.name.replace(".$suffix", "")
                    } else {
                        file.name
                    }
                    upgradePackagePath = file.absolutePath
                    // A child of runBlocking, so unZip returns only after this insert has
                    // finished.
                    launch(Dispatchers.IO) {
                        val entity = TC001Entity()
                        entity.name = fileInfo
                        entity.fileId = bean.fileUrl
                        entity.path = file.absolutePath
                        entity.version = version
                        // The MD5 digest is stored as hex bytes separated by colons.
                        entity.md5 = ByteUtils.toHexString(FileUtils.getFileMD5(file), ":")
                        entity.createTime = System.currentTimeMillis()
                        AppDatabase.getInstance(BaseApplication.instance.baseContext).tc001Dao().insert(entity)
                    }
                    isUnZipSucess = true
                    break
                }
            }
        }
        return@runBlocking isUnZipSucess
    }

    /**
     * update runs whatever unZip returns; a missing or wrong .bin is then caught by checkFile and
     * handled by updateFailure.
     */
    private fun copy(filePath: String, version: String) {
        viewModelScope.launch {
            unZip(filePath, version)
            update()
        }
    }


    /**
     * Action 200 carries the downloaded zip's path and starts extraction; 400 is passed to the UI
     * as a download failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun fileEvent(event: FileEvent) {
        when (event.action) {
            200 -> {
                copy(event.filePath, this.fileVersion)
                Log.w("123", "download ${event.filePath}")
            }
            400 -> {
                updateLiveData.postValue(UpdatePackageBean(400))
            }
        }
    }

    /**
     * 校验升级包，有效则通知界面开始升级
     */
    private fun update() {
        // The job is kept in a field; each call replaces the previous reference.
        job = viewModelScope.launch(Dispatchers.IO) {
            XLog.i("检查固件")
            try {
                XLog.i("升级固件文件: $upgradePackagePath")
                val validity = checkFile(upgradePackagePath)
                if (validity) {
                    firmwareLiveData.postValue(FirmwareBean(upgradePackagePath))
                } else {
                    updateFailure()
                }
            } catch (e: Exception) {
                XLog.e("校验固件异常: ${e.message}")
                updateFailure()
            }
        }
    }

    /**
     * 检验升级固件包有效性
     */
    private suspend fun checkFile(path: String): Boolean {
        try {
            val file = File(path)
            val fileInputStream = FileInputStream(file)
            val array = fileInputStream.use { it.readBytes() }
            // The whole file is read, and only a length of exactly 262144 bytes is accepted. A
            // missing path throws an IOException here, which also gives false.
            return array.size == 262144
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 终止升级, 并删掉无效的升级包
     */
    private fun updateFailure() {
        // Database records are kept. getFile still treats the deleted zip as absent, so the next
        // attempt downloads again. -1 is posted even if deletion throws.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                File(upgradePackagePath).delete()
                val entity = queryFile(bean.fileUrl)
                if (entity != null) {
                    File(entity.path).delete()
                }
            } catch (e: Exception) {
                XLog.e("删除固件文件异常:${e.message}")
            }
            updateLiveData.postValue(UpdatePackageBean(-1))
        }
    }
}
