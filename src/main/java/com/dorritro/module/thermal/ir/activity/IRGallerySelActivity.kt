/*
 * Shows the thermal gallery as a grid and lets the user switch to a selection mode to share or
 * delete items. The view model loads the data into resultLiveData, and the observer stores it in
 * bean and passes it to GalleryAdapter. The grid's span lookup reads that same bean, so the field
 * and the adapter must hold the same list. The adapter's showCallback swaps the toolbar between
 * browse and selection modes, and selectCallback keeps the selected count in the title. The list
 * reloads on a GalleryUpdateEvent with action 1, or when a detail or video screen opened with
 * request 200 returns result 100.
 */
package com.dorritro.module.thermal.ir.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.lib.core.bean.GalleryBean
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.lib.core.tools.FileTools
import com.dorritro.lib.core.tools.ToastTools
import com.dorritro.lib.core.widget.dialog.TipDialog
import com.dorritro.module.thermal.ir.R
import com.dorritro.module.thermal.ir.adapter.GalleryAdapter
import com.dorritro.module.thermal.ir.fragment.event.GalleryUpdateEvent
import com.dorritro.module.thermal.ir.video.config.VideoConfig
import com.dorritro.module.thermal.ir.viewmodel.IRGalleryViewModel
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IRGallerySelActivity : BaseActivity() {

    private val viewModel: IRGalleryViewModel by viewModels()
    private val adapter: GalleryAdapter by lazy { GalleryAdapter(this) }
    /**
     * Starts empty; the span lookup indexes bean.list by adapter position, so it must be replaced
     * together with the adapter's data.
     */
    private var bean = GalleryBean()
    override fun initContentView() = R.layout.activity_ir_gallery

    override fun initView() {
        setTitleText(getString(R.string.app_gallery))
        initRecycler()
        viewModel.galleryData()
        // Assigning bean before refreshBean means span lookups made during the refresh already see
        // the new list.
        viewModel.resultLiveData.observe(this){
            bean = it
            adapter.refreshBean(it)
        }

    }

    override fun initData() {

    }

    /**
     * Because the subscription is sticky, an event posted before this subscriber registers is
     * still delivered; only action 1 triggers a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun updateGallery(event: GalleryUpdateEvent) {
        if (event.action == 1) {
            viewModel.galleryData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 200 is the request code that itemCallback passes to navigation; a result of 100 from
        // those screens triggers a reload.
        if (requestCode == 200 && resultCode == 100) {
            viewModel.galleryData()
        }
    }

    private fun initRecycler() {
        // Portrait grids use 3 columns and landscape grids use 5. Each item's own span decides its
        // width: an item with span 3 fills a portrait row, while span-1 items sit three to a row.
        val span = if (ScreenUtils.isPortrait()) 3 else 5
        val manager = GridLayoutManager(this, span)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return bean.list[position].span
            }
        }
        findViewById<RecyclerView>(R.id.ir_gallery_recycler).adapter = adapter
        findViewById<RecyclerView>(R.id.ir_gallery_recycler).layoutManager = manager
        setRightImg(R.drawable.ic_toolbar_check_svg) {
            adapter.isShow = true
        }
        // A value of 1 means selection mode: exit, share, select-all and delete icons appear. Any
        // other value restores the back and check icons and hides the second and third menu images
        // that selection mode set.
        adapter.showCallback = {
            if (it == 1) {
                setTitleText(getString(R.string.chosen_item, adapter.selectPosition.size))
                setToolListener(R.drawable.ic_exit_svg) {
                    adapter.isShow = false
                }
                setRightSecondImg(R.drawable.ic_toolbar_share_svg) {
                    shareImage()
                }
                setRightImg(R.drawable.ic_toolbar_list_svg) {
                    adapter.selectAll()
                }
                setRightThirdImg(R.drawable.ic_toolbar_delete_svg) {
                    deleteImage()
                }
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
        // The lambda's bean parameter shadows the field. Paths ending in .MP4 in any case, such as
        // clip.mp4, open a video route chosen by VideoConfig().isSpecial(); all other paths open
        // the detail route. Both routes receive the whole list and the tapped position.
        adapter.itemCallback = { position, bean ->
            bean.position = position
            if (bean.list[bean.position].path.uppercase().endsWith(".MP4")) {
                val path = if (VideoConfig().isSpecial()==1) "/ir/video" else "/ir/video/gsy"
                ARouter.getInstance().build(path)
                    .withInt("position", bean.position)
                    .withParcelableArrayList("list", bean.list)
                    .navigation(this, 200)
            } else {
                ARouter.getInstance().build("/ir/gallery/detail")
                    .withInt("position", bean.position)
                    .withParcelableArrayList("list", bean.list)
                    .navigation(this, 200)
            }
        }
    }

    private fun deleteImage() {
        // Here the result only gives the selected count; the delete itself is driven by
        // adapter.bean and adapter.selectPosition.
        val beans = adapter.deleteBean()
        if (beans.size > 0) {
            TipDialog.Builder(this)
                .setMessage(getString(R.string.tip_delete_chosen, beans.size))
                .setPositiveListener(R.string.app_confirm) {
                    lifecycleScope.launch {
                        viewModel.delete(adapter.bean, adapter.selectPosition)
                        // Selection mode is left only after delete returns and a further 300 ms
                        // wait.
                        delay(300)
                        adapter.isShow = false
                    }
                }
                .setCancelListener(R.string.app_cancel)
                .create().show()
        }else{
            ToastTools.showShort(getString(R.string.tip_least_select))
        }
    }

    override fun onBackPressed() {
        // Back first leaves selection mode; only a second press closes the screen.
        if (adapter.isShow) {
            adapter.isShow = false
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 分享图片
     */
    private fun shareImage() {
        val beans = adapter.deleteBean()
        if (beans.size > 0) {
            // At most 9 items can be shared. For example, 10 selected shows a toast and shares
            // nothing, while 9 goes on to actionShare.
            if (beans.size > 9) {
                ToastTools.showShort(getString(R.string.Limite_di_9carte))
            } else {
                actionShare()
            }
        } else {
            ToastTools.showShort(getString(R.string.tip_least_select))
        }
    }

    /**
     * Reads the selection again instead of taking it from shareImage, so the empty check is
     * repeated here.
     */
    private fun actionShare(){
        val pathList = ArrayList<Uri?>()
        val shareIntent = Intent()
        val beans = adapter.deleteBean()
        if (beans.size > 0) {
            if (beans.size == 1) {
                if (beans[0].path.uppercase().endsWith(".MP4")) {
                    shareIntent.setType("video/*")
                } else {
                    shareIntent.setType("image/*")
                }
                shareIntent.setAction(Intent.ACTION_SEND)
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileTools.getUri(File(beans[0].path)))
            } else {
                shareIntent.setType("*/*")
                beans.forEach {
                    pathList.add(FileTools.getUri(File(it.path)))
                }
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE)
                shareIntent.putExtra(Intent.EXTRA_STREAM, pathList)
            }
            startActivity(
                Intent.createChooser(
                    shareIntent,
                    getString(R.string.battery_share)
                )
            )
        } else {
            ToastTools.showShort(getString(R.string.tip_least_select))
        }
    }

}
