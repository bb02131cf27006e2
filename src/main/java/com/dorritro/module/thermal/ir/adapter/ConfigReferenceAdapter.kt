/*
 * Lists a fixed set of eight reference entries, each a localized name paired with a numeric text,
 * for read-only display in item_config_reference rows; there are no callbacks or update methods.
 */
package com.dorritro.module.thermal.ir.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorritro.module.thermal.ir.R

class ConfigReferenceAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A row type local to this adapter, separate from the bean package's DataBean used by
     * ConfigModelAdapter; info is kept as text and shown unchanged.
     */
    data class DataBean(val name: String, val info: String)

    private val datas = ArrayList<DataBean>()

    /**
     * Names are resolved from the given Context once, at construction, so only a new adapter picks
     * up a later locale change.
     */
    init {
        datas.add(DataBean(context.getString(R.string.reference_item1), "0.95"))
        datas.add(DataBean(context.getString(R.string.reference_item2), "0.94"))
        datas.add(DataBean(context.getString(R.string.reference_item3), "0.95"))
        datas.add(DataBean(context.getString(R.string.reference_item4), "0.98"))
        datas.add(DataBean(context.getString(R.string.reference_item5), "0.95"))
        datas.add(DataBean(context.getString(R.string.reference_item6), "0.93"))
        datas.add(DataBean(context.getString(R.string.reference_item7), "0.98"))
        datas.add(DataBean(context.getString(R.string.reference_item8), "0.87"))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_config_reference, parent, false)
        return ItemView(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemView) {
            val item = datas[position]
            holder.name.text = item.name
            holder.info.text = item.info
        }
    }

    /**
     * Always eight, since datas is filled only in init.
     */
    override fun getItemCount() = datas.size

    inner class ItemView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.item_config_reference_name)
        val info: TextView = itemView.findViewById(R.id.item_config_reference_info)
    }

}
