/*
 * Shows each custom mode in a ModelBean as one editable row and reports edits back to the owner.
 * onBindViewHolder fills a row from bean.myselfModel[position] and wires click listeners that open
 * TipInputDialog for environment, distance and radiation. On confirm, the value is written into
 * the adapter's current bean, and the whole bean is passed to the updateBean callback. Check and
 * delete clicks only forward the row's DataBean to the checkItem callback, leaving selection and
 * removal to the caller.
 */
package com.dorritro.module.thermal.ir.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorritro.lib.core.tools.NumberTools
import com.dorritro.lib.core.tools.UnitTools
import com.dorritro.lib.core.widget.dialog.TipInputDialog
import com.dorritro.module.thermal.ir.R
import com.dorritro.module.thermal.ir.bean.DataBean
import com.dorritro.module.thermal.ir.bean.ModelBean

class ConfigModelAdapter(val context: Context, var bean: ModelBean = ModelBean()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** 选择删除回调，第一个参数是数据，第二个参数是操作类型：1选择，-1删除 */
    private var selectCallback: ((item: DataBean, operType:Int) -> Unit)? = null
    /**
     * Receives the whole ModelBean after any confirmed field edit; until updateBean sets it, edits
     * still change the bean but no one is told.
     */
    private var callback: ((bean: ModelBean) -> Unit)? = null

    fun checkItem(callback: (item: DataBean, operType:Int) -> Unit) {
        selectCallback = callback
    }

    fun updateBean(callback: (bean: ModelBean) -> Unit) {
        this.callback = callback
    }

    /**
     * Replaces the model and rebinds every row; the caller needs this after changing the list, for
     * example after handling a -1 delete report, because this adapter never removes rows itself.
     */
    fun refreshBean(bean: ModelBean) {
        this.bean = bean
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_config_model, parent, false)
        return ItemView(view)
    }

    /**
     * The local bean shadows the adapter field: it is this row's DataBean and supplies the initial
     * text and dialog start values, while confirmed edits go through
     * this.bean.myselfModel[position] so they land in the adapter's current model.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemView) {
            val range = UnitTools.showConfigC(-10, 55)  //最高环境为摄氏度55度
            val bean = bean.myselfModel[position]
            holder.name.text = context.getString(com.dorritro.module.thermal.ir.R.string.thermal_custom_mode) + bean.name
            // Environment is held in Celsius and converted to the display unit here; distance and
            // radiation are shown as stored.
            holder.environmentValue.text = NumberTools.to02(UnitTools.showUnitValue(bean.environment))
            holder.distanceValue.text = NumberTools.to02(bean.distance)
            holder.radiationValue.text = NumberTools.to02(bean.radiation)
            holder.environmentHead.text = context.getString(com.dorritro.module.thermal.ir.R.string.thermal_config_environment) + range
            holder.distanceHead.text = context.getString(com.dorritro.module.thermal.ir.R.string.thermal_config_distance) + "(0.2~5m)"
            holder.radiationHead.text = context.getString(com.dorritro.module.thermal.ir.R.string.thermal_config_radiation) + "(0.01~1.00)"
            holder.environmentUnit.text = UnitTools.showUnit()
            // Reflects use from the model; a click on the box only reports the item and does not
            // write use back.
            holder.check.isChecked = bean.use
            // The clamp limits -10..55 are Celsius and converted to the display unit, matching the
            // range shown in environmentHead. Changing one without the other makes the header disagree
            // with the dialog.
            holder.environmentValue.setOnClickListener {
                TipInputDialog.Builder(context)
                    .setMessage(com.dorritro.module.thermal.ir.R.string.thermal_config_environment)
                    .setUnitStr(UnitTools.showUnit())
                    .setNumber(UnitTools.showUnitValue(bean.environment))
                    .setNumberMin(UnitTools.showUnitValue(-10f))
                    .setNumberMax(UnitTools.showUnitValue(55f))
                    .setPositiveListener(com.dorritro.module.thermal.ir.R.string.app_ok) {
                        // Logs the raw input next to the Celsius value about to be stored, which
                        // shows the unit conversion in logcat.
                        Log.w("123", "input:$it, save value: ${UnitTools.showToCValue(it)}")
                        holder.environmentValue.text = NumberTools.to02(it) //按当前显示单位显示输入值
                        this.bean.myselfModel[position].environment = UnitTools.showToCValue(it) //储存摄氏度，输入值如果是摄氏度，则直接使用输入值
                        callback?.invoke(this.bean)
                    }
                    .setCancelListener(com.dorritro.module.thermal.ir.R.string.app_cancel)
                    .create().show()
            }
            // The dialog limits distance to 0.2..5 m, matching the range text in distanceHead; a
            // confirmed value is shown with toString until the next bind formats it through to02.
            holder.distanceValue.setOnClickListener {
                TipInputDialog.Builder(context)
                    .setMessage(com.dorritro.module.thermal.ir.R.string.thermal_config_distance)
                    .setNumber(bean.distance)
                    .setNumberMin(0.2f)
                    .setNumberMax(5f)
                    .setUnitStr("m")
                    .setPositiveListener(com.dorritro.module.thermal.ir.R.string.app_ok) {
                        holder.distanceValue.text = it.toString()
                        this.bean.myselfModel[position].distance = it
                        callback?.invoke(this.bean)
                    }
                    .setCancelListener(com.dorritro.module.thermal.ir.R.string.app_cancel)
                    .create().show()
            }
            // The dialog limits radiation to 0.01..1 with no unit, the range printed in
            // radiationHead; as with distance, the value goes into the model and the whole bean
            // goes to callback.
            holder.radiationValue.setOnClickListener {
                TipInputDialog.Builder(context)
                    .setMessage(com.dorritro.module.thermal.ir.R.string.thermal_config_radiation)
                    .setUnitStr("")
                    .setNumber(bean.radiation)
                    .setNumberMin(0.01f)
                    .setNumberMax(1f)
                    .setPositiveListener(com.dorritro.module.thermal.ir.R.string.app_ok) {
                        holder.radiationValue.text = it.toString()
                        this.bean.myselfModel[position].radiation = it
                        callback?.invoke(this.bean)
                    }
                    .setCancelListener(com.dorritro.module.thermal.ir.R.string.app_cancel)
                    .create().show()
            }
            // Reports the row's item with 1; the adapter changes nothing itself, so any selection
            // logic belongs to the checkItem callback.
            holder.check.setOnClickListener {
                selectCallback?.invoke(this.bean.myselfModel[position],1)
            }
            // Reports the row's item with -1; the row stays until the caller updates the model and
            // calls refreshBean.
            holder.delete.setOnClickListener {
                selectCallback?.invoke(this.bean.myselfModel[position],-1)
            }

        }
    }

    /**
     * Follows the current bean, so after refreshBean the row count matches the new myselfModel
     * list.
     */
    override fun getItemCount() = bean.myselfModel.size

    inner class ItemView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.item_model_myself_name)
        val check: CheckBox = itemView.findViewById(R.id.item_model_myself_check)
        val delete: ImageView = itemView.findViewById(R.id.item_model_myself_delete)
        val environmentValue: TextView = itemView.findViewById(R.id.item_model_myself_environment_value)
        val distanceValue: TextView = itemView.findViewById(R.id.item_model_myself_distance_value)
        val radiationValue: TextView = itemView.findViewById(R.id.item_model_myself_radiation_value)
        val environmentHead: TextView = itemView.findViewById(R.id.item_model_myself_environment)
        val distanceHead: TextView = itemView.findViewById(R.id.item_model_myself_distance)
        val radiationHead: TextView = itemView.findViewById(R.id.item_model_myself_radiation)
        val environmentUnit: TextView = itemView.findViewById(R.id.item_model_myself_environment_unit)
    }

}
