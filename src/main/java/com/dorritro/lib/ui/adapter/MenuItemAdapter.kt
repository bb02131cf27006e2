package com.dorritro.lib.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorritro.lib.ui.R

/**
 * A fixed list of camera-menu items (name, code, icon): a tap selects the item and reports its
 * position and code. Shared by the fence, pseudo-colour, setting and temperature lists.
 */
abstract class MenuItemAdapter(private val items: List<Item>) : RecyclerView.Adapter<MenuItemAdapter.Holder>() {

    /** icon is shown while the item is not on, iconOn otherwise. */
    class Item(val name: Int, val code: Int, val icon: Int = R.drawable.ui_menu_item_icon, val iconOn: Int = icon)

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.item_menu_img)
        val text: TextView = itemView.findViewById(R.id.item_menu_text)
    }

    /** The code of the selected item; a code no item has (such as -1) selects none. */
    protected var selectedCode = Int.MIN_VALUE
    /**
     * Set by subclasses. Called after the tapped item has been selected.
     */
    protected var onItemClick: ((position: Int, code: Int) -> Unit)? = null

    /** The selected item is on; a list with its own on-state (a setting switched on) says so here. */
    protected open fun isOn(code: Int) = code == selectedCode

    /**
     * Rebinds every row, since both the old and the new selected row change.
     */
    protected fun select(code: Int) {
        selectedCode = code
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.ui_item_menu, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // The selection drives the row background, and being on drives the icon.
        val selected = item.code == selectedCode
        val on = isOn(item.code)
        holder.itemView.isActivated = selected
        holder.img.setImageResource(if (on) item.iconOn else item.icon)
        holder.img.isActivated = on
        holder.text.setText(item.name)
        holder.itemView.setOnClickListener {
            // The position is read at tap time, since the bound position may be stale. NO_POSITION
            // while a row is removed is ignored.
            val index = holder.bindingAdapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            // The item is selected before reporting, so a listener already sees the new selection.
            select(items[index].code)
            onItemClick?.invoke(index, items[index].code)
        }
    }

    override fun getItemCount(): Int = items.size
}
