/*
 * Shows the thermal gallery as a grid in one of two modes set by an intent flag: browsing, which
 * loads galleryData, or picking an image for a report, which loads galleryImageData. Each result
 * from the view model's resultLiveData replaces the bean field and is handed to the adapter. The
 * grid's span lookup reads that same bean. Adapter callbacks switch the toolbar between normal and
 * selection mode, where the chosen items can be shared, all selected or deleted. Taps open a
 * video, detail or edit screen, and sticky events or a returning screen reload the data.
 */
package com.dorritro.module.thermal.ir.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.lib.core.bean.GalleryBean
import com.dorritro.lib.core.bean.event.ReportCreateEvent
import com.dorritro.lib.core.config.FileConfig
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.lib.core.tools.FileTools
import com.dorritro.lib.core.tools.ToastTools
import com.dorritro.lib.core.widget.dialog.TipDialog
import com.dorritro.module.thermal.ir.R
import com.dorritro.module.thermal.ir.adapter.GalleryAdapter
import com.dorritro.module.thermal.ir.fragment.event.GalleryUpdateEvent
import com.dorritro.module.thermal.ir.viewmodel.IRGalleryViewModel
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 相簿页面
 */
@Route(path = "/ir/gallery")
class IRGalleryActivity : BaseActivity() {
    companion object {
        private const val RESULT_RELOAD = 100
    }

    // Read from the intent on first use: sticky events reach this page on registration, before initView.
    private val isReportPick by lazy { intent.getBooleanExtra("IS_PICK_REPORT_IMG", false) }    //是否 是从报告模块 这边进来 选择照片的
    private val viewModel: IRGalleryViewModel by viewModels()
    private val adapter: GalleryAdapter by lazy { GalleryAdapter(this) }
    /**
     * Starts as an empty GalleryBean and is replaced on every resultLiveData emission. The span
     * lookup indexes bean.list by adapter position, so this field must hold the same data that
     * refreshBean gives the adapter.
     */
    private var bean = GalleryBean()

    override fun initContentView() = R.layout.activity_ir_gallery

    override fun initView() {
        setTitleText(getString(R.string.app_gallery))
        initRecycler()
        // The loading indicator is dismissed only inside the observer, so it stays visible until
        // the first result arrives.
        showLoading()
        if(isReportPick){ viewModel.galleryImageData() }
        else{ viewModel.galleryData() }
        // The observer follows this activity's lifecycle, and every emission, including those from
        // later reloads, updates both bean and the adapter.
        viewModel.resultLiveData.observe(this) {
            bean = it
            adapter.refreshBean(it)
            dismissLoading()
        }
    }

