package com.dorritro.lib.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorritro.lib.ui.R
import com.dorritro.lib.ui.bean.ColorBean

/**
 * The camera menu's edit list over ColorBeans: a selected bean shows res, an unselected one n_res.
 * A tap only reports the index and bean; the owner changes isSelect.
 */
class MenuPAdapter(val data: MutableList<ColorBean>) : RecyclerView.Adapter<MenuItemAdapter.Holder>() {

    private var listener: ((index: Int, bean: ColorBean) -> Unit)? = null

    fun setListener(listener: (index: Int, bean: ColorBean) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MenuItemAdapter.Holder(LayoutInflater.from(parent.context).inflate(R.layout.ui_item_menu, parent, false))

    override fun onBindViewHolder(holder: MenuItemAdapter.Holder, position: Int) {
        val bean = data[position]
        // The row background and the icon both follow isSelect.
        holder.itemView.isActivated = bean.isSelect
        holder.img.setImageResource(if (bean.isSelect) bean.res else bean.n_res)
        holder.text.text = bean.name
        holder.itemView.setOnClickListener {
            val index = holder.bindingAdapterPosition
            // data is read at tap time, so changes the owner has made are seen.
            if (index != RecyclerView.NO_POSITION) listener?.invoke(index, data[index])
        }
    }

    /**
     * data is the owner's list, and changes to it show only after a notify call.
     */
    override fun getItemCount(): Int = data.size
}
