/*
 * Settings screen: each row is wired in initView to one click handler, which opens another screen
 * by class or by ARouter path, and two switches store camera options through CameraLiveDateUtil.
 * onResume fills the user header from LMS login state and picks which download or transfer row to
 * show. Launching the login or profile screen sets loginResponse to 200, so the next onResume
 * clears it and runs checkLoginResult, which fetches the profile and passes it to
 * UserInfoManager.login. Clearing the cache deletes the current user's rows from four DAOs and the
 * external cache on the IO dispatcher, then shows a finished dialog.
 */
package com.dorritro.module.user.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.CleanUtils
import com.elvishew.xlog.XLog
import com.google.gson.Gson
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.bean.response.ResponseUserInfo
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.lib.core.tools.ToastTools
import com.dorritro.lib.core.utils.CameraLiveDateUtil
import com.dorritro.lib.core.widget.dialog.TipDialog
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.listener.ICommonCallback
import com.dorritro.module.user.R
import com.dorritro.module.user.viewmodel.HeadViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 描述　:设置界面
 */
class SettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Activity-scoped view model, used here only to load the avatar file path in initHead.
     */
    private val headViewModel: HeadViewModel by viewModels()
    /**
     * Each lazy view is resolved on first use, so no field may be read before the layout from
     * initContentView is inflated.
     */
    private val cl_new_app_download by lazy { findViewById<View>(R.id.cl_new_app_download) }
    private val cl_gallery_transfer by lazy { findViewById<View>(R.id.cl_gallery_transfer) }
    private val setting_user_lay by lazy { findViewById<View>(R.id.setting_user_lay) }
    private val setting_item_language by lazy { findViewById<View>(R.id.setting_item_language) }
    private val setting_item_feedback by lazy { findViewById<View>(R.id.setting_item_feedback) }
    private val setting_item_version by lazy { findViewById<View>(R.id.setting_item_version) }
    private val setting_item_clear by lazy { findViewById<View>(R.id.setting_item_clear) }
    private val setting_item_upgrade by lazy { findViewById<View>(R.id.setting_item_upgrade) }
    private val setting_item_question by lazy { findViewById<View>(R.id.setting_item_question) }
    private val setting_item_model by lazy { findViewById<View>(R.id.setting_item_model) }
    private val setting_item_unit by lazy { findViewById<View>(R.id.setting_item_unit) }
    private val setting_item_pdf by lazy { findViewById<View>(R.id.setting_item_pdf) }
    private val setting_item_correction by lazy { findViewById<View>(R.id.setting_item_correction) }
    /**
     * Typed as CompoundButton because its checked state is read and written as well as listened
     * to.
     */
    private val setting_item_auto_shutter_select by lazy { findViewById<CompoundButton>(R.id.setting_item_auto_shutter_select) }
    private val setting_item_config_select by lazy { findViewById<CompoundButton>(R.id.setting_item_config_select) }
    private val setting_user_text by lazy { findViewById<TextView>(R.id.setting_user_text) }
    private val setting_user_img by lazy { findViewById<ImageView>(R.id.setting_user_img) }

    override fun initContentView(): Int = R.layout.activity_setting

    /**
     * onClick tells rows apart by view identity, so each view registered here must be the same
     * instance held by its lazy field.
     */
    override fun initView() {
        setTitleText(R.string.app_setting)
        cl_new_app_download.setOnClickListener(this)
        cl_gallery_transfer.setOnClickListener(this)
        setting_item_language.setOnClickListener(this)
        setting_item_feedback.setOnClickListener(this)
        setting_item_version.setOnClickListener(this)
        setting_item_clear.setOnClickListener(this)
        setting_item_upgrade.setOnClickListener(this)
        setting_item_question.setOnClickListener(this)
        setting_user_lay.setOnClickListener(this)
        setting_item_model.setOnClickListener(this)
        setting_item_unit.setOnClickListener(this)
        setting_item_pdf.setOnClickListener(this)
        setting_item_correction.setOnClickListener(this)
        // The upgrade row is hidden here, so its onClick branch runs only if this visibility is
        // changed.
        setting_item_upgrade.visibility = View.GONE
        // The stored value is set before the listener is attached, so this initial assignment does
        // not write it back.
        setting_item_auto_shutter_select.isChecked =
            CameraLiveDateUtil.getInstance().autoShutter
        setting_item_auto_shutter_select.setOnCheckedChangeListener { _, isChecked ->
            CameraLiveDateUtil.getInstance().saveAutoShutter(isChecked)
        }
        setting_item_config_select.isChecked =
            CameraLiveDateUtil.getInstance().saveConfigSate
        // Turning the switch on needs confirmation: until OK is pressed the switch shows on but
        // the stored value stays unchanged.
        setting_item_config_select.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                TipDialog.Builder(this)
                    .setMessage(R.string.save_setting_tips)
                    .setPositiveListener(R.string.app_ok) {
                        CameraLiveDateUtil.getInstance().saveConfigSate=isChecked
                    }
                    .setCancelListener(R.string.app_cancel) {
                        // Setting false here fires this same listener again with isChecked false,
                        // which takes the else branch and stores false.
                        setting_item_config_select.isChecked=false
                    }
                    .setCanceled(false)
                    .create()
                    .show()
            }else{
                CameraLiveDateUtil.getInstance().saveConfigSate = isChecked
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // getLaunchIntentForPackage returns null when that package is not installed or has no
        // launcher activity, so exactly one of the two rows below is visible.
        val launchIntent: Intent? =
            packageManager.getLaunchIntentForPackage("com.dorritro.topInfrared")
        cl_new_app_download.visibility = if (launchIntent == null) View.VISIBLE else View.GONE
        cl_gallery_transfer.visibility = if (launchIntent == null) View.GONE else View.VISIBLE

        // The header follows LMS login state here, while onClick checks UserInfoManager, so the
        // two can disagree until checkLoginResult runs.
        if (LMS.getInstance().isLogin) {
            setting_user_text.text = SharedManager.getNickname()
            initHead()
        } else {
            setting_user_text.setText(R.string.app_sign_in)
            setting_user_img.setImageResource(R.mipmap.ic_default_user_head)
        }
        // The flag is reset before the check, so a later resume without a new login or profile
        // visit does not fetch again.
        if (loginResponse == 200) {
            loginResponse = 0
            checkLoginResult()
        }
    }

    /**
     * 初始化头像
     */
    private fun initHead() {
        // The callback receives a local file path, which is shown as a file URI.
        headViewModel.loadImage { path ->
            setting_user_img.setImageURI(Uri.fromFile(File(path)))
        }
    }

    override fun onClick(v: View?) {
        // v is compared with each lazy view by equality; a null or unregistered view matches no
        // branch and does nothing.
        when (v) {
            cl_new_app_download -> {
                startActivity(Intent(this, NewAppActivity::class.java))
            }
            cl_gallery_transfer -> {
                startActivity(Intent(this, GalleryTransferActivity::class.java))
            }
            setting_user_lay -> {
                if (UserInfoManager.getInstance().isLogin) {
                    userInfoAction()
                } else {
                    loginAction()
                }
            }
            setting_item_language -> {//语言
                // Request code 100 is passed, but this class does not override onActivityResult,
                // so no result is handled here.
                ARouter.getInstance().build("/user/language")
                        .navigation(this, 100)
            }
            setting_item_feedback -> {//意见反馈
                if (UserInfoManager.getInstance().isLogin) {
                    ARouter.getInstance().build("/user/feedback").navigation(this)
                } else {
                    loginAction()
                }
            }
            setting_item_version -> {
                ARouter.getInstance().build("/app/version").navigation(this)
            }
            setting_item_clear -> {
                clearCache()
            }
            setting_item_upgrade -> {//固件升级
                // Firmware upgrade needs a login first and then a connected device; each failed
                // check returns early from onClick.
                if (!UserInfoManager.getInstance().isLogin) {
                    loginAction()
                    return
                }
                if (!BaseApplication.getInstance().isConnected) {
                    ToastTools.showShort(R.string.device_connect_tip)
                    return
                }
                ARouter.getInstance().build("/ir/upgrade").navigation(this)
            }
            setting_item_question -> {//帮助中心
                ARouter.getInstance().build("/user/question").navigation(this)
            }
            setting_item_model -> {
                ARouter.getInstance().build("/ir/setting").navigation(this)
            }
            setting_item_unit -> {
                ARouter.getInstance().build("/user/unit")
                        .navigation(this)
            }
            setting_item_pdf -> {
                ARouter.getInstance().build("/app/app/pdf")
                    .navigation(this)
            }
            setting_item_correction -> {
                ARouter.getInstance().build("/ir/correction")
                    .navigation(this)
            }
        }
    }

    /**
     * The flag is set before launching, so returning to this screen triggers checkLoginResult in
     * onResume.
     */
    private fun userInfoAction() {
        loginResponse = 200
        LMS.getInstance().activityUserInfo()
    }

    private fun loginAction() {
        loginResponse = 200
        LMS.getInstance().activityLogin()
    }

    /**
     * 0 means no check pending; 200 means a login or profile screen was launched and the header
     * must be refreshed on resume.
     */
    private var loginResponse: Int = 0

    /**
     * Runs only from onResume. If LMS is logged in, the profile is fetched through a callback and
     * its JSON data is parsed with Gson; any exception while parsing or logging in is only logged
     * and leaves the header unchanged.
     */
    private fun checkLoginResult() {
        if (LMS.getInstance().isLogin) {
            LMS.getInstance().getUserInfo(ICommonCallback { userinfo ->
                try {
                    val info = Gson().fromJson(userinfo.data, ResponseUserInfo::class.java)
                    // The token, email, password and avatar url come from the LMS local state.
                    // Only dorritroId and userName come from the fetched profile.
                    UserInfoManager.getInstance().login(LMS.getInstance().token,
                            info.dorritroId,
                            LMS.getInstance().localUserInfo.email,
                            LMS.getInstance().loginPass,
                            info.userName,
                            LMS.getInstance().localUserInfo.url)

                    // UserInfoManager is checked again after login, because the header should
                    // reflect its state rather than the state of LMS.
                    if (UserInfoManager.getInstance().isLogin) {
                        setting_user_text.text = SharedManager.getNickname()
                        initHead()
                    } else {
                        setting_user_text.setText(R.string.app_sign_in)
                        setting_user_img.setImageResource(R.mipmap.ic_default_user_head)
                    }
                } catch (e: Exception) {
                    XLog.e("登录异常: ${e.message}")
                }
            })
        } else {
            // LMS is not logged in, for example when the user backed out of the login screen, so
            // the header falls back to the sign-in prompt.
            XLog.e("登录失败")
            setting_user_text.setText(R.string.app_sign_in)
            setting_user_img.setImageResource(R.mipmap.ic_default_user_head)
        }
    }

    /**
     * All setup happens in initView and onResume.
     */
    override fun initData() {
    }

    /**
     * 清除缓存
     */
    private fun clearCache() {
        // The coroutine is tied to the activity lifecycle, so it is cancelled with the activity
        // and the dialog is not shown on a destroyed screen.
        lifecycleScope.launch {
            showLoading()
            // Database and file work runs off the main thread; an exception in any delete skips
            // the remaining deletes and the external cache cleanup, yet the loading view is still
            // dismissed.
            withContext(Dispatchers.IO) {
                try {
                    AppDatabase.getInstance().thermalDao().deleteByUserId(SharedManager.getUserId())//删除缓存数据
                    AppDatabase.getInstance().thermalMinDao().deleteByUserId(SharedManager.getUserId())
                    AppDatabase.getInstance().thermalHourDao().deleteByUserId(SharedManager.getUserId())
                    AppDatabase.getInstance().thermalDayDao().deleteByUserId(SharedManager.getUserId())
                    //清除外部缓存
                    CleanUtils.cleanExternalCache()
                } catch (e: Exception) {
                    XLog.w("清除缓存异常: ${e.message}")
                }
                // Keeps the loading view up for at least one second, even when the deletes finish
                // at once.
                delay(1000)
            }
            dismissLoading()
            // 10 * 5 gives a 50 ms pause between dismissing the loading view and showing the
            // finished dialog.
            delay(10 * 5)
            TipDialog.Builder(this@SettingActivity)
                    .setMessage(R.string.clear_finish)
                    .setCanceled(true)
                    .create()
                    .show()
        }
    }
}
