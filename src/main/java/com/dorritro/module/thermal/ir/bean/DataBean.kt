package com.dorritro.module.thermal.ir.bean

/**
 * One temperature-measurement model: environment temperature (°C), distance (m) and emissivity;
 * use marks the model in use. id 0 is the default model, custom models count from 1.
 */
data class DataBean(
    var id: Int = 0,
    var name: String = "",
    var environment: Float = 25f,
    var distance: Float = 0.25f,
    var radiation: Float = 0.95f,
    var use: Boolean = false
)
