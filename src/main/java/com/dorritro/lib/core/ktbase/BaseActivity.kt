/*
 * Base class that every screen extends. onCreate registers with EventBus, locks portrait, inflates
 * the layout from initContentView, adds the activity to the application's list and wires the
 * shared toolbar. It then calls the subclass hooks initView and initData, syncs login and starts
 * watching for the upgrade prompt. The title and right-menu helpers act on views that setToolBar
 * looks up, so they need a toolbar_lay in the layout. EventBus events drive the overridable
 * connected and disConnected hooks and USB permission requests, and onDestroy undoes the
 * registrations made in onCreate.
 */
package com.dorritro.lib.core.ktbase

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LanguageUtils
import com.elvishew.xlog.XLog
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.R
import com.dorritro.lib.core.bean.event.device.DeviceConnectEvent
import com.dorritro.lib.core.bean.event.device.DevicePermissionEvent
import com.dorritro.lib.core.bean.response.ResponseUserInfo
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.tools.AppLanguageUtils
import com.dorritro.lib.core.tools.DeviceTools
import com.dorritro.lib.core.tools.ToastTools
import com.dorritro.lib.core.viewmodel.UpViewModel
import com.dorritro.lib.core.viewmodel.VersionViewModel
import com.dorritro.lib.core.widget.dialog.TipCameraProgressDialog
import com.dorritro.lib.core.widget.dialog.TipDialog
import com.dorritro.lib.core.widget.dialog.TipProgressDialog
import com.dorritro.lib.core.widget.dialog.UpTipsDialog
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.encryption.Encryption
import com.dorritro.lms.sdk.listener.ICommonCallback
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 所有 Activity 职责：加载布局，构造 ViewModel，设置标题栏。
 */
abstract class BaseActivity : RxAppCompatActivity() {

    /**
     * The single loading dialog: showLoading replaces it, while dismissLoading and onDestroy close
     * it.
     */
    private var hud: TipProgressDialog? = null
    protected var mToolBar: Toolbar? = null
    /**
     * Set to true once getDevicePermission has asked for USB access; nothing in this class resets
     * it.
     */
    var hasPermissionAction = false

    protected var mTitleBack: ImageView? = null
    protected var mToolbarMenuLeft: TextView? = null
    protected var mToolbarMenuImg: ImageView? = null
    protected var mToolbarMenuSecondImg: ImageView? = null
    protected var mToolbarMenuThirdImg: ImageView? = null
    protected var mToolbarMenuText: TextView? = null
    protected var mTitleText: TextView? = null
    protected lateinit var mTitleIcon: ImageView
    protected lateinit var mMenuLay: View
    /**
     * The last title given to setTitleText. setToolBar copies it into the title view, so a title
     * set before the views exist still appears.
     */
    private var titleStr = ""
    var tipDialog: TipDialog? = null
    /**
     * Read only inside setToolBar during onCreate, so a subclass must change it before
     * super.onCreate reaches setToolBar; later changes go through hideToolbarBackIcon.
     */
    protected var showToolBack = true //是否显示toolbar的返回键
    protected var showToolTitle = true //是否显示toolbar的标题
    protected var showMenuLeft = false //是否显示toolbar的左边菜单
    /**
     * Runs on the main looper. change() posts recreate through it, and onDestroy clears every
     * pending message so a queued recreate never reaches a destroyed activity.
     */
    var mHandler = Handler(Looper.getMainLooper())
    // 设备权限请求
    protected var mRxPermissions: RxPermissions? = null
    val TAG = javaClass.simpleName

    /**
     * 版本升级viewModel
     */
    val versionViewModel by viewModels<VersionViewModel>()

    /**
     * APP升级
     * 用于弹窗提示
     */
    val upViewModel by viewModels<UpViewModel>()

    /**
     * Lazy because resolving a color needs an attached context; reading it before onCreate would
     * fail.
     */
    protected val blackColor by lazy {
        ContextCompat.getColor(this, R.color.black)
    }

    companion object {
        /**
         * 跳转蓝牙
         */
        const val REQUEST_CODE_BLUETOOTH_LIST = 123
    }

