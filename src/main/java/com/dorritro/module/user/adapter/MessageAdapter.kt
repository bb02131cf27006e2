/*
 * Binds ResponseMessage items into item_message rows and hides the unread dot for messages whose
 * status is 1. Taps are reported through an optional ItemOnClickListener. refresh and add change
 * the list passed to the constructor in place.
 */
package com.dorritro.module.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorritro.lib.core.bean.response.ResponseMessage
import com.dorritro.module.user.R

/**
 * The message list: title, time, content and an unread dot per message.
 */
class MessageAdapter(private val context: Context, private val data: ArrayList<ResponseMessage>) :
    RecyclerView.Adapter<MessageAdapter.ViewHolder>() {

    interface ItemOnClickListener {
        /** states is the message's read status (1 read). */
        fun onClick(position: Int, data: ResponseMessage, states: Int)
    }

    private var listener: ItemOnClickListener? = null

    fun setListener(listener: ItemOnClickListener) {
        this.listener = listener
    }

    /** Replaces the list (first page). */
    fun refresh(list: ArrayList<ResponseMessage>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    /** Appends a further page. */
    fun add(list: ArrayList<ResponseMessage>) {
        // Captures the old size so only the appended range is announced; e.g. 20 existing plus 10
        // new notifies positions 20 to 29.
        val start = data.size
        data.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.title.text = item.title
        holder.time.text = item.createTime
        holder.content.text = item.content
        // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows line up alike.
        holder.dot.visibility = if (item.status == 1) View.INVISIBLE else View.VISIBLE
        holder.itemView.setOnClickListener {
            // The position is read at tap time, not bind time, so taps stay right after inserts;
            // NO_POSITION, for a row being removed, is ignored.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) listener?.onClick(index, data[index], data[index].status)
        }
    }

    override fun getItemCount(): Int = data.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.item_message_title)
        val time: TextView = view.findViewById(R.id.item_message_time)
        val content: TextView = view.findViewById(R.id.item_message_content)
        val dot: View = view.findViewById(R.id.item_message_dot)
    }
}
