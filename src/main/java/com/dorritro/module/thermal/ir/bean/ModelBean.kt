package com.dorritro.module.thermal.ir.bean

/** The default model and the user's own models, as ConfigRepository keeps them. */
data class ModelBean(
    var defaultModel: DataBean = DataBean(use = true),
    var myselfModel: ArrayList<DataBean> = arrayListOf()
)
