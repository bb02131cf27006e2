/*
 * Shows the photos of a gallery list one per page. The view model turns the passed list into the
 * bean that the pager reads. The scroll listener and showPosition keep bean.position in step with
 * the visible page and the title. Deleting removes the current entry from that same list before
 * the pager is refreshed.
 */
package com.dorritro.module.thermal.ir.activity

import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.dorritro.lib.core.bean.GalleryBean
import com.dorritro.lib.core.config.FileConfig
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.lib.core.widget.dialog.TipDialog
import com.dorritro.module.thermal.ir.R
import com.dorritro.module.thermal.ir.viewmodel.IRGalleryDetailViewModel
import java.io.File

/**
 * One gallery photo at a time, swiped through the photos of the list it was opened with
 * (extras position and list). Deleting a photo returns result 100 so the gallery reloads.
 */
@Route(path = "/ir/gallery/detail")
class IRGalleryDetailActivity : BaseActivity() {

    private val viewModel: IRGalleryDetailViewModel by viewModels()
    private var bean = GalleryBean()
    private val recycler by lazy { findViewById<RecyclerView>(R.id.ir_gallery_detail_recycler) }
    private val manager by lazy { LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) }

    override fun initContentView() = R.layout.activity_ir_gallery_detail

    override fun initView() {
        recycler.layoutManager = manager
        recycler.adapter = PhotoAdapter()
        PagerSnapHelper().attachToRecyclerView(recycler)
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // While a swipe is under way no item may be fully visible and the position is -1,
                // so the page is only taken once scrolling is idle and one item fills the view.
                val position = manager.findFirstCompletelyVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE && position >= 0) showPosition(position)
            }
        })
        setRightImg(R.drawable.ic_toolbar_delete_svg) { deletePhoto() }
        viewModel.resultLiveData.observe(this) {
            bean = it
            recycler.adapter?.notifyDataSetChanged()
            // The adapter reads bean.list directly, so it must be told the list changed; a
            // negative position from the view model is raised to 0.
            if (bean.list.isEmpty()) finish() else showPosition(bean.position.coerceAtLeast(0))
        }
    }

    override fun initData() {
        val gallery = GalleryBean()
        gallery.position = intent.getIntExtra("position", 0)
        // A copy: the view model drops the videos from it, and the caller's list stays whole.
        gallery.list = ArrayList(intent.getParcelableArrayListExtra<GalleryBean.Data>("list") ?: ArrayList())
        viewModel.galleryData(gallery)
    }

    private fun showPosition(position: Int) {
        bean.position = position
        // Scrolls only when that page is not already showing, so a page reached by swiping is not
        // scrolled to again. The title counts from 1, e.g. position 2 of 5 reads 3/5.
        if (manager.findFirstCompletelyVisibleItemPosition() != position) manager.scrollToPosition(position)
        setTitleText("${position + 1}/${bean.list.size}")
    }

    private fun deletePhoto() {
        if (bean.list.isEmpty()) return
        TipDialog.Builder(this)
            .setMessage(getString(R.string.tip_delete_chosen, 1))
            .setPositiveListener(R.string.app_confirm) {
                val photo = File(bean.list.removeAt(bean.position).path)
                photo.delete()
                // The photo's .ir file shares its base name and lives in the IR gallery folder, so
                // both are removed together.
                File(FileConfig.getIrGalleryDir(), photo.nameWithoutExtension + ".ir").delete()
                setResult(100)
                recycler.adapter?.notifyDataSetChanged()
                // After removing, the same index now holds the next photo. If the last one was
                // removed the index is clamped, e.g. deleting position 3 of 4 leaves 3 photos and
                // shows position 2.
                if (bean.list.isEmpty()) finish() else showPosition(bean.position.coerceAtMost(bean.list.size - 1))
            }
            .setCancelListener(R.string.app_cancel)
            .create().show()
    }

    private inner class PhotoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = bean.list.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context)
            image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            Glide.with(holder.itemView).load(bean.list[position].path).fitCenter().into(holder.itemView as ImageView)
        }
    }
}
