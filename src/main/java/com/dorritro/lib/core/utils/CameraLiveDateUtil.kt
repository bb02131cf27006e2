/*
 * Holds one shared IR camera configuration in LiveData and stores it as Gson JSON under SPUtils'
 * "sp_camera" file. The stored copy is loaded only when the save flag is on; otherwise the config
 * starts as defaults. The save* methods change the shared _cameraSBean object and then call
 * saveAllConfig, which writes only while _isSaveConfig is true. Screen-cast settings, text colour
 * and tip flags are written to the store whatever the save flag says.
 */
package com.dorritro.lib.core.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import androidx.core.app.ActivityCompat
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.dorritro.lib.core.bean.CameraIRConfig
import com.dorritro.lib.core.bean.CameraSettingBean

/**
 * description 图片设置
 */
class CameraLiveDateUtil {

    companion object {

        private val LOG_TAG: String = CameraLiveDateUtil::class.java.name

        /**
         * The holder's INSTANCE is built on first access to SingleLiveDateUtilHolder, so every
         * caller gets the same object.
         */
        fun getInstance() = SingleLiveDateUtilHolder.INSTANCE

        /**
         * sp 缓存相机设置
         */
        const val SP_NAME_CAMERA = "sp_camera"
        /**
         * All keys below are read and written in the SP_NAME_CAMERA store.
         */
        const val SP_KEY_CAMERA_IR = "sp_camera_ir"
        const val SP_KEY_CAMERA_SETTING = "sp_key_camera_setting"
        const val SP_KEY_CAMERA_OPEN_SAVE = "sp_key_camera_save"
        /**
         * sp 字体颜色
         */
        const val SP_KEY_TEXT_COLOR = "sp_key_text_color"
        const val SP_KEY_SHUTTER_TIP = "sp_key_shutter_tip"
        const val SP_KEY_VIDEO_RECORD_TIP = "sp_key_video_record_tip"
        /**
         * sp 实时预览提示
         */
        const val SP_KEY_PREVIEW_TIP = "sp_key_preview_tip"
    }

    /**
     * This is parsed only once per process; a missing or empty string gives defaults. Turning
     * saving back on later reuses this same object, with any changes made to it, and does not
     * reread the store.
     */
    private val _localCameraConfig by lazy {
        val localConfig = SPUtils.getInstance(SP_NAME_CAMERA).getString(SP_KEY_CAMERA_IR)
        if (localConfig.isNullOrEmpty()) {
            CameraIRConfig()
        } else {
            Gson().fromJson(localConfig, CameraIRConfig::class.java)
        }
    }
    private val _defCameraConfig = CameraIRConfig()

    /**
     * This is read once at construction and is kept in step with the store only by the
     * saveConfigSate setter.
     */
    private var _isSaveConfig = SPUtils.getInstance(SP_NAME_CAMERA).getBoolean(SP_KEY_CAMERA_OPEN_SAVE)

    /**
     * Initialising _cameraSBean below forces this lazy value during construction, so the save flag
     * is read from the store here.
     */
    val cameraIRConfigLiveDate: MutableLiveData<CameraIRConfig> by lazy {
        //是否保存配置
        if (!SPUtils.getInstance(SP_NAME_CAMERA).getBoolean(SP_KEY_CAMERA_OPEN_SAVE)) {
            MutableLiveData(CameraIRConfig())
        } else {
            MutableLiveData(_localCameraConfig)
        }
    }
    /**
     * Captured once at construction and shares the LiveData's object, so the save* setters mutate
     * the observed value in place without notifying observers; setSaveConfigSate, setDefData,
     * saveCameraSBeanLiveDate and saveAllConfig(CameraIRConfig) must reassign it.
     */
    private var _cameraSBean = cameraIRConfigLiveDate.value


    //当前缩放倍数 默认 为 1
    var cameraZoom: Int = 1

    /**
     * 字体颜色
     */
    private var textColor: Int = -1

    /**
     * 投屏界面参数
     */
    private val cameraSettingLiveData: MutableLiveData<CameraSettingBean> by lazy {
        // With no stored JSON, the screen-cast screen starts from a default CameraSettingBean.
        val sp = SPUtils.getInstance(SP_NAME_CAMERA).getString(SP_KEY_CAMERA_SETTING)
        if (sp.isNullOrEmpty()) {
            MutableLiveData(CameraSettingBean())
        } else {
            MutableLiveData(Gson().fromJson(sp, CameraSettingBean::class.java))
        }
    }