    override fun initData() {

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReportCreate(event: ReportCreateEvent) {
        if(isReportPick){
            finish()
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun updateGallery(event: GalleryUpdateEvent) {
        // Only action 1 reloads, using the same mode-specific call as initView; any other action
        // value does nothing.
        if (event.action == 1) {
            if (isReportPick) viewModel.galleryImageData() else viewModel.galleryData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refreshes only when the screen opened with request code 200 (video or detail) returns
        // result code RESULT_RELOAD (100); any other result leaves the list as is.
        if (requestCode == 200 && resultCode == RESULT_RELOAD) {
            if (isReportPick) viewModel.galleryImageData() else viewModel.galleryData()
        }
    }

    private fun initRecycler() {
        // Five columns in landscape and three in portrait. Each row is filled by the items' own
        // span values, so an item with span 3 in portrait takes a whole row.
        var spanCount = 5
        if (ScreenUtils.isPortrait()) {
            spanCount = 3
        }
        val manager = GridLayoutManager(this, spanCount)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return bean.list[position].span
            }
        }
        findViewById<RecyclerView>(R.id.ir_gallery_recycler).adapter = adapter
        findViewById<RecyclerView>(R.id.ir_gallery_recycler).layoutManager = manager
        // Only browse mode gets the button that enters selection mode.
        if(!isReportPick){
            setRightImg(R.drawable.ic_toolbar_check_svg) { adapter.isShow = true }
        }
        // A value of 1 enters selection mode: the title shows the chosen count and the toolbar
        // gets exit, share, select-all and delete actions. Any other value restores the back,
        // title and select buttons and hides the second and third toolbar images.
        adapter.showCallback = {
            if (it == 1) {
                setTitleText(
                    getString(
                        R.string.chosen_item,
                        adapter.selectPosition.size
                    )
                )
                setToolListener(R.drawable.ic_exit_svg) {
                    adapter.isShow = false
                }
                setRightSecondImg(R.drawable.ic_toolbar_share_svg) { shareImage() }
                setRightImg(R.drawable.ic_toolbar_list_svg) {
                    adapter.selectAll()
                }
                setRightThirdImg(R.drawable.ic_toolbar_delete_svg) { deleteImage() }
            } else {
                setTitleText(getString(R.string.app_gallery))
                setToolListener(R.drawable.ic_back_white_svg) {
                    finish()
                }
                setRightImg(R.drawable.ic_toolbar_check_svg) {
                    adapter.isShow = true
                }
                mToolbarMenuSecondImg?.visibility = View.GONE
                mToolbarMenuThirdImg?.visibility = View.GONE
            }
        }
        adapter.selectCallback = {
            setTitleText(getString(R.string.chosen_item, it.size))
        }

        // The lambda's bean parameter shadows the field. The path check ignores case, so ".mp4"
        // and ".MP4" both open the video player. Video and detail screens are opened with request
        // code 200, which onActivityResult checks.
        adapter.itemCallback = { position, bean ->
            bean.position = position
            if (bean.list[bean.position].path.uppercase().endsWith(".MP4")) {
                ARouter.getInstance().build("/ir/video/gsy")
                    .withInt("position", bean.position)
                    .withParcelableArrayList("list", bean.list)
                    .navigation(this, 200)
            } else {
                if(isReportPick){   //如果是 从报告编辑模块 那边过来 点击图片 则 直接进入二次编辑界面
                    val galleryInfo = bean.list[bean.position]
                    // For example, a gallery path ending in "/IMG_001.jpg" gives "IMG_001", so the
                    // edit screen receives the gallery directory plus "/IMG_001.ir".
                    val fileName = galleryInfo.path.substringAfterLast("/").substringBeforeLast(".")
                    val filePath = FileConfig.getIrGalleryDir() + "/" + fileName + ".ir"
                    val irFile = File(filePath)
                    if(irFile.exists()){  //对应的 ir 文件存在 才能进入二次编辑
                        ARouter.getInstance().build("/ir/gallery/edit")
                            .withBoolean("IS_PICK_REPORT_IMG", true) //告诉统一二次编辑界面 这是相册照片
                            .withBoolean("IS_REPORT_FIRST", false)   //是否是 从报告编辑的第一步过来的
                            .withString("FILE_ABSOLUTE_PATH", filePath)   //ir 文件路径
                            .withParcelable("REPORT_INFO", intent.getParcelableExtra("REPORT_INFO")) //传递 基本信息
                            .withParcelable("REPORT_CONDITION", intent.getParcelableExtra("REPORT_CONDITION")) //传递 报告详情
                            .withParcelableArrayList("REPORT_IR_LIST", intent.getParcelableArrayListExtra("REPORT_IR_LIST")) //传递 IR图列表
                            .navigation(this)
                    }
                    else{ //ir文件不存在 则 不可编辑
                        ToastTools.showShort(R.string.album_report_on_edit)
                    }
                }
                else{
                    ARouter.getInstance().build("/ir/gallery/detail")
                        .withInt("position", bean.position)
                        .withParcelableArrayList("list", bean.list)
                        .navigation(this, 200)
                }
            }
        }
    }

    private fun deleteImage() {
        // The list from deleteBean decides whether anything is chosen. With nothing chosen, a
        // toast is shown instead of the confirmation dialog.
        val list = adapter.deleteBean()
        if (list.size > 0) {
            TipDialog.Builder(this)
                .setMessage(getString(R.string.tip_delete_chosen, list.size))
                .setPositiveListener(R.string.app_confirm) {
                    // delete receives the adapter's bean and selectPosition while selection mode
                    // is still on. Selection mode ends only after that call returns and a further
                    // 300 ms pass. The coroutine is tied to lifecycleScope.
                    lifecycleScope.launch {
                        viewModel.delete(adapter.bean, adapter.selectPosition)
                        delay(300)
                        adapter.isShow = false
                    }
                }
                .setCancelListener(R.string.app_cancel)
                .create().show()
        } else {
            ToastTools.showShort(getString(R.string.tip_least_select))
        }
    }

    override fun onBackPressed() {
        // In selection mode, Back leaves selection instead of closing the page.
        if (adapter.isShow) {
            adapter.isShow = false
        } else {
            super.onBackPressed()
        }
    }

    private fun shareImage() {
        val list = adapter.deleteBean()
        if (list.size > 0) {
            // At most nine items can be shared at once; with ten chosen, only the toast is shown
            // and nothing is shared.
            if (list.size > 9) {
                ToastTools.showShort(getString(R.string.Limite_di_9carte))
            } else {
                actionShare()
            }
        } else {
            ToastTools.showShort(getString(R.string.tip_least_select))
        }
    }

    private fun actionShare() {
        val uris = ArrayList<Uri?>()
        val shareIntent = Intent()
        // The chosen list is read again here, so this method repeats the empty check on its own.
        val list = adapter.deleteBean()
        if (list.size > 0) {
            if (list.size == 1) {
                if (list[0].path.uppercase().endsWith(".MP4")) {
                    shareIntent.type = "video/*"
                } else {
                    shareIntent.type = "image/*"
                }
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    FileTools.getUri(File(list[0].path))
                )
            } else {
                shareIntent.type = "*/*"
                for (info in list) {
                    uris.add(FileTools.getUri(File(info.path)))
                }
                shareIntent.action = Intent.ACTION_SEND_MULTIPLE   //多个文件传递
                shareIntent.putExtra(Intent.EXTRA_STREAM, uris)
            }
            // The system chooser lets the user pick the target app, with the share string as its
            // title.
            startActivity(Intent.createChooser(shareIntent, getString(R.string.battery_share)))
        } else {
            ToastTools.showShort(getString(R.string.tip_least_select))
        }
    }
}
