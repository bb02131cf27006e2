package com.dorritro.module.thermal.ir.repository

import com.blankj.utilcode.util.SPUtils
import com.dorritro.module.thermal.ir.bean.DataBean
import com.dorritro.module.thermal.ir.bean.ModelBean
import com.google.gson.Gson

/** The measurement models, kept as JSON in the app's preferences. */
class ConfigRepository {

    companion object {
        private const val SP_KEY_CONFIG = "sp_key_ir_config_model"
    }

    fun read(): ModelBean {
        val json = SPUtils.getInstance().getString(SP_KEY_CONFIG)
        // With nothing saved yet, the result is the default model in use and no custom models.
        return if (json.isNullOrEmpty()) ModelBean() else Gson().fromJson(json, ModelBean::class.java)
    }

    fun update(bean: ModelBean) {
        // true writes with commit, so the JSON is stored before update returns.
        SPUtils.getInstance().put(SP_KEY_CONFIG, Gson().toJson(bean), true)
    }

    /** A new custom model with the default values, not in use. */
    fun initMyselfConfig(): DataBean = DataBean()
}