    /**
     * The value is non-null from creation, so this throws only if null was set or posted later.
     */
    val cameraSBeanData get() = cameraIRConfigLiveDate.value!!

    fun getCameraSettingData() = cameraSettingLiveData.value!!

    /**************** 相机配置  */

    /**
     * 保存改变的值
     */
    fun saveCameraSBeanLiveDate(cameraIRConfig: CameraIRConfig) {
        _cameraSBean = cameraIRConfig
        cameraIRConfigLiveDate.postValue(cameraIRConfig)
        // Written where _localCameraConfig reads it back, and only while saving is on.
        saveAllConfig()
    }

    /**
     * 保存修改的色彩强度
     */
    fun saveIRContrastConfig(contrastConfig: Int) {
        // If _cameraSBean or its irSettingBean is null, nothing changes, but the current bean is
        // still written.
        _cameraSBean?.irSettingBean?.contrastConfig = contrastConfig
        saveAllConfig()
    }

    /**
     * 保存修改的DDE
     */
    fun saveDDEConfig(ddeConfig: Int) {
        _cameraSBean?.irSettingBean?.ddeConfig = ddeConfig
        saveAllConfig()
    }

    /**
     * 保存修改的伪彩色模式
     */
    fun savePseudoColorMode(pseudoColorMode: Int) {
        _cameraSBean?.irSettingBean?.pseudoColorMode = pseudoColorMode
        saveAllConfig()
    }

    /**
     * 保存修改的透明度
     */
    fun saveAlpha(alpha: Int) {
        // An unchanged alpha returns early and skips the store write.
        if (_cameraSBean?.irSettingBean?.alpha == alpha)
            return
        _cameraSBean?.irSettingBean?.alpha = alpha
        saveAllConfig()
    }

    /**
     * 保存修改的侧边控温条显示隐藏
     */
    fun saveColorBarStats(open: Boolean) {
        _cameraSBean?.irSettingBean?.openColorBar = open
        saveAllConfig()
    }

    /**
    * 保存修改的温度单位
    */
    fun saveTemperatureConfig(temperature: Int) {
        _cameraSBean?.irSettingBean?.temperature = temperature
        saveAllConfig()
    }
    /**
     * 保存编辑的最大最小值
     */
    fun saveEditMaxMinValue( max : Float, min : Float) {
        _cameraSBean?.irSettingBean?.editMaxValue = max
        _cameraSBean?.irSettingBean?.editMinValue = min
        saveAllConfig()
    }

    fun saveCameraPreview(open: Boolean) {
        _cameraSBean?.irSettingBean?.openCameraPreview = open
        saveAllConfig()
    }

    fun saveCameraState(cameraState: Int) {
        _cameraSBean?.irSettingBean?.cameraState = cameraState
        saveAllConfig()
    }

    /**
     * The colour is stored even when saving is off, but getTextColor ignores the stored value in
     * that case.
     */
    fun saveTextColor(color: Int) {
        textColor = color
        SPUtils.getInstance(SP_NAME_CAMERA).put(SP_KEY_TEXT_COLOR, color)
    }

    /**
     * -1 means not yet loaded. For example, after setDefData with saving off, the next call caches
     * and returns opaque white.
     */
    fun getTextColor(): Int {
        if (textColor == -1) {
            textColor = if (_isSaveConfig) {
                SPUtils.getInstance(SP_NAME_CAMERA).getInt(SP_KEY_TEXT_COLOR,Color.parseColor("#FFFFFFFF"))
            } else {
                Color.parseColor("#FFFFFFFF")
            }
        }
        return textColor
    }

    /**
     * This throws if _cameraSBean is null.
     */
    val autoShutter get() = _cameraSBean!!.auto_shutter

    /**
     * Unlike the other IR setters, this one posts the bean so that observers are notified later on
     * the main thread.
     */
    fun saveAutoShutter(autoShutter: Boolean) {
        if (_cameraSBean != null)
            _cameraSBean!!.auto_shutter = autoShutter
        cameraIRConfigLiveDate.postValue(_cameraSBean)
        saveAllConfig()
    }

