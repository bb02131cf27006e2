package com.dorritro.module.thermal.ir.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.lib.core.tools.NumberTools
import com.dorritro.lib.core.tools.ToastTools
import com.dorritro.lib.core.tools.UnitTools
import com.dorritro.lib.core.widget.dialog.TipDialog
import com.dorritro.lib.core.widget.dialog.TipInputDialog
import com.dorritro.module.thermal.ir.R
import com.dorritro.module.thermal.ir.adapter.ConfigModelAdapter
import com.dorritro.module.thermal.ir.adapter.ConfigReferenceAdapter
import com.dorritro.module.thermal.ir.bean.DataBean
import com.dorritro.module.thermal.ir.bean.ModelBean
import com.dorritro.module.thermal.ir.viewmodel.IRConfigViewModel

@Route(path = "/ir/setting")
class IRConfigActivity : BaseActivity() {
    private val viewModel by viewModels<IRConfigViewModel>()

    private val adapter by lazy { ConfigReferenceAdapter(this) }
    /**
     * The adapter starts with an empty ModelBean until refreshBean supplies loaded data.
     */
    private val modelAdapter by lazy { ConfigModelAdapter(this, ModelBean()) }

    override fun initContentView(): Int = R.layout.activity_ir_config

    override fun initView() {
        setTitleText(R.string.setting_model)

        findViewById<RecyclerView>(R.id.ir_config_myself_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.ir_config_myself_recycler).adapter = modelAdapter
        findViewById<RecyclerView>(R.id.ir_config_info_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.ir_config_info_recycler).adapter = adapter

        // Keep these label ranges in step with the min and max of the matching input dialogs in
        // action().
        val range = UnitTools.showConfigC(-10, 55)
        findViewById<TextView>(R.id.ir_config_default_environment).text = getString(R.string.thermal_config_environment) + range
        findViewById<TextView>(R.id.ir_config_default_distance).text = getString(R.string.thermal_config_distance) + "(0.2~5m)"
        findViewById<TextView>(R.id.ir_config_default_radiation).text = getString(R.string.thermal_config_radiation) + "(0.01~1.00)"
        findViewById<TextView>(R.id.ir_config_default_environment_unit).text = UnitTools.showUnit()

        action()

        // -1: delete the custom mode after confirmation, 1: select it
        modelAdapter.checkItem { bean, id ->
            if (id == -1) {
                TipDialog.Builder(this)
                    .setMessage(getString(R.string.tip_config_delete, getString(R.string.thermal_custom_mode) + bean.name))
                    .setPositiveListener(R.string.app_confirm) {
                        viewModel.deleteConfig(bean.id)
                    }
                    .setCancelListener(R.string.app_cancel)
                    .create().show()
            } else if (id == 1) {
                viewModel.checkConfig(bean.id)
            }
        }

        modelAdapter.updateBean {
            viewModel.updateConfig(it)
        }

        // Every config change redraws both the default values and the custom list.
        viewModel.configLiveData.observe(this) { refreshUI(it) }
    }

    override fun initData() {
        viewModel.getConfig()
    }

    private fun refreshUI(bean: ModelBean) {
        val modelDefault: DataBean = bean.defaultModel
        findViewById<TextView>(R.id.ir_config_default_environment_value).text = NumberTools.to02(UnitTools.showUnitValue(modelDefault.environment))
        findViewById<TextView>(R.id.ir_config_default_distance_value).text = NumberTools.to02(modelDefault.distance)
        findViewById<TextView>(R.id.ir_config_default_radiation_value).text = NumberTools.to02(modelDefault.radiation)
        // The checked state always comes from the stored bean, so a click only shows once the
        // config update is observed.
        findViewById<CheckBox>(R.id.item_model_default_check).isChecked = modelDefault.use

        modelAdapter.refreshBean(bean)
    }

    private fun action() {
        findViewById<CheckBox>(R.id.item_model_default_check).setOnClickListener {
            // 0 is the id passed for the default model. The checkbox state is not trusted here;
            // refreshUI sets it from the data that comes back.
            viewModel.checkConfig(0)
        }
        findViewById<ImageView>(R.id.ir_config_myself_add).setOnClickListener {
            // Custom modes are capped: adding is offered only while the list holds fewer than 10
            // items; at 10 a toast is shown instead.
            if (modelAdapter.itemCount < 10) {
                TipDialog.Builder(this)
                    .setMessage(R.string.tip_myself_model)
                    .setPositiveListener(R.string.app_confirm) {
                        viewModel.addConfig()
                    }
                    .setCancelListener(R.string.app_cancel)
                    .create().show()
            } else {
                ToastTools.showShort(getString(R.string.config_add_tip))
            }
        }

        findViewById<TextView>(R.id.ir_config_default_environment_value).setOnClickListener {
            // The ViewModel's bean is changed in place and then passed to updateConfig. The screen
            // refreshes through configLiveData, not here.
            val bean = viewModel.modelBean
            TipInputDialog.Builder(this)
                .setMessage(R.string.thermal_config_environment)
                .setUnitStr(UnitTools.showUnit())
                .setNumber(UnitTools.showUnitValue(bean.defaultModel.environment))
                .setNumberMin(UnitTools.showUnitValue(-10f))
                .setNumberMax(UnitTools.showUnitValue(55f))
                .setPositiveListener(R.string.app_ok) {
                    // The dialog works in the display unit, so the value is converted back before
                    // storing; the stored environment value is in Celsius.
                    bean.defaultModel.environment = UnitTools.showToCValue(it)
                    viewModel.updateConfig(bean)
                }
                .setCancelListener(R.string.app_cancel)
                .create().show()
        }

        findViewById<TextView>(R.id.ir_config_default_distance_value).setOnClickListener {
            val bean = viewModel.modelBean
            TipInputDialog.Builder(this)
                .setMessage(R.string.thermal_config_distance)
                .setNumber(bean.defaultModel.distance)
                .setNumberMin(0.2f)
                .setNumberMax(5f)
                .setUnitStr("m")
                .setPositiveListener(R.string.app_ok) {
                    bean.defaultModel.distance = it
                    viewModel.updateConfig(bean)
                }
                .setCancelListener(R.string.app_cancel)
                .create().show()
        }

        findViewById<TextView>(R.id.ir_config_default_radiation_value).setOnClickListener {
            val bean = viewModel.modelBean
            TipInputDialog.Builder(this)
                .setMessage(R.string.thermal_config_radiation)
                .setUnitStr("")
                .setNumber(bean.defaultModel.radiation)
                .setNumberMin(0.01f)
                .setNumberMax(1f)
                .setPositiveListener(R.string.app_ok) {
                    bean.defaultModel.radiation = it
                    viewModel.updateConfig(bean)
                }
                .setCancelListener(R.string.app_cancel)
                .create().show()
        }
    }
}
