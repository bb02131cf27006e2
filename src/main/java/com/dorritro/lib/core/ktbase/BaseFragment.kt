/*
 * Abstract fragment base: it inflates the layout id from initContentView, and once the view exists
 * it registers with EventBus, creates RxPermissions, wires an optional toolbar from that view and
 * then calls initView. Toolbar choices (back icon, title, right image and its listener) are kept
 * in fields, so they can be set before or after the toolbar views are looked up; setToolBar
 * applies whatever is stored at that moment. Loading, camera-loading and message dialogs are built
 * on demand from the current context. Device connection events arrive on the main thread and are
 * passed on to changeConnectState, which subclasses may override.
 */
package com.dorritro.lib.core.ktbase

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorritro.lib.core.R
import com.dorritro.lib.core.bean.event.device.DeviceConnectEvent
import com.dorritro.lib.core.widget.dialog.MsgDialog
import com.dorritro.lib.core.widget.dialog.TipCameraProgressDialog
import com.dorritro.lib.core.widget.dialog.TipDialog
import com.dorritro.lib.core.widget.dialog.TipProgressDialog
import com.trello.rxlifecycle2.components.support.RxFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述　: Fragment基类
 */
abstract class BaseFragment : RxFragment() {
    val TAG = "BaseFragment"
    lateinit var rxPermissions: RxPermissions
    private var hud: TipProgressDialog? = null
    /**
     * Runs on the main looper; every pending callback is removed in onDestroyView so none runs
     * after the view is gone.
     */
    val handler = Handler(Looper.getMainLooper())
    private var cameraDialog: TipCameraProgressDialog? = null
    private var tipDialog: TipDialog? = null
    /**
     * Shown by setToolBar unless setTitleText replaced it first; an empty string hides the title
     * view instead.
     */
    private var titleStr: String = "title"
    /**
     * Read only by setToolBar during onViewCreated, before initView runs, so hideToolbarBackIcon
     * or hideToolbarTitle must be called earlier to take effect.
     */
    protected var showToolBack = true
    protected var showToolTitle: Boolean = true

    protected lateinit var mToolbarBackImg: ImageView
    protected lateinit var mToolbarBackText: TextView
    protected var mTitleText: TextView? = null
    protected lateinit var mTitleIcon: ImageView
    protected lateinit var mMenuLay: View
    protected lateinit var mToolbarMenuImg: ImageView
    protected var mToolBar: Toolbar? = null
    /**
     * Zero means no right-hand image: setToolBar then hides the menu image and clears its click
     * listener.
     */
    private var rightImg = 0
    private var rightListener: View.OnClickListener? = null
    private var toolbarListener: ToolbarListener? = null

    interface ToolbarListener {
        /** 设置返回按钮监听，为 null 时默认是本界面关闭  */
        fun backListener()
    }

