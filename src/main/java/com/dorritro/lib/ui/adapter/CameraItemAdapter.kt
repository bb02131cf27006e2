/*
 * Binds each mode name into a text row and always resets the row to the dim colour. An item is
 * highlighted only when a caller invokes showText on its ViewHolder; the adapter itself never
 * does.
 */
package com.dorritro.lib.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorritro.lib.ui.R

/**
 * The camera menu's mode names (photo, video) for the HorizontalItemView: the centred one is
 * highlighted with showText, the others stay dim.
 */
class CameraItemAdapter(private val list: MutableList<String>) : RecyclerView.Adapter<CameraItemAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ui_item_camera_type, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = list[position]
        // Holders are recycled and may come from a highlighted row, so each bind resets the
        // colour. Rebinding the centred row also drops its highlight until showText is called
        // again.
        holder.hideText()
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.item_camera_type_text)

        fun showText() {
            text.setTextColor(ContextCompat.getColor(itemView.context, R.color.seekbar_theme))
        }

        fun hideText() {
            text.setTextColor(ContextCompat.getColor(itemView.context, R.color.font_third_color))
        }
    }
}
