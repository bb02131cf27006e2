/*
 * Shows the profile screen: the nickname and username are re-read on every resume, and clicks
 * route to the name screen, the password screen (or login), logout, or changing the head image.
 * Changing the image starts with a dialog that leads either to the camera or to the gallery.
 * onActivityResult then feeds the picked or captured image into a square UCrop crop, and the crop
 * output is uploaded through HeadViewModel while a loading view is shown. The upload observer then
 * triggers a download whose file path is shown in the ImageView. The camera path depends on
 * openCamera having set mCameraFile before the REQUEST_TAKE_PHOTO result arrives.
 */
package com.dorritro.module.user.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.config.FileConfig
import com.dorritro.lib.core.ktbase.BaseViewModelActivity
import com.dorritro.lib.core.utils.ImageUtils
import com.dorritro.lib.ui.dialog.PictureSelectDialog
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.user.R
import com.dorritro.module.user.viewmodel.HeadViewModel
import com.dorritro.module.user.viewmodel.PersonViewModel
import com.yalantis.ucrop.UCrop
import android.widget.ImageView
import android.widget.TextView
import java.io.File
import java.util.Date

/**
 * 个人资料页面
 */
class PersonActivity : BaseViewModelActivity<PersonViewModel>(), View.OnClickListener {

    /**
     * Request codes 200 and 201 are matched in onActivityResult alongside UCrop.REQUEST_CROP, so
     * they must stay distinct from it.
     */
    companion object{
        const val REQUEST_SELECT_PICTURE = 200
        const val REQUEST_TAKE_PHOTO = 201
    }

    /**
     * 登录成功时的页面标识
     */
    private var loginResponse = 0

    /**
     * 需要调用相机时相机接收图片的临时File
     */
    private var mCameraFile: File? = null

    // The layout's views (looked up once the content view is set)
    private val person_name_lay: View by lazy { findViewById(R.id.person_name_lay) }
    private val person_head_lay: View by lazy { findViewById(R.id.person_head_lay) }
    private val person_pass_lay: View by lazy { findViewById(R.id.person_pass_lay) }
    private val person_exit_btn: View by lazy { findViewById(R.id.person_exit_btn) }
    private val person_head_img: ImageView by lazy { findViewById(R.id.person_head_img) }
    private val person_user_text: TextView by lazy { findViewById(R.id.person_user_text) }
    private val person_email_text: TextView by lazy { findViewById(R.id.person_email_text) }

    override fun initContentView(): Int {
        return R.layout.activity_person
    }

    override fun initData() {

    }

    /**
     * Handles every upload and download of the head image in this screen.
     */
    private val headViewModel: HeadViewModel by viewModels()

    override fun providerVMClass(): Class<PersonViewModel>? {
        return PersonViewModel::class.java
    }

    override fun initView() {

        setTitleText(R.string.person_info)
        person_name_lay.setOnClickListener(this)
        person_head_lay.setOnClickListener(this)
        person_pass_lay.setOnClickListener(this)
        person_exit_btn.setOnClickListener(this)

        // Upload finished: the emitted value is passed to downImage and must be non-null, since !!
        // throws otherwise.
        headViewModel.updateHeadFileIdData.observe(this, Observer<String?> { t ->
            dismissLoading()
            headViewModel.downImage(t!!)
        })

        // The emitted string is used as a local file path.
        headViewModel.downloadHeadIconData.observe(this, Observer<String> { t ->
            person_head_img.setImageURI(Uri.fromFile(File(t)))
        })

        // Error path also closes the loading view that head() opened.
        headViewModel.tip.observe(this, Observer<String> { t ->
            dismissLoading()
            showErrorMsg(t)
        })
    }


    /**
     * Text is re-read on each resume, so values changed while another screen was in front show on
     * return.
     */
    override fun onResume() {
        super.onResume()
        person_user_text.text = SharedManager.getNickname()
        person_email_text.text = SharedManager.getUsername()
        initHead()

    }
    override fun onClick(v: View) {
        // Views are compared by identity with the lazily found layout views.
        if (v === person_name_lay) { //修改名称
            ARouter.getInstance().build("/user/person/name").navigation(this )
        } else if (v === person_exit_btn) { // 退出
            // Logs out of both UserInfoManager and LMS, then closes the screen.
            UserInfoManager.getInstance().logout()
            LMS.getInstance().logout()
            finish()
        } else if (v === person_head_lay) { // 头像
            showHeadTool()
        }else if(v === person_pass_lay){ // 密码
            // Password screen opens only for a logged-in user; otherwise login starts.
            if (UserInfoManager.getInstance().isLogin) {
                ARouter.getInstance().build("/user/rest/pass").navigation(this)
            } else {
                loginAction()
            }
        }
    }

