package com.dorritro.lib.core.bean

/**
 * 红外设置内容
 */
data class IRSettingBean(
    /**
     * 对比度
     */
    var contrastConfig: Int = 128,
    /**
     * 图像清晰度
     */
    var ddeConfig: Int = 2,
    /**
     * 透明度
     */
    var alpha: Int = 50,
    /**
     * 伪彩色
     */
    var pseudoColorMode: Int = 3,
    /**
     * 是否开启色带
     * true: 显示
     */
    var openColorBar: Boolean = true,
    /**
     * 温度模式
     */
    var temperature: Int = 1,
    /**
     * 修改最高温度 默认最大值
     */
    var editMaxValue: Float = Float.MAX_VALUE,
    /**
     * 修改最小温度
     */
    var editMinValue: Float = -Float.MAX_VALUE,
    /**
     * 是否打开可见相机预览
     */
    var openCameraPreview: Boolean = false,
    /**
     * 可见相机画面状态
     */
    var cameraState: Int = 0
)
