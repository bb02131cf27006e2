/*
 * Lets the user send gallery images, and any `.ir` files paired with them, to another installed
 * app through an explicit component intent. Tapping the transfer view asks for the image-read
 * permission that suits the target SDK. Once it is granted, `startTransfer` checks the gallery and
 * the receiver's version code, then sizes the work on the IO dispatcher. If space is short, a
 * storage dialog is shown. If no `.ir` files exist, the receiver is opened without data. Otherwise
 * the `.ir` files are zipped under a progress dialog and the archive is handed over as a
 * FileProvider URI, with UI work posted to Main.
 */
package com.dorritro.module.user.activity

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.provider.Settings
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SDCardUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.dorritro.lib.core.config.FileConfig
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.lib.core.widget.dialog.TipDialog
import com.dorritro.lms.sdk.weiget.TToast
import com.dorritro.module.user.R
import com.dorritro.module.user.dialog.TransferDialog
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * <pre>
 *     desc   : 本地与相册传输
 * </pre>
 */
class GalleryTransferActivity : BaseActivity() {

    /**
     * Assigned in the Main launch queued just before zipping begins; the progress, dismiss and
     * failure launches are queued after it from the same coroutine, so they reach an initialised
     * dialog.
     */
    private lateinit var transferDialog: TransferDialog

    override fun initContentView(): Int {
        return R.layout.activity_gallery_transfer
    }

    override fun initView() {
        setTitleText(R.string.gallery_transfer)

        findViewById<TextView>(R.id.tv_transfer).setOnClickListener {
            requestPermission()
        }
    }

    override fun initData() {
    }


