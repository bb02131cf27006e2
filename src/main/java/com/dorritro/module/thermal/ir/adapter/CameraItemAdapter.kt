package com.dorritro.module.thermal.ir.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorritro.lib.core.bean.CameraItemBean
import com.dorritro.module.thermal.ir.R

/**
 * The camera screen's toolbar items (delay, auto shutter, shutter, sound, settings): a selected
 * item is highlighted, the delay item shows its time; a tap reports (position, item) to listener.
 */
class CameraItemAdapter(val data: List<CameraItemBean>) : RecyclerView.Adapter<CameraItemAdapter.ViewHolder>() {

    var listener: ((Int, CameraItemBean) -> Unit)? = null

    class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_camera_setting, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        /**
         * Type 0 is the delay item. It shows its time only when set, for example "Delay 3s"; at 0
         * only the name shows.
         */
        holder.name.text = if (item.type == 0 && item.time > 0) "${item.name} ${item.time}s" else item.name
        holder.name.isSelected = item.isSel
        /**
         * The position is read at tap time, not bind time, so it matches the list after changes.
         */
        holder.name.setOnClickListener { listener?.invoke(holder.bindingAdapterPosition, data[holder.bindingAdapterPosition]) }
    }

    override fun getItemCount() = data.size
}