    fun saveAudioRecordState(open: Boolean) {
        if (_cameraSBean != null)
            _cameraSBean!!.openAudioRecord = open
        cameraIRConfigLiveDate.postValue(_cameraSBean)
        saveAllConfig()
    }

    /**
     * 配置是否保存
     */
    var saveConfigSate: Boolean
        get() = SPUtils.getInstance(SP_NAME_CAMERA).getBoolean(SP_KEY_CAMERA_OPEN_SAVE)
        set(isSave) {
        // setValue must be called on the main thread. _cameraSBean is reassigned afterwards so
        // that later save* calls change the object that is now observed.
        if (isSave)
            cameraIRConfigLiveDate.value = _localCameraConfig
        else
            cameraIRConfigLiveDate.value = CameraIRConfig()
        this._isSaveConfig = isSave
        _cameraSBean = cameraIRConfigLiveDate.value
        SPUtils.getInstance(SP_NAME_CAMERA).put(SP_KEY_CAMERA_OPEN_SAVE, isSave)
    }

    /**************** 投屏界面设置  */

    /**
     * 保存最新的配置
     */
    fun saveSettingConfig(settingBean: CameraSettingBean) {
        // This is stored whatever the IR save flag is.
        cameraSettingLiveData.postValue(settingBean)
        SPUtils.getInstance(SP_NAME_CAMERA).put(SP_KEY_CAMERA_SETTING, Gson().toJson(settingBean))
    }

    /**
     * 保存最新的配置
     */
    fun saveAllConfig() {
        // With saving off, changes stay only in memory and are lost when the process ends.
        if (!_isSaveConfig) return
        SPUtils.getInstance(SP_NAME_CAMERA).put(SP_KEY_CAMERA_IR, Gson().toJson(_cameraSBean))
    }

    /**
     * The passed config replaces the observed object, so later save* calls change this new
     * instance.
     */
    fun saveAllConfig(cameraIRConfig: CameraIRConfig) {
        this._cameraSBean = cameraIRConfig
        cameraIRConfigLiveDate.postValue(_cameraSBean)
        saveAllConfig()
    }

    /**************** 快门按钮提示  */

    fun needShowShutterTip() = !SPUtils.getInstance(SP_NAME_CAMERA).getBoolean(SP_KEY_SHUTTER_TIP)
    /**
     * A stored true means the tip was closed. The default is false, so needShowShutterTip is true
     * until then.
     */
    fun setShowShutterTip(close:Boolean) = SPUtils.getInstance(SP_NAME_CAMERA).put(SP_KEY_SHUTTER_TIP, close)

    /**************** 录制按钮提示  */

    fun needShowVideoRecordTip() = !SPUtils.getInstance(SP_NAME_CAMERA).getBoolean(SP_KEY_VIDEO_RECORD_TIP)
    fun setShowVideoRecordTip(close:Boolean) = SPUtils.getInstance(SP_NAME_CAMERA).put(SP_KEY_VIDEO_RECORD_TIP, close)

    /**************** 是否打开相机预览状态  */

    fun isOpenCameraPreviewState(context: Context) = (cameraIRConfigLiveDate.value?.irSettingBean?.openCameraPreview?: false)
            && ActivityCompat.checkSelfPermission(context,
        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /**************** 实时预览提示  */

    fun needShowPreviewTip() = !SPUtils.getInstance(SP_NAME_CAMERA).getBoolean(SP_KEY_PREVIEW_TIP)
    /**
     * The getter returns the raw "closed" flag, which is the inverse of needShowPreviewTip.
     */
    var showPreviewTip: Boolean
        get() = SPUtils.getInstance(SP_NAME_CAMERA).getBoolean(SP_KEY_PREVIEW_TIP)
        set(close) = SPUtils.getInstance(SP_NAME_CAMERA).put(SP_KEY_PREVIEW_TIP, close)

    /**
     * Zoom and the cached text colour are always reset. The IR config is replaced with defaults
     * only when saving is off; a saved config is kept.
     */
    fun setDefData() {
        cameraZoom = 1
        textColor = -1
        if (!_isSaveConfig) {
            val config = CameraIRConfig()
            cameraIRConfigLiveDate.value = config
            _cameraSBean = config
        }
    }

    /**
     * The singleton is exposed through getInstance.
     */
    object SingleLiveDateUtilHolder {
        val INSTANCE = CameraLiveDateUtil()
    }

}
