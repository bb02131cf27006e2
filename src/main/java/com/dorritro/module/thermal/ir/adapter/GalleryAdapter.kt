/*
 * Holds the gallery list in bean and the ticked indices in selectPosition, which the screen reads
 * through deleteBean. refreshBean and every change of isShow clear the ticks, since indices belong
 * to the list they were made in. In selection mode a tap goes to selectCallback with the current
 * ticks; otherwise it goes to itemCallback with the index and the whole bean.
 */
package com.dorritro.module.thermal.ir.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorritro.lib.core.bean.GalleryBean
import com.dorritro.lib.core.tools.GlideLoader
import com.dorritro.module.thermal.ir.R

/**
 * The gallery grid: one square cell per photo or video (videos show their length). In selection
 * mode (isShow) a tap ticks the cell instead of opening it.
 */
class GalleryAdapter(val context: Context) : RecyclerView.Adapter<GalleryAdapter.ItemView>() {

    var bean = GalleryBean()

    /** Positions in bean.list that are ticked, in the order they were ticked. */
    val selectPosition = ArrayList<Int>()

    /** Selection mode: 1 is passed to showCallback on entering it, 0 on leaving; leaving clears the ticks. */
    var isShow = false
        set(value) {
            field = value
            // The ticks are cleared on entering selection mode as well as on leaving it.
            selectPosition.clear()
            notifyDataSetChanged()
            showCallback?.invoke(if (value) 1 else 0)
        }

    var showCallback: ((Int) -> Unit)? = null
    var selectCallback: ((List<Int>) -> Unit)? = null
    var itemCallback: ((Int, GalleryBean) -> Unit)? = null

    fun refreshBean(bean: GalleryBean) {
        this.bean = bean
        selectPosition.clear()
        notifyDataSetChanged()
    }

    fun selectAll() {
        selectPosition.clear()
        // Ticks every index from 0 to size - 1, replacing any earlier ticks so none is listed
        // twice.
        selectPosition.addAll(bean.list.indices)
        notifyDataSetChanged()
        selectCallback?.invoke(selectPosition)
    }

    /** The ticked files, for deleting or sharing. */
    fun deleteBean(): List<GalleryBean.Data> = selectPosition.map { bean.list[it] }

    override fun getItemCount(): Int = bean.list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemView {
        val view = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false)
        // Cells are square: the height is the list's width over the grid's span count, e.g. 1080
        // px over 3 spans gives 360 px. A non-grid layout counts as one span.
        val spanCount = (parent as RecyclerView).layoutManager.let { if (it is GridLayoutManager) it.spanCount else 1 }
        view.layoutParams.height = parent.width / spanCount
        return ItemView(view)
    }

    override fun onBindViewHolder(holder: ItemView, position: Int) {
        val data = bean.list[position]
        GlideLoader.loadGallery(holder.img, data.path)
        // Uppercasing makes the check case-blind, so both .mp4 and .MP4 count as videos.
        val isVideo = data.path.uppercase().endsWith(".MP4")
        holder.time.visibility = if (isVideo) View.VISIBLE else View.GONE
        holder.time.text = data.time
        holder.check.visibility = if (isShow) View.VISIBLE else View.GONE
        holder.check.isSelected = selectPosition.contains(position)
        holder.itemView.setOnClickListener {
            val index = holder.bindingAdapterPosition
            // A holder whose item is being removed or not yet laid out has no position, and the
            // tap is ignored.
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            if (isShow) {
                // remove here takes the value, not an index. It returns false when the cell was
                // not ticked, and only then is the index added.
                if (!selectPosition.remove(index)) selectPosition.add(index)
                notifyItemChanged(index)
                selectCallback?.invoke(selectPosition)
            } else {
                itemCallback?.invoke(index, bean)
            }
        }
    }

    class ItemView(view: View) : RecyclerView.ViewHolder(view) {
        val img: ImageView = view.findViewById(R.id.item_gallery_img)
        val time: TextView = view.findViewById(R.id.item_gallery_time)
        val check: ImageView = view.findViewById(R.id.item_gallery_check)
    }
}