    /**
     * 显示图片
     */
    private fun initHead() {
        // The callback receives a local file path for the stored head image.
        headViewModel.loadImage   {
            person_head_img.setImageURI(Uri.fromFile(File(it)))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Gallery result is handled whatever the resultCode; null data or a null Uri only logs or
        // does nothing.
        if (requestCode == REQUEST_SELECT_PICTURE) {
            if (data == null) {
                XLog.w("no picture")
            } else {
                val pictureUri: Uri? = data.data
                if (pictureUri != null) {
                    startCropActivity(pictureUri)
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            handleCropResult(data)
        } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // The photo was written to mCameraFile, set in openCamera, and that file becomes the
            // crop source.
            startCropActivity(ImageUtils.fileToUri(mCameraFile!!))
        }
    }

    /**
     * 显示头像选择弹框
     */
    private fun showHeadTool() {
        PictureSelectDialog.Builder(this)
            .setItemStr(getString(R.string.person_headshot_camera))
            .setItemStr2(getString(R.string.person_headshot_phone))
            .setPositiveListener(object : PictureSelectDialog.OnClickListener {
                override fun onClick(position: Int) {
                    // Position 1 starts the camera path and 2 the gallery path; any other value
                    // does nothing.
                    when (position) {
                        1 -> {
                            takePhoto() //去拍照
                        }

                        2 -> {
                            headIcon() //去相册
                        }
                    }
                }

            })
            .create()
            .show()
    }

    /**
     * 拍照操作，请求权限
     */
    private fun takePhoto() {
        // openCamera runs only when granted is true; otherwise a toast is shown.
        mRxPermissions!!.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe { granted ->
                if (granted) {
                    openCamera()
                } else {
                    ToastUtils.showShort(R.string.scan_ble_tip_authorize)
                }
            }
    }

    /**
     * 打开相机
     */
    private fun openCamera() {
        mCameraFile = ImageUtils.createImageFile()
        // If no temp file could be made, no camera is launched and mCameraFile stays null.
        if (mCameraFile == null) return
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Both branches set the same output Uri; from N on, read and write grants are added so the
        // camera app can use that Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtils.fileToUri(mCameraFile!!))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtils.fileToUri(mCameraFile!!))
        }
        startActivityForResult(intent, REQUEST_TAKE_PHOTO)
    }

    /**
     * 选择头像
     */
    private fun headIcon() {
        mRxPermissions!!.request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { granted ->
            if (granted) {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                // The chosen image returns under REQUEST_SELECT_PICTURE.
                startActivityForResult(Intent.createChooser(intent, getString(R.string.app_default_name)), REQUEST_SELECT_PICTURE)
            } else {
                ToastUtils.showShort(R.string.scan_ble_tip_authorize)
            }
        }
    }

    private fun startCropActivity(sourceUri: Uri) {
        val options = UCrop.Options()
        options.setStatusBarColor(themeColor)
        options.setToolbarColor(themeColor)
        options.setToolbarWidgetColor(widgetColor)
        options.setActiveWidgetColor(themeColor)   // ucrop 2.2.0 (Maven Central) names it so
        // Output is JPEG at quality 90.
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
        options.setCompressionQuality(90)
        // Crops to a 1:1 ratio, capped at 800x800, written to a new file from getCorpUri; the
        // result returns under UCrop.REQUEST_CROP.
        UCrop.of(sourceUri, getCorpUri())
            .withAspectRatio(1F, 1F)
            .withMaxResultSize(800, 800)
            .withOptions(options)
            .start(this)
    }

    /**
     * 剪切结果的文件位置
     */
    private fun getCorpUri(): Uri {
        val dir = FileConfig.getHead(this)
        // The name carries the current time in milliseconds, for example
        // CropImage1700000000000.jpg, so each crop gets its own file name.
        val file = File(dir, "CropImage" + Date().time + ".jpg")
        return Uri.fromFile(file)
    }

    /**
     * Colors are resolved on the first crop, when the activity context is ready.
     */
    private val themeColor: Int by lazy { ContextCompat.getColor(this, R.color.colorAccent) }
    private val widgetColor: Int by lazy { ContextCompat.getColor(this, R.color.white) }

    /**
     * 解析裁剪结果，并上传头像
     */
    private fun handleCropResult(result: Intent?) {
        if (result == null) {
            XLog.w("no picture")
        } else {
            // If UCrop gives no output Uri, nothing is uploaded.
            val resultUri = UCrop.getOutput(result)
            resultUri?.let {
                head(resultUri)
            }
        }
    }

    /**
     * 上传头像
     * @param uri Uri
     */
    private fun head(uri: Uri) {
        // Loading is closed by either the updateHeadFileIdData observer or the tip observer.
        showLoading()
        headViewModel.uploadFile(uri)
    }

    /**
     * 跳转登录页面
     */
    private fun loginAction() {
        // Set to 200 before the LMS login screen is opened.
        loginResponse = 200
        LMS.getInstance().activityLogin()
    }
}