    protected abstract fun initContentView(): Int
    protected abstract fun initView()
    protected abstract fun initData()
    /**
     * The order matters: setContentView must come before setToolBar, because setToolBar finds its
     * views in the inflated layout, and setToolBar must run before initView so subclasses can use
     * the title and menu helpers there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onStart registers as well. The guard stops a second register call, which EventBus
        // rejects for an already registered subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(initContentView())
        BaseApplication.getInstance().activitys.add(this)
        mRxPermissions = RxPermissions(this)
        setToolBar()
        initView()
        initData()
        synLogin() // 同步登录
        // Observed with this activity as the lifecycle owner, so the prompt only shows while the
        // screen is active; a false value shows nothing.
        upViewModel.showUpDialogLD.observe(this) {
            if (it) {
                UpTipsDialog(this).apply {
                    onDownloadListener = { updateApk("") }
                }.show()
            }
        }
    }

    /**
     * Wraps the context with the saved language before any resources load, so strings follow the
     * stored choice; newBase is assumed to be non-null.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(
            AppLanguageUtils.attachBaseContext(
                newBase!!,
                SharedManager.getLanguage(newBase)
            )
        )
    }

    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // One observer for the activity's life: a new one on every start would offer the last
        // version again each time the user comes back.
        if (!versionViewModel.updateLiveData.hasObservers()) versionViewModel.updateLiveData.observe(this) { event ->
            XLog.w("提醒用户升级版本")
            // An upgradeFlag of 1 builds the dialog with only a confirm button, while any other
            // value also adds a cancel button that does nothing.
            if (event.upgradeFlag == 1) {
                TipDialog.Builder(this)
                    .setMessage(R.string.updata_new_version_update)
                    .setPositiveListener(R.string.app_confirm) { updateApk(event.url) }
                    .create().show()
            } else {
                TipDialog.Builder(this)
                    .setMessage(R.string.updata_new_version_update)
                    .setPositiveListener(R.string.app_confirm) { updateApk(event.url) }
                    .setCancelListener(R.string.app_cancel) { }
                    .create().show()
            }
        }
    }

    /**
     * Picks one of three paths. A targetSdkVersion below 28 opens the given url directly.
     * Otherwise, if the Play Store app is installed, its market details link is tried, falling
     * back to the web store page when startActivity throws, for example when no app handles the
     * link. With no Play Store app, the web page opens. The url argument is used only on the first
     * path.
     */
    fun updateApk(url: String) {
        if (applicationInfo.targetSdkVersion < 28) {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.data = Uri.parse(url)
            startActivity(intent)
        } else if (AppUtils.isAppInstalled("com.android.vending")) {//已安装google商店
            try {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.data = Uri.parse("market://details?id=com.dorritro.tc001")
                startActivity(intent)
            } catch (e: Exception) {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.data =
                    Uri.parse("https://play.google.com/store/apps/details?id=com.dorritro.tc001")
                startActivity(intent)
            }
        } else {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.data =
                Uri.parse("https://play.google.com/store/apps/details?id=com.dorritro.tc001")
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * 是否需要将toolbar添加到actionbar
     */
    open fun isAddSupBar(): Boolean {
        return true
    }

    /**
     * The camera and loading dialogs are dismissed before super.onDestroy, while the activity
     * window still exists. A dialog left showing past destruction leaks its window.
     */
    override fun onDestroy() {
        cameraDialog?.dismiss()
        hud?.dismiss()
        super.onDestroy()
        // Unregistering here pairs with the register calls in onCreate and onStart, so events stop
        // reaching a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        mRxPermissions = null
        mHandler.removeCallbacksAndMessages(null)
        // Pairs with the add in onCreate, so the application's list holds only live activities.
        BaseApplication.getInstance().activitys.remove(this)
    }

    /**
     * 设备已断开
     */
    protected open fun disConnected() {
        Log.w("蓝牙状态修改", "//")
    }

    /**
     * 设备已连接
     */
    protected open fun connected() {
        if (tipDialog?.isShowing == true) {
            tipDialog!!.dismiss()
        }
    }

    /**
     * 隐藏toolbar上的返回icon
     */
    protected fun hideToolbarBackIcon() {
        showToolBack = false
        if (mToolBar != null) {
            mTitleBack!!.visibility = View.GONE
        }
    }

    /**
     * 去掉toolbar上的标题
     */
    protected fun hideToolbarTitle() {
        showToolTitle = false
    }

    /**
     * 是否需要显示左边菜单
     */
    protected fun showToolbarMenu() {
        showMenuLeft = true
    }

    fun setTitleText(titleRes: Int) {
        setTitleText(getString(titleRes))
    }

    /**
     * The safe call lets this run before setToolBar; the stored titleStr is applied once the view
     * exists.
     */
    fun setTitleText(title: String) {
        mTitleText?.text = title
        titleStr = title
    }

    /**
     * 设置右边图标
     * 如果要设置更多图片，请将Toolbar的layout修改
     */
    protected fun setRightImg(resId: Int, listener: View.OnClickListener) {
        // Returns silently when the layout has no toolbar; otherwise the image is shown, because
        // setToolBar hid it.
        if (mToolbarMenuImg == null) return
        mToolbarMenuImg!!.visibility = View.VISIBLE
        mToolbarMenuImg!!.setImageResource(resId)
        mToolbarMenuImg!!.setOnClickListener(listener)
    }

    /**
     * Throws when there is no toolbar, since the view is read with !!.
     */
    protected val rightImgView: ImageView
        get() = mToolbarMenuImg!!

    protected fun setRightImgRes(resId: Int) {
        mToolbarMenuImg!!.setImageResource(resId)
    }

    /**
     * 设置右边第二个图标
     */
    protected fun setRightSecondImg(resId: Int, listener: View.OnClickListener) {
        if (mToolbarMenuSecondImg == null) return
        mToolbarMenuSecondImg!!.visibility = View.VISIBLE
        mToolbarMenuSecondImg!!.setImageResource(resId)
        mToolbarMenuSecondImg!!.setOnClickListener(listener)
    }

    /**
     * 设置右边第三个图标
     */
    protected fun setRightThirdImg(resId: Int, listener: View.OnClickListener) {
        // setToolBar does not hide the third image, so it keeps the visibility given in the layout
        // until this shows it.
        if (mToolbarMenuThirdImg == null) return
        mToolbarMenuThirdImg!!.visibility = View.VISIBLE
        mToolbarMenuThirdImg!!.setImageResource(resId)
        mToolbarMenuThirdImg!!.setOnClickListener(listener)
    }

    protected val rightSecondImgView: ImageView
        get() = mToolbarMenuSecondImg!!

    protected fun setRightSecondImgRes(resId: Int) {
        mToolbarMenuSecondImg!!.setImageResource(resId)
    }

    protected fun setRightText(resId: Int, listener: View.OnClickListener? = null) {
        setRightText(getString(resId), listener)
    }

    /**
     * 设置右边文字
     */
    protected fun setRightText(str: String, listener: View.OnClickListener? = null) {
        if (mToolbarMenuText == null) return
        mToolbarMenuText!!.visibility = View.VISIBLE
        mToolbarMenuText!!.text = str
        mToolbarMenuText!!.setOnClickListener(listener)
    }

    protected val rightTextView: TextView
        get() = mToolbarMenuText!!

    /**
     * When set, the back button calls this instead of finish().
     */
    var toolbarListener: (() -> Unit)? = null

    protected fun setToolListener(listener: () -> Unit) {
        toolbarListener = listener
    }

    /**
     * Sets both the back icon and the listener, but only when the back view exists; otherwise
     * neither changes.
     */
    protected fun setToolListener(@DrawableRes resId: Int, listener: () -> Unit) {
        if (mTitleBack != null) {
            mTitleBack!!.setImageResource(resId)
            toolbarListener = listener
        }
    }

    /**
     * Replaces the text title with an icon by hiding mTitleText and showing mTitleIcon.
     */
    protected fun setToolIcon(resId: Int) {
        if (mTitleIcon == null) return
        mTitleText!!.visibility = View.GONE
        mTitleIcon.visibility = View.VISIBLE
        mTitleIcon.setImageResource(resId)
    }

    /**
     * 设置标题头
     */
    protected open fun setToolBar() {
        // Returns early when the layout has no toolbar, leaving every toolbar field null and
        // mTitleIcon and mMenuLay uninitialized.
        mToolBar = findViewById(R.id.toolbar_lay)
        if (mToolBar == null) return
        mTitleBack = findViewById(R.id.toolbar_back_img)
        mTitleText = findViewById(R.id.toolbar_title)
        mTitleIcon = findViewById(R.id.toolbar_icon)
        mMenuLay = findViewById(R.id.toolbar_menu_lay)
        mToolbarMenuLeft = findViewById(R.id.toolbar_menu_left)
        mToolbarMenuImg = findViewById(R.id.toolbar_menu_img)
        mToolbarMenuSecondImg = findViewById(R.id.toolbar_menu_second_img)
        mToolbarMenuThirdImg = findViewById(R.id.toolbar_menu_third_img)
        mToolbarMenuText = findViewById(R.id.toolbar_menu_text)
        mToolBar!!.title = ""
        if (isAddSupBar()) {
            setSupportActionBar(mToolBar)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        // The back flag also controls the title: when the back icon is hidden, the title text is
        // hidden too.
        if (showToolBack) {
            mTitleBack!!.visibility = View.VISIBLE
            mTitleBack!!.setOnClickListener {
                if (toolbarListener == null) {
                    finish()
                } else {
                    toolbarListener?.invoke()
                }
            }
            //初始化toolbar标题
            mTitleText!!.visibility = View.VISIBLE
            if (TextUtils.isEmpty(titleStr)) {
                mTitleText!!.text = ""
            } else {
                mTitleText!!.text = titleStr
            }
        } else {
            mTitleBack!!.visibility = View.GONE
            mTitleText!!.visibility = View.GONE
        }
        if (showMenuLeft) {
            mToolbarMenuLeft?.visibility = View.VISIBLE
        } else {
            mToolbarMenuLeft?.visibility = View.GONE
        }
        // Starts with the right-side menu hidden, so only the items a subclass sets through the
        // setRight helpers appear.
        mToolbarMenuImg!!.visibility = View.GONE
        mToolbarMenuSecondImg!!.visibility = View.GONE
        mToolbarMenuText!!.visibility = View.GONE
    }

    /**
     * 订阅EventBus消息：设备连接状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getConnectState(event: DeviceConnectEvent) {
        if (event.isConnect) {
            connected()
        } else {
            disConnected()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDevicePermission(event: DevicePermissionEvent) {
        Log.w("123", "usb设备授权")
        DeviceTools.requestUsb(this, 0, event.device)
        hasPermissionAction = true
    }

    /**
     * Closes any showing dialog and then always creates a new one. An empty str uses the default
     * loading text. The dialog is not shown while the activity is finishing or destroyed, but hud
     * still points at the new one.
     */
    fun showLoading(str: String = "") {
        if (hud != null && hud!!.isShowing) {
            hud!!.dismiss()
        }
        hud = if (str.isEmpty()) {
            TipProgressDialog.Builder(this)
                .setMessage(R.string.tip_loading)
                .setCanceleable(false)
                .create()
        } else {
            TipProgressDialog.Builder(this)
                .setMessage(str)
                .setCanceleable(false)
                .create()
        }

        if (!this@BaseActivity.isFinishing && !this@BaseActivity.isDestroyed) {
            hud!!.show()
        }
    }

    fun dismissLoading() {
        if (hud != null && hud!!.isShowing) {
            hud!!.dismiss()
        }
    }

    private var cameraDialog: TipCameraProgressDialog? = null
    /**
     * Follows the same replace-then-show pattern as showLoading. Errors from show are logged
     * rather than thrown.
     */
    fun showCameraLoading() {
        if (cameraDialog != null && cameraDialog!!.isShowing) {
            cameraDialog!!.dismiss()
        }
        cameraDialog = TipCameraProgressDialog.Builder(this)
            .setCanceleable(false)
            .create()
        try {
            if (!this@BaseActivity.isFinishing && !this@BaseActivity.isDestroyed) {
                cameraDialog?.show()
            }
        } catch (e: Exception) {
            Log.e("临时处理方案", e.message.toString())
        }
    }

    fun dismissCameraLoading() {
        if (cameraDialog != null && cameraDialog!!.isShowing) {
            cameraDialog?.dismiss()
        }
    }

    fun showSuccessMsg(strRes: Int) {
        showSuccessMsg(getString(strRes))
    }

    fun showSuccessMsg(str: String) {
        // Launched on lifecycleScope using the Main dispatcher, so it can be called from any
        // thread. If the lifecycle is destroyed before the coroutine runs, it is cancelled and no
        // dialog appears.
        lifecycleScope.launch(Dispatchers.Main) {
            TipDialog.Builder(this@BaseActivity)
                .setMessage(str)
                .setPositiveListener(R.string.app_ok)
                .setCanceled(false)
                .create().show()
        }
    }

    fun showErrorMsg(strRes: Int) {
        showErrorMsg(getString(strRes))
    }

    fun showErrorMsg(str: String) {
        // Builds the same non-cancelable OK dialog as showSuccessMsg; only the message differs.
        lifecycleScope.launch(Dispatchers.Main) {
            TipDialog.Builder(this@BaseActivity)
                .setMessage(str)
                .setPositiveListener(R.string.app_ok)
                .setCanceled(false)
                .create().show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100 with result code 200 is handled. That pair assumes data is
        // non-null, and the language changes only when the select_lan extra is present.
        if (requestCode == 100 && resultCode == 200) {
            if (data!!.hasExtra("select_lan")) {
                selectLanguage(data.getIntExtra("select_lan", 0))
                ToastTools.showShort(R.string.tip_save_success)
            }
        }
    }

    /**
     * 按语言序号切换语言，未知序号跟随系统语言
     */
    fun selectLanguage(index: Int) {
        // Maps an index to a language tag. For example, 12 gives "zh_CN", while 14 or -1 falls to
        // else and follows the system language.
        when (index) {
            0 -> change("en")
            1 -> change("ru")
            2 -> change("ja")
            3 -> change("de")
            4 -> change("fr")
            5 -> change("pt")
            6 -> change("es")
            7 -> change("it")
            8 -> change("pl")
            9 -> change("cs")
            10 -> change("uk")
            11 -> change("nl")
            12 -> change("zh_CN")
            13 -> change("zh_TW")
            else -> {
                val autoSelect = AppLanguageUtils.getSystemLanguage()
                change(autoSelect)
            }
        }
    }

    /**
     * 保存并应用语言，稍后重建界面
     */
    private fun change(localeStr: String) {
        val localeByLanguage = AppLanguageUtils.getLocaleByLanguage(localeStr)
        // Saved before applying so that attachBaseContext reads the new language when recreate
        // rebuilds the activity.
        SharedManager.setLanguage(this, localeStr)
        LanguageUtils.applyLanguage(localeByLanguage)
        // recreate runs 100 ms later through mHandler. onDestroy removes that callback if the
        // activity ends first.
        mHandler.postDelayed({ recreate() }, 100)
    }

    protected fun synLogin() {
        // Only activities whose simple class name is MainActivity or SettingActivity ask the SDK
        // to sync user info.
        if (javaClass.simpleName == "MainActivity" || javaClass.simpleName == "SettingActivity") {
            LMS.getInstance().syncUserInfo()
        }
        if (LMS.getInstance().isLogin) {
            // The callback parses the returned JSON into ResponseUserInfo and stores the session
            // in UserInfoManager, taking the token, email and password from the SDK; a parse or
            // login error is only logged.
            LMS.getInstance().getUserInfo(ICommonCallback { userinfo ->
                try {
                    val info = Gson().fromJson(userinfo.data, ResponseUserInfo::class.java)
                    UserInfoManager.getInstance().login(
                        LMS.getInstance().token,
                        info.dorritroId,
                        LMS.getInstance().localUserInfo.email,
                        Encryption.decodeKey(LMS.getInstance().loginPass), // the SDK keeps it encoded
                        info.userName,
                        info.url
                    )
                } catch (e: Exception) {
                    XLog.e("login error:${e.message}")
                }
            })
        } else if (UserInfoManager.getInstance().isLogin()) {
            // If the SDK is not logged in but the local manager still is, this logs out locally so
            // the two stay in step.
            UserInfoManager.getInstance().logout()
        }
    }
}
