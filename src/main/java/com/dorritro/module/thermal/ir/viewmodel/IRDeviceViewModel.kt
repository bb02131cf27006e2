/*
 * Drives a USB thermal camera through IRUVCTC and flashes its firmware, reporting results to the
 * UI through LiveData. startUSB must run first, because its callbacks store the UVCCamera and the
 * IRCMD handle, and every version read and flash goes through that stored ircmd. A flash reads an
 * image from assets or from a file path and checks its size. It then runs the write on an IO
 * coroutine while a second coroutine posts estimated progress until the shared isUpdating flag is
 * cleared. Results go to updateLiveData: 302 with the new version on success, and -1 on failure,
 * detach or cancel.
 */
package com.dorritro.module.thermal.ir.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.Utils
import com.elvishew.xlog.XLog
import com.gartelor.iruvc.ircmd.IRCMD
import com.gartelor.iruvc.utils.CommonParams
import com.gartelor.iruvc.utils.SynchronizedBitmap
import com.gartelor.iruvc.uvc.ConnectCallback
import com.gartelor.iruvc.uvc.UVCCamera
import com.dalvitro.usbir.camera.IRUVCTC
import com.dalvitro.usbir.utils.USBMonitorCallback
import com.dorritro.lib.core.bean.event.device.DeviceCameraEvent
import com.dorritro.lib.core.bean.livedata.UpdatePackageBean
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.tools.ToastTools
import java.io.FileInputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class IRDeviceViewModel : BaseViewModel(){
    internal var iruvc: IRUVCTC? =null
    private var defaultDataFlowMode: CommonParams.DataFlowMode? = null
    private var isUseIRISP: Boolean = false //是否使用IRISP
    private var isUseGPU: Boolean = false
    private var isCMDDataComplete: Boolean = false

    private var uvcCamera: UVCCamera? = null
    /**
     * Handed to IRUVCTC in startUSB; onCleared clears its valid flag.
     */
    private val syncImage = SynchronizedBitmap()
    /**
     * Passed to IRUVCTC height first, so the constructor receives 384 and then 256.
     */
    private val cameraWidth = 256
    private val cameraHeight = 384

    private var checkJob : Job? = null

    val versionLiveData = MutableLiveData<String>()
    val progressLiveData = MutableLiveData<Int>()
    val updateLiveData = MutableLiveData<UpdatePackageBean>()
    var version = ""

    /**
     * Set by updateProgress when it starts and cleared once updateFirmware returns; the progress
     * loop runs only while it is true.
     */
    private var isUpdating : Boolean = false
    private var updateJob : Job? = null
    /**
     * Used as the progress tick interval and, plus 500 ms, as the 2500 ms wait after a flash.
     */
    private val timeMills = 2000L

    /**
     * Stops the preview and unregisters USB, then invalidates the shared bitmap.
     */
    override fun onCleared() {
        super.onCleared()
        iruvc?.stopPreview()
        iruvc?.unregisterUSB()
        syncImage.valid = false
    }

    fun startUSB(){
        // Of the USB callbacks only dettach and cancel act: both post -1 to updateLiveData.
        // Attach, connect, grant and disconnect are ignored.
        iruvc = IRUVCTC(cameraHeight, cameraWidth, Utils.getApp(), syncImage, CommonParams.DataFlowMode.IMAGE_AND_TEMP_OUTPUT, true, false, object : ConnectCallback {
            override fun onCameraOpened(uvcCamera: UVCCamera) {
                this@IRDeviceViewModel.uvcCamera = uvcCamera
            }

            override fun onIRCMDCreate(ircmd: IRCMD) {
                this@IRDeviceViewModel.ircmd = ircmd
                // The camera answers commands from now on: the page reads its version on 101.
                EventBus.getDefault().post(DeviceCameraEvent(101))
            }

        }, object : USBMonitorCallback{
            override fun onAttach() {
            }

            override fun onConnect() {
            }

            override fun onGranted() {
            }

            override fun onDisconnect() {
            }

            override fun onDettach() {
                updateLiveData.postValue(UpdatePackageBean(-1))
            }

            override fun onCancel() {
                updateLiveData.postValue(UpdatePackageBean(-1))
            }

        }).apply {
            registerUSB()
        }
        Log.w("123", "iruvc registerUSB()")
    }

    private var ircmd: IRCMD? = null



    /**
     * Runs on the main dispatcher of viewModelScope. versionInfo throws if onIRCMDCreate has not
     * yet set ircmd.
     */
    fun checkDeviceVersion(){
        viewModelScope.launch {
            version = versionInfo()
            Log.w("123", "version: $version")
            versionLiveData.postValue(version)
        }
    }

    private fun versionInfo() : String{
        val versionInfo = ByteArray(50)
        ircmd!!.getDeviceInfo(CommonParams.DeviceInfoType.DEV_INFO_FW_BUILD_VERSION_INFO, versionInfo)
        // Only the first 8 of the 50 bytes become the version string, decoded with the platform
        // default charset.
        return String(versionInfo.copyOfRange(0,8))
    }

    fun update(){
        checkJob = viewModelScope.launch(Dispatchers.IO) {
            val bytess = Utils.getApp().assets.open("P2-256-V3.02-20220310.bin").use { it.readBytes() } //V3.02
            // Only an image of exactly 262144 bytes (256 × 1024) is flashed; any other size shows
            // a toast and stops.
            if (bytess.size == 262144) {
                // Checks iruvc, not ircmd. If ircmd is null, the flash still starts and ends with
                // -1.
                if (iruvc != null) {
                    update(bytess)
                } else {
                    ToastTools.showShort("请重新连接设备")
                }
                return@launch
            } else {
                ToastTools.showShort("固件不符合,无法升级")
                return@launch
            }
        }
    }

    fun update(path : String){
        checkJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // The stream is closed on every path. If reading throws, the IOException is
                // printed and the update is reported failed (-1).
                val bytes = FileInputStream(path).use { it.readBytes() }
                // Applies the same size and connection checks as the asset variant, here to the
                // file's bytes.
                if (bytes.size == 262144) {
                    if (iruvc != null) {
                        update(bytes)
                    } else {
                        ToastTools.showShort("请重新连接设备")
                    }
                } else {
                    ToastTools.showShort("固件不符合,无法升级")
                }
            }catch (e : IOException){
                e.printStackTrace()
                updateLiveData.postValue(UpdatePackageBean(-1))
            }
        }
    }
    private fun update(bytes: ByteArray){
        // Kept in updateJob, apart from checkJob, which holds the reading coroutine that called
        // this.
        updateJob = viewModelScope.launch(Dispatchers.IO) {
            // Starts the progress ticker as a child coroutine, which sets isUpdating itself. The 1
            // s delay that follows gives it a head start before updateFirmware runs.
            async {
                updateProgress()
            }
            delay(1000)
            val startTime = System.currentTimeMillis()
            XLog.w("开始升级固件")
            val status = ircmd?.updateFirmware(bytes, bytes.size)
            // Ends the progress loop. If the loop is inside its delay, it posts one more value
            // before it exits.
            isUpdating = false
            // Waits 2500 ms after the write, whether it succeeded or failed, before reporting.
            delay(timeMills + 500)
            // Status 0 means success. A null status, which comes from a null ircmd, is reported as
            // failure.
            if (status != null && status == 0){
                //升级成功
                version = versionInfo()
                XLog.w("更新后查询的固件信息: ${version}")
                updateLiveData.postValue(UpdatePackageBean(302, version = version))

            }else{
                //升级失败
                updateLiveData.postValue(UpdatePackageBean(-1))
            }
            // Counts whole seconds from just before the write, so it leaves out the 1 s head start
            // but includes the 2.5 s wait.
            val time = (System.currentTimeMillis()- startTime) / 1000
            XLog.w("结束升级固件结果status: $status, 用时: $time" +"s ")
        }
    }

    /**
     * Progress is estimated, not read from the device. It posts 0, 1, 2… every 2 s, so after 10 s
     * it has posted 0 to 4. From the 100th tick (200 s) on, it keeps posting 99.
     */
    private suspend fun updateProgress(){
        var value = 0
        isUpdating = true
        while(isUpdating){
            delay(timeMills)
            if (value > 99){
                value = 99
            }
            progressLiveData.postValue(value++)
            Log.w("123", "更新进度${value}%")
        }
    }
}