    abstract fun initView()
    abstract fun initContentView(): Int
    abstract fun initData()

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(initContentView(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView; EventBus refuses to register the same
        // subscriber twice, so the two calls must stay balanced when the view is recreated.
        EventBus.getDefault().register(this)
        rxPermissions = RxPermissions(requireActivity())
        // Runs before initView so subclasses can use the toolbar fields inside initView.
        setToolBar()
        initView()
    }

    /**
     * The base class calls initData only here, when a hidden fragment becomes visible again; first
     * display does not trigger it.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            initData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)

    }

    protected fun hideToolbarBackIcon() {
        showToolBack = false
    }
    protected fun hideToolbarTitle() {
        showToolTitle = false
    }

    fun setTitleText(title: String) {
        titleStr = title
        mTitleText?.text = title
    }

    /**
     * Needs a toolbar to have been found: mTitleText is force-unwrapped and mTitleIcon is
     * lateinit.
     */
    protected fun setToolIcon(@DrawableRes resId: Int) {
        mTitleText!!.visibility = View.GONE
        mTitleIcon.visibility = View.VISIBLE
        mTitleIcon.setImageResource(resId)
    }

    /**
     * The id is stored even when the views are not yet bound, so setToolBar can apply it later;
     * resId 0 hides the image.
     */
    protected fun setRightImg(@DrawableRes resId: Int) {
        rightImg = resId
        if (!::mToolbarMenuImg.isInitialized) {
            return
        }
        if (resId == 0) {
            mToolbarMenuImg.visibility = View.GONE
        } else {
            mToolbarMenuImg.visibility = View.VISIBLE
            mToolbarMenuImg.setImageResource(resId)
        }
    }

    /**
     * The listener is stored before setRightImg, so both the immediate update and a later
     * setToolBar use it.
     */
    protected fun setRightImg(@DrawableRes resId: Int, listener: View.OnClickListener) {
        rightListener = listener
        if (::mToolbarMenuImg.isInitialized) {
            mToolbarMenuImg.setOnClickListener(rightListener)
        }
        setRightImg(resId)
    }

    protected fun setToolListener(listener: ToolbarListener) {
        toolbarListener = listener
    }

    /**
     * 设置标题栏
     */
    private fun setToolBar() {
        // A layout without toolbar_lay returns early and leaves every lateinit toolbar view unset.
        mToolBar = requireView().findViewById(R.id.toolbar_lay)
        if (mToolBar == null) return
        mToolbarBackImg =  mToolBar!!.findViewById(R.id.toolbar_back_img)
        mToolbarBackText =  mToolBar!!.findViewById(R.id.toolbar_menu_left)
        mTitleText =  mToolBar!!.findViewById(R.id.toolbar_title)
        mTitleIcon =  mToolBar!!.findViewById(R.id.toolbar_icon)
        mMenuLay =  mToolBar!!.findViewById<LinearLayout>(R.id.toolbar_menu_lay)
        mToolbarMenuImg =  mToolBar!!.findViewById(R.id.toolbar_menu_img)
        // Clears the Toolbar's own navigation icon, so only the custom back image is shown.
        mToolBar!!.navigationIcon = null
        if (showToolBack) {
            mToolbarBackImg.visibility = View.VISIBLE
            mToolbarBackImg.setOnClickListener {
                // With no ToolbarListener, back closes the whole host activity, not just this
                // fragment.
                if (toolbarListener == null) {
                    requireActivity().finish()
                } else {
                    toolbarListener!!.backListener()
                }
            }
        } else {
            mToolbarBackImg.visibility = View.GONE
        }
        if (showToolTitle) {
            mTitleText?.visibility = View.VISIBLE
            // A non-empty title is shown in the custom text view, while the Toolbar title and the
            // action bar title are cleared to avoid showing it twice.
            if (TextUtils.isEmpty(titleStr)) {
                mTitleText?.visibility = View.GONE
            } else {
                mTitleText?.text = titleStr
                mToolBar!!.title = ""
                (activity as AppCompatActivity?)!!.supportActionBar?.setDisplayShowTitleEnabled(false)
            }
        } else {
            mTitleText?.visibility = View.GONE
        }
        if (rightImg == 0) {
            mToolbarMenuImg.visibility = View.GONE
            mToolbarMenuImg.setOnClickListener(null)
        } else {
            mToolbarMenuImg.visibility = View.VISIBLE
            mToolbarMenuImg.setImageResource(rightImg)
            mToolbarMenuImg.setOnClickListener(rightListener)
        }
        mToolbarBackText.visibility = View.GONE
    }

    /**
     * 显示正在加载
     */
    fun showLoading(str: String = "") {
        // The old dialog is dismissed before it is replaced, so no dialog stays on screen with
        // nothing referencing it.
        if (hud?.isShowing == true) hud!!.dismiss()
        hud = if (str.isEmpty()) {
            TipProgressDialog.Builder(requireContext())
                    .setMessage(R.string.tip_loading)
                    .setCanceleable(false)
                    .create()
        } else {
            TipProgressDialog.Builder(requireContext())
                    .setMessage(str)
                    .setCanceleable(false)
                    .create()
        }
        // Showing a dialog over a finishing activity can fail, so it is only built and kept in
        // that case.
        if(!requireActivity().isFinishing) {
            hud!!.show()
        }
    }

    /**
     * 取消加载
     */
    fun dismissLoading() {
        if (hud?.isShowing == true) hud!!.dismiss()
    }

    /**
     * 显示相机加载
     */
    fun showCameraLoading() {
        if (cameraDialog?.isShowing == true) cameraDialog!!.dismiss()
        cameraDialog = TipCameraProgressDialog.Builder(requireContext())
                .setCanceleable(false)
                .create()
        if(!requireActivity().isFinishing) {
            cameraDialog!!.show()
        }
    }

    /**
     * 取消相机加载
     */
    fun dismissCameraLoading() {
        if (cameraDialog?.isShowing == true) cameraDialog!!.dismiss()
    }

    /**
     * 显示成功提示
     */
    fun showSuccessMsg(strRes: Int) {
        showSuccessMsg(getString(strRes))
    }

    fun showSuccessMsg(str: String) {
        MsgDialog.Builder(requireContext())
                .setMessage(str)
                .setImg(R.drawable.ic_tip_success_svg)
                .create()
                .show()
    }

    /**
     * 显示失败提示
     */
    fun showErrorMsg(strRes: Int) {
        showErrorMsg(getString(strRes))
    }

    fun showErrorMsg(str: String) {
        MsgDialog.Builder(requireContext())
                .setMessage(str)
                .setImg(R.drawable.ic_tip_error_svg)
                .create()
                .show()
    }

    fun getTipDialog(): TipDialog? {
        return tipDialog
    }

    fun setTipDialog(tipDialog: TipDialog?) {
        this.tipDialog = tipDialog
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so overrides of changeConnectState
     * may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getConnectState(event: DeviceConnectEvent) {
        changeConnectState(event)
    }

    open fun changeConnectState(event: DeviceConnectEvent) {

    }
}
