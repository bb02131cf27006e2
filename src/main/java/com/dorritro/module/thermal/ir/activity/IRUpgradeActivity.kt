package com.dorritro.module.thermal.ir.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.activity.viewModels
import com.dorritro.lib.core.bean.livedata.FirmwareBean
import com.dorritro.lib.core.bean.livedata.UpdateInfoBean
import com.dorritro.lib.core.bean.livedata.UpdatePackageBean
import com.dorritro.lib.core.bean.event.device.DeviceCameraEvent
import com.dorritro.lib.core.ktbase.BaseViewModelActivity
import com.dorritro.lib.core.tools.VersionTool
import com.dorritro.lib.core.widget.dialog.MsgDialog
import com.dorritro.lib.core.widget.dialog.TipDialog
import com.dorritro.module.thermal.ir.R
import com.dorritro.module.thermal.ir.viewmodel.IRDeviceViewModel
import com.dorritro.module.thermal.ir.viewmodel.IRUpgradeViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Description: 固件升级界面
 */
@Route(path = "/ir/upgrade")
class IRUpgradeActivity : BaseViewModelActivity<IRUpgradeViewModel>(),
    View.OnClickListener {
    private var isConnectError = false
    private var versionName = "版本号"
    private var disConnectDialog: TipDialog? = null
    private val deviceViewModel by  viewModels<IRDeviceViewModel>()
    private var startSendTime = 0L

    override fun initContentView(): Int {
        return R.layout.activity_ir_upgrade
    }

    override fun initView() {
        setTitleText(R.string.setting_firmware_update)

        findViewById<Button>(R.id.bluetooth_update_btn).setOnClickListener(this)

        deviceViewModel.versionLiveData.observe(this) { actionDeviceInfo(it) }
        deviceViewModel.progressLiveData.observe(this) { findViewById<ProgressBar>(R.id.bluetooth_upgrade_progress).progress = it }
        deviceViewModel.updateLiveData.observe(this) { actionUpdate(it) }

        viewModel.updateLiveData.observe(this) { actionUpdate(it) }
        viewModel.sendProcessLiveData.observe(this) { findViewById<ProgressBar>(R.id.bluetooth_upgrade_progress).progress = it }
        viewModel.versionLiveData.observe(this) {
            val version = VersionTool.getVersion(it)
            findViewById<TextView>(R.id.bluetooth_update_version_text).text = getString(R.string.setting_firmware_update_version) + version
        }
        viewModel.checkVersionLiveData.observe(this) { actionCheckVersion(it) }
        // Only code 200 is handled. Other codes leave the loading indicator as it is unless
        // another stream dismisses it.
        viewModel.checkVersionLatestLiveData.observe(this){ code->
            if (code == 200){
                dismissLoading()
                findViewById<TextView>(R.id.bluetooth_update_tip_text).visibility = View.VISIBLE
                findViewById<TextView>(R.id.bluetooth_update_tip_text).text = getString(R.string.setting_firmware_update_latest_version)
            }
        }
        viewModel.firmwareLiveData.observe(this){
            // The downloaded firmware path goes straight to the device view model. From then on
            // the download result and the install are kept in step through the observers only.
            deviceViewModel.update(it.path)
        }

        // Loading is shown before startUSB so the user sees it until either actionCheckVersion, a
        // 1001/400 action, or checkVersionLatestLiveData dismisses it.
        showLoading(getString(R.string.setting_firmware_update_get_information))
        deviceViewModel.startUSB()

        // Everything stays hidden until the version check decides which controls apply, so the
        // button cannot be pressed before there is something to upgrade to.
        findViewById<ProgressBar>(R.id.bluetooth_upgrade_progress).progress = 0
        findViewById<TextView>(R.id.bluetooth_update_tip_text).visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.bluetooth_upgrade_progress).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.bluetooth_update_info_text).visibility = View.GONE
        findViewById<NestedScrollView>(R.id.bluetooth_update_info_lay).visibility = View.GONE
        findViewById<Button>(R.id.bluetooth_update_btn).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.bluetooth_upgrade_tip).visibility = View.INVISIBLE
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        // Keeps the screen on only while the activity is in the foreground, so a long transfer is
        // not cut off by the display sleeping. onPause clears the flag again.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }


    override fun onClick(view: View) {
        // The button is the only view registered with this listener. This check keeps other views
        // from starting an upgrade if they are ever wired here.
        if (view == findViewById<Button>(R.id.bluetooth_update_btn)) {
            viewModel.upgradeVersion()
            // Disabled until a -1 or 302 action turns it back on, which stops a second
            // upgradeVersion call while one is running.
            findViewById<Button>(R.id.bluetooth_update_btn).isEnabled = false
            findViewById<Button>(R.id.bluetooth_update_btn).setText(R.string.setting_firmware_update_updating)
            findViewById<ProgressBar>(R.id.bluetooth_upgrade_progress).visibility = View.VISIBLE
        }
    }

    override fun providerVMClass(): Class<IRUpgradeViewModel> {
        return IRUpgradeViewModel::class.java
    }

    override fun disConnected() {
        // The flag is only set here in this class.
        isConnectError = true
        dismissLoading()
        // disConnected can fire more than once. This guard keeps one dialog instead of stacking a
        // new one per call.
        if (disConnectDialog?.isShowing == true)
            return
        disConnectDialog = TipDialog.Builder(this).setMessage(R.string.device_connect_tip)
            .setPositiveListener(R.string.app_confirm) {
                finish()
            }.create()
        disConnectDialog?.show()
    }

    /**
     * 相机状态变化事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cameraEvent(event: DeviceCameraEvent) {
        // Action 101 re-reads the device version. That restarts the versionLiveData →
        // actionDeviceInfo → checkVersion chain, so the check runs again when the camera comes
        // back.
        if (event.action == 101) {
            deviceViewModel.checkDeviceVersion()
        }
    }

    private fun actionDeviceInfo(name:String){
        versionName = name
        val version = VersionTool.getVersion(versionName)
        // The stripped version, not the raw name, is what the server check compares against.
        viewModel.checkVersion(version)
        findViewById<TextView>(R.id.bluetooth_update_version_text).text = getString(R.string.setting_firmware_update_version) + version
    }

    private fun actionCheckVersion(info: UpdateInfoBean) {
        dismissLoading()
        findViewById<TextView>(R.id.bluetooth_update_tip_text).visibility = View.VISIBLE
        val newVersion = VersionTool.getVersion(info.remoteVersion)
        val curVersion = VersionTool.getVersion(info.localVersion)
        findViewById<TextView>(R.id.bluetooth_update_version_text).text = getString(R.string.setting_firmware_update_version) + curVersion
        // hasUpdate alone decides which controls are visible. The remote version is only shown,
        // never compared here.
        if (info.hasUpdate) {
            findViewById<Button>(R.id.bluetooth_update_btn).visibility = View.VISIBLE
            findViewById<TextView>(R.id.bluetooth_upgrade_tip).visibility = View.VISIBLE
            findViewById<NestedScrollView>(R.id.bluetooth_update_info_lay).visibility = View.VISIBLE
            findViewById<TextView>(R.id.bluetooth_update_tip_text).text = getString(R.string.setting_firmware_update_uversion) + newVersion
            findViewById<TextView>(R.id.bluetooth_update_info_text).text = getString(R.string.setting_firmware_update_content) + "\n" + info.info
            findViewById<TextView>(R.id.bluetooth_update_info_text).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.bluetooth_update_btn).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.bluetooth_upgrade_tip).visibility = View.INVISIBLE
            findViewById<NestedScrollView>(R.id.bluetooth_update_info_lay).visibility = View.GONE
            findViewById<TextView>(R.id.bluetooth_update_tip_text).text = getString(R.string.setting_firmware_update_latest_version)
        }
    }

    /**
     * 升级状态变化
     */
    private fun actionUpdate(bean: UpdatePackageBean) {
        // bean.action is a status code, and it can come from either view model, since both
        // updateLiveData streams feed this method. Any code not listed here is ignored.
        when (bean.action) {
            100 -> {   //升级已准备
                Log.w("123", "请求升级已准备")
                // Marks the start of the timing that the 302 branch logs. If 302 arrives without a
                // 100 before it, the logged time counts from zero.
                startSendTime = System.currentTimeMillis()
            }
            -1 -> {              //升级错误
                dismissLoading()
                showErrorMsg(R.string.setting_firmware_update_updating_error)
                findViewById<ProgressBar>(R.id.bluetooth_upgrade_progress).visibility = View.INVISIBLE
                findViewById<Button>(R.id.bluetooth_update_btn).isEnabled = true
                // On error the button is enabled again but keeps the error text, so pressing it
                // retries the upgrade.
                findViewById<Button>(R.id.bluetooth_update_btn).setText(R.string.setting_firmware_update_updating_error)
            }
            301 -> {    //固件版本比较
                Log.w("123","版本校验")
                findViewById<Button>(R.id.bluetooth_update_btn).setText(R.string.setting_firmware_update_checking)
            }
            1001 -> {
                dismissLoading()
                TipDialog.Builder(this)
                    .setMessage(R.string.firmware_update_tip)
                    .setPositiveListener(R.string.app_confirm) {
                        showLoading(getString(R.string.setting_firmware_update_get_information))
                        // The device side only reaches this branch through a 1001 from the stream.
                        // Confirming starts a download, and its firmwareLiveData result is handed
                        // to deviceViewModel.update, which closes the loop begun in initView.
                        viewModel.downloadFile()
                    }
                    .setCancelListener(R.string.app_cancel){
                        // Cancelling closes the screen instead of leaving it on the loading state
                        // that started in initView.
                        finish()
                    }.create().show()
            }
            200 -> {  //升级数据包发送完成
                Log.w("123","请求升级数据包已发送完成")
            }
            302 -> {    //升级完成
                Log.w("123","升级校验成功")
                dismissLoading()
                // Closes a disconnect dialog that popped up while the device restarted, so a
                // finished upgrade does not leave the user on a dialog whose only action is
                // finish.
                if (disConnectDialog?.isShowing == true){
                    disConnectDialog?.cancel()
                }
                showSuccessMsg(R.string.setting_firmware_update_updating_successful)
                findViewById<Button>(R.id.bluetooth_update_btn).isEnabled = true
                findViewById<Button>(R.id.bluetooth_update_btn).setText(R.string.setting_firmware_update)
                findViewById<TextView>(R.id.bluetooth_update_tip_text).text = getString(R.string.setting_firmware_update_latest_version)
                findViewById<Button>(R.id.bluetooth_update_btn).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.bluetooth_upgrade_tip).visibility = View.INVISIBLE
                findViewById<ProgressBar>(R.id.bluetooth_upgrade_progress).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.bluetooth_update_info_text).visibility = View.GONE
                findViewById<NestedScrollView>(R.id.bluetooth_update_info_lay).visibility = View.GONE
                // The version is read from the package bean rather than versionName, so the label
                // shows what the device reports after the update.
                val curVersion = VersionTool.getVersion(bean.versionInfo)
                findViewById<TextView>(R.id.bluetooth_update_version_text).text =
                    getString(R.string.setting_firmware_update_version) + curVersion
                Log.w("123","send package usage time: " + (System.currentTimeMillis() - startSendTime) + "ms")
            }
            400->{
                dismissLoading()
                MsgDialog.Builder(this).setMessage(R.string.setting_firmware_update_get_information_error)
                    .setImg(R.drawable.ic_tip_error_svg)
                    .setCloseListener(object : MsgDialog.OnClickListener {
                        override fun onClick(dialog: DialogInterface) {
                            // Failing to fetch update information leaves nothing to do on this
                            // screen, so closing the message exits.
                            finish()
                        }
                    }).create().show()
            }
        }
    }
}