    /**
     * 检查存储卡读取权限
     */
    private fun requestPermission() {
        // The permission depends on target SDK: below 33 it is READ_EXTERNAL_STORAGE, so a target
        // of 34 asks for READ_MEDIA_IMAGES instead.
        XXPermissions.with(this)
            .permission(
                if (applicationInfo.targetSdkVersion < 33) {
                    Manifest.permission.READ_EXTERNAL_STORAGE
                } else {
                    Manifest.permission.READ_MEDIA_IMAGES
                }
            )
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    // A partial grant counts as failure: a toast is shown and no transfer starts.
                    if (!allGranted) {
                        ToastUtils.showShort(R.string.scan_ble_tip_authorize)
                        return
                    }
                    startTransfer()
                }

                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    // Only a permanent denial offers a route to the app details settings; an
                    // ordinary denial ends silently.
                    if (doNotAskAgain) {
                        TipDialog.Builder(this@GalleryTransferActivity)
                            .setTitleMessage(getString(R.string.app_tip))
                            .setMessage(getString(R.string.app_album_content))
                            .setPositiveListener(R.string.app_open) {
                                AppUtils.launchAppDetailsSettings()
                            }
                            .setCancelListener(R.string.app_cancel) { }
                            .setCanceled(true)
                            .create().show()
                    }
                }
            })
    }

    private fun startTransfer() {
        // `listFiles` gives null when the directory is missing or unreadable, so a null list and
        // an empty one both end here with the failure toast.
        val imgFileList = File(FileConfig.getGalleryDir()).listFiles()
        if (imgFileList.isNullOrEmpty()) {
            TToast.shortToast(this, R.string.gallery_transfer_fail)
            return
        }
        // Stops with the upgrade tip unless the receiving app's version code is above 3300.
        if (AppUtils.getAppVersionCode("com.dorritro.topInfrared") <= 3300) {
            TToast.shortToast(this, R.string.gallery_transfer_up_tips)
            return
        }
        showCameraLoading()
        lifecycleScope.launch(Dispatchers.IO) {
            var totalSize = 0L
            val irFileList = ArrayList<File>(imgFileList.size)
            for (imgFile in imgFileList) {
                totalSize += imgFile.length()

                // Pairs by base name, so `a.jpg` pairs with `a.ir` in the IR gallery dir. Images
                // without a pair still add their length to totalSize but add nothing to the
                // archive.
                val irFile = File(FileConfig.getIrGalleryDir(), FileUtils.getFileNameNoExtension(imgFile) + ".ir")
                if (irFile.exists()) {
                    irFileList.add(irFile)
                }
            }
            // 每个 .ir 文件预估占用的字节数
            totalSize += irFileList.size * 197632

            // Threshold is 500*1024*1024 = 524,288,000 bytes. Example: 10 images of 2 MB with 10
            // `.ir` files give 20,971,520 + 1,976,320 = 22,947,840 bytes, so about 523 MB must be
            // free to go on.
            val availableSize = SDCardUtils.getExternalAvailableSize()
            val threshold = 500 * 1024 * 1024
            if (availableSize - totalSize < threshold || irFileList.isEmpty()) {
                lifecycleScope.launch(Dispatchers.Main) {
                    dismissCameraLoading()

                    // When space is short and there are no `.ir` files at the same time, the
                    // storage dialog wins.
                    if (availableSize - totalSize < threshold) {
                        //存储空间不足
                        showStorageDialog()
                    } else {
                        //仅普通图
                        val intent = Intent()
                        // No data is attached here; the receiver is opened bare when no image has
                        // an `.ir` pair.
                        intent.component = ComponentName("com.dorritro.topInfrared", "com.dorritro.transfer.TransferActivity")
                        try {
                            startActivity(intent)
                            finish()
                        } catch (e: ActivityNotFoundException) {
                            TToast.shortToast(this@GalleryTransferActivity, R.string.gallery_transfer_up_tips)
                        }
                    }
                }
                // Leaves the IO coroutine so no archive is written in either early case.
                return@launch
            }

            lifecycleScope.launch(Dispatchers.Main) {
                // Keeps the screen awake while zipping; both the failure and the success paths
                // clear the flag again.
                window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                dismissCameraLoading()

                transferDialog = TransferDialog(this@GalleryTransferActivity)
                transferDialog.max = irFileList.size
                transferDialog.show()
            }
            //创建临时文件
            val bytesArr = ByteArray(200 * 1024)
            // The millisecond timestamp gives each run its own archive name in the transfer dir;
            // this code does not delete the file afterwards.
            val zipFile = File(FileConfig.transferDir, "Tr${System.currentTimeMillis()}.zip")
            try {
                // Closed on every path, an I/O error too (so is each file read into it).
                ZipOutputStream(FileOutputStream(zipFile)).use { zipOutputStream ->
                    var len = -1
                    for (index in irFileList.indices) {
                        val irFile = irFileList[index]
                        // Entries use the bare file name, so the archive is flat and holds only
                        // `.ir` files.
                        zipOutputStream.putNextEntry(ZipEntry(irFile.name))
                        FileInputStream(irFile).use { irInputStream ->
                            len = irInputStream.read(bytesArr)
                            while (len != -1) {
                                zipOutputStream.write(bytesArr, 0, len)
                                len = irInputStream.read(bytesArr)
                            }
                        }
                        zipOutputStream.closeEntry()
                        lifecycleScope.launch(Dispatchers.Main) {
                            // Progress counts finished `.ir` files and so reaches `max` after the
                            // last entry.
                            transferDialog.progress = index + 1
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception while zipping clears the screen flag, dismisses the dialog and
                // shows a failure toast; the return skips the hand-off.
                e.printStackTrace()
                lifecycleScope.launch(Dispatchers.Main) {
                    window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    transferDialog.dismiss()
                    TToast.shortToast(this@GalleryTransferActivity, R.string.operation_failed_tips)
                }
                return@launch
            }
            lifecycleScope.launch(Dispatchers.Main) {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                transferDialog.dismiss()
                val intent = Intent()
                intent.component = ComponentName("com.dorritro.topInfrared", "com.dorritro.transfer.TransferActivity")
                // The archive is exposed under the `packageName.fileprovider` authority, and
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiver read it without storage access.
                val uri = FileProvider.getUriForFile(this@GalleryTransferActivity, "${packageName}.fileprovider", zipFile)
                intent.data = uri
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                try {
                    startActivity(intent)
                    finish()
                } catch (e: ActivityNotFoundException) {
                    TToast.shortToast(this@GalleryTransferActivity, R.string.gallery_transfer_up_tips)
                }
            }
        }
    }

    /**
     * 显示存储空间不足对话框
     */
    private fun showStorageDialog() {
        val spaceIntent = Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS)
        // The cleaning button is offered only when some activity resolves the storage settings
        // intent; otherwise the dialog just has an OK button.
        val gotoProjectActivity = spaceIntent.resolveActivity(packageManager) != null
        val builder = TipDialog.Builder(this)
            .setMessage(R.string.gallery_transfer_insufficient)
        if (gotoProjectActivity) {
            builder.setPositiveListener(R.string.space_cleaning) {
                try {
                    startActivity(spaceIntent)
                }catch (e: ActivityNotFoundException) {}
            }.setCancelListener(R.string.diag_ignore)
        } else {
            builder.setPositiveListener(R.string.app_ok) {}
        }
        builder.create().show()
    }

}
