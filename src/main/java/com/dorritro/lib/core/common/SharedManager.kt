/*
 * Keeps the app's account profile, device details and assorted settings across restarts as pairs
 * of setters and getters on one singleton. Most pairs read or write a single key in the library's
 * default SPUtils store and return a fixed fallback when the key was never written. The language
 * pair uses the platform's default preference file for the given Context instead. The password
 * goes to an EncryptedSharedPreferences file, falling back to a field that lives only for the
 * process. The temperature alarm values, ringtone index and mark text are gated by isSaveSetting,
 * a flag read from a separate "sp_camera" store, so those getters report nothing saved while that
 * flag is off.
 */
package com.dorritro.lib.core.common

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager

import androidx.annotation.RequiresApi
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.blankj.utilcode.util.SPUtils
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.BaseApplication

import java.util.TimeZone

/**
 * Being a Kotlin object, it needs no construction, and callers reach every accessor as
 * SharedManager.name; memoryPassword is its only mutable in-memory state.
 */
object SharedManager {

    /**
     * These strings are the names actually stored on disk, so renaming one leaves data saved under
     * the old string unreachable, and the getter falls back to its default.
     */
    private const val TOKEN = "token"
    private const val VERSION = "version"
    private const val USER_ID = "user_id"
    private const val USERNAME = "username"
    private const val HAS_SHOW_CLAUSE = "hasShowClause"
    private const val PASSWORD = "password"
    private const val TEMPERATURE_UNIT = "temperature"
    private const val NICKNAME = "nickname"
    private const val PDT_TYPE_ID = "pdtTypeId"

    //头像路径
    private const val HEAD_ICON = "head_icon"
    //头像签名
    private const val HEAD_KEY = "head_signature"

    //用户性别
    private const val SEX = "sex"
    //年龄
    private const val AGE = "age"
    //生日
    private const val BIRTHDAY = "birthday"
    //电话号码
    private const val PHONE = "phone"
    //地址
    private const val ADDRESS = "address"

    private const val REMEMBER_PASSWORD = "remember_password"
    private const val SERIAL_NO = "serial_no"
    private const val LAT = "latitude"
    private const val LON = "longitude"
    private const val DEVICE_ADDRESS = "device_address"
    private const val DEVICE_NAME = "device_name"
    private const val AUTO_CONNECT = "auto_connect"
    private const val GUIDE_FIRST = "guide_first"
    private const val GUIDE_SECOND = "guide_second"
    private const val PUSH_TIME = "push_time"

    private const val HAS_CHECK_SERIAL = "has_check_serial"

    private const val LANGUAGE = "language"

    private const val BLUETOOTH_TYPE = "bluetooth_type"

    private const val HAS_BATTERY_REST = "has_battery_rest"
    private const val BATTERY_SELECT_1 = "battery_select1"
    private const val BATTERY_SELECT_2 = "battery_select2"
    private const val BATTERY_SELECT_3 = "battery_select3"
    private const val BATTERY_SELECT_VALUE3 = "battery_select_value3"
    //地区
    private const val IS_ZONE = "zone"
    /**
     * Existing data lives under the string "show_one", not under the constant's name, so that
     * string must stay as it is.
     */
    private const val SHOW_ZONE = "show_one"
    //日期格式
    private const val DATE_FORMAT = "date_format"
    //蓝牙升级
    private const val DOWNLOAD_APK = "download_apk"
    private const val DOWNLOAD_APK_ID = "download_apk_id"
    //链接的设备信息
    private const val DEVICE_SN = "deviceSn"
    private const val DEVICE_VERSION = "deviceVersion"
    //语言
    private const val IS_LANGUAGE_SUCCESS = "is_language_success"
    //登录类型
    private const val LOGIN_TYPE = "login_type"
    //抓拍音量间隔时间
    private const val VOL_INTERVAL_TIME = "vol_interval_time"
    //本地头像
    private const val LOCAL_HEAD_ICON_PATH = "local_head_icon_path"
    //2D围栏标识
    private const val SELECT_FENCE_TYPE = "select_fence_type"

    private const val IR_CONFIG = "ir_config"

    private const val TIP_OTG = "tip_otg"
    //版本检查
    private const val VERSION_CHECK_DATE = "version_check_date"
    //当前服务器地址
    private const val BASE_HOST = "base_host"

    //高低温报警开关(true - 开启，false - 关闭)
    private const val IS_TEMP_ALARM_HIGH_OPEN = "is_temp_alarm_high_open"
    private const val IS_TEMP_ALARM_LOW_OPEN = "is_temp_alarm_low_open"
    //高低温报警值
    private const val TEMP_ALARM_HIGH_VALUE = "temp_alarm_high_value"
    private const val TEMP_ALARM_LOW_VALUE = "temp_alarm_low_value"
    //高低温报警铃声(true - 开启，false - 关闭)
    private const val IS_TEMP_RINGTONE_OPEN = "is_temp_ringtone_open"
    //高低温报警铃声索引值
    private const val TEMP_ALARM_RINGTONE = "temp_alarm_ringtone"
    //高低温报警标记语
    private const val TEMP_ALARM_MARK_JSON = "temp_alarm_mark_type"

    /**存储加密数据的基础name*/
    private const val SECURITY_FILE_NAME = "security_shared"
    /**是否已创建了加密存储文件*/
    private const val HasSecure = "has_secure"
    private const val SP_CUSTOM_PSEUDO = "sp_custom_pseudo"

    //记录问卷小红点[true-显示小红点--false-不显示小红点]
    fun setShowQuestionnairePoint(visible:Boolean) {
        // Stored under a literal key rather than a constant; the getter below must spell it
        // identically or it will always read its default.
        SPUtils.getInstance().put("isShowQuestionnairePoint",visible)
    }

    fun isShowQuestionnairePoint(): Boolean {
        // Defaults to true, so the dot shows until false has been stored once.
        return SPUtils.getInstance().getBoolean("isShowQuestionnairePoint",true)
    }

    //记录不再推送问卷
    fun setNeverTipQuestionnaire(isNeverTipQuestionnaire:Boolean) {
        SPUtils.getInstance().put("isNeverTipQuestionnaire",isNeverTipQuestionnaire)
    }

    fun isNeverTipQuestionnaire(): Boolean {
        // With no explicit default, getBoolean yields false when the key is absent.
        return SPUtils.getInstance().getBoolean("isNeverTipQuestionnaire")
    }

    //总开关，不在提示君享
    fun setNeverTipUp(isNeverTipUp:Boolean) {
        SPUtils.getInstance().put("isNeverTipUp",isNeverTipUp)
    }

    fun isNeverTipUp(): Boolean {
        return SPUtils.getInstance().getBoolean("isNeverTipUp")
    }

    //上次提示君享的时间
    fun setLastUpTisMillis(lastUpTisMillis:Long) {
        SPUtils.getInstance().put("lastUpTisMillis", lastUpTisMillis)
    }

    fun getLastUpTisMillis(): Long {
        // No explicit fallback is given, so an unset value comes back as the library's own default
        // for getLong.
        return SPUtils.getInstance().getLong("lastUpTisMillis")
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun getEncryptedSharedPreferences(): SharedPreferences {
        // Builds a keystore-backed master key with the AES256_GCM scheme on every call; since no
        // alias is set, each call resolves to the same builder-default key, which keeps earlier
        // encrypted entries readable.
        val mainKey = MasterKey.Builder(BaseApplication.getInstance())
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        // Opens or creates the SECURITY_FILE_NAME file. Key names are encrypted deterministically
        // with AES256_SIV, so the same plain key always maps to the same stored entry and lookups
        // work; values use AES256_GCM. Failures surface as exceptions, which both password methods
        // catch.
        return EncryptedSharedPreferences.create(
            BaseApplication.getInstance(),
            SECURITY_FILE_NAME,
            mainKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    fun setPushTime(time: Long) {
        SPUtils.getInstance().put(PUSH_TIME, time)
    }

    fun getPushTime(): Long {
        // Falls back to the current time rather than 0, so if nothing was stored, "now minus push
        // time" comes out at about zero instead of the whole epoch span.
        return SPUtils.getInstance().getLong(PUSH_TIME, System.currentTimeMillis())
    }

    fun getVersion(): String {
        // Returns "" when the key is absent.
        return SPUtils.getInstance().getString(VERSION, "")
    }

    fun setToken(token: String) {
        SPUtils.getInstance().put(TOKEN, token)
    }

    fun getToken(): String {
        return SPUtils.getInstance().getString(TOKEN, "")
    }

    fun setUserId(userId: String) {
        SPUtils.getInstance().put(USER_ID, userId)
    }

    fun getUserId(): String {
        // Unlike the other account strings, this falls back to "0", not "".
        return SPUtils.getInstance().getString(USER_ID, "0")
    }

    fun setUsername(username: String) {
        SPUtils.getInstance().put(USERNAME, username)
    }

    fun getUsername(): String {
        return SPUtils.getInstance().getString(USERNAME, "")
    }

    /** The password where the encrypted store cannot be had: kept in memory only, never in clear text on disk. */
    private var memoryPassword = ""

    fun setPassword(password: String) {
        // API 21 is the floor required by getEncryptedSharedPreferences. On lower levels, or when
        // building the encrypted store throws, the password is kept in memoryPassword instead.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // The encrypted store is reopened on each call; any exception while opening or
                // editing it routes the password to memoryPassword instead.
                val mSharedPreferences = getEncryptedSharedPreferences()
                val editor = mSharedPreferences.edit()
                editor.putString(PASSWORD, password)
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so no success or failure is reported here.
                editor.apply()
            } catch (e: Exception) {
                XLog.e("getEncryptedSharedPreferences error: ${e.message}")
                // The encrypted file is not touched on this path, so it keeps whatever password it
                // held before the failure.
                memoryPassword = password
            }
        } else {
            memoryPassword = password
        }

    }

    fun getPassword(): String {
        return if (Build.VERSION.SDK_INT >= 21) {
            try {
                val mSharedPreferences = getEncryptedSharedPreferences()
                // getString returns a nullable String; toString gives the non-null String this
                // method promises, and the "" default covers a password that was never stored.
                mSharedPreferences.getString(PASSWORD, "").toString()
            } catch (e: Exception) {
                XLog.e("getEncryptedSharedPreferences error: ${e.message}")
                // memoryPassword holds a value only if a set in this same process fell back to it;
                // otherwise this is "", and a fallback password never survives a restart.
                memoryPassword
            }
        } else {
            memoryPassword
        }
    }

    fun setNickname(nickname: String) {
        SPUtils.getInstance().put(NICKNAME, nickname)
    }

    fun getNickname(): String {
        return SPUtils.getInstance().getString(NICKNAME, "")
    }

    fun setHeadIcon(headIcon: String) {
        SPUtils.getInstance().put(HEAD_ICON, headIcon)
    }

    fun getHeadIcon(): String {
        return SPUtils.getInstance().getString(HEAD_ICON, "")
    }

    fun setSex(sex: String) {
        SPUtils.getInstance().put(SEX, sex)
    }

    /**
     * Sex and age are kept as strings, and both fall back to "1".
     */
    fun getSex(): String {
        return SPUtils.getInstance().getString(SEX, "1")
    }

    fun setAge(age: String) {
        SPUtils.getInstance().put(AGE, age)
    }

    fun getAge(): String {
        return SPUtils.getInstance().getString(AGE, "1")
    }

    fun setBirthday(birthday: String) {
        SPUtils.getInstance().put(BIRTHDAY, birthday)
    }

    fun getBirthday(): String {
        // The fallback is the Unix epoch day in year-month-day order with dashes, not in the slash
        // pattern getDateFormat defaults to.
        return SPUtils.getInstance().getString(BIRTHDAY, "1970-01-01")
    }

    fun setAddress(address: String) {
        SPUtils.getInstance().put(ADDRESS, address)
    }

    fun getAddress(): String {
        return SPUtils.getInstance().getString(ADDRESS, "")
    }

    fun setPhone(phone: String) {
        SPUtils.getInstance().put(PHONE, phone)
    }

    fun getPhone(): String {
        return SPUtils.getInstance().getString(PHONE, "")
    }

    fun setRemember(remember: Boolean) {
        SPUtils.getInstance().put(REMEMBER_PASSWORD, remember)
    }

    fun getRemember(): Boolean {
        // False when never stored, so the remember option starts off.
        return SPUtils.getInstance().getBoolean(REMEMBER_PASSWORD, false)
    }

    fun setSerialNo(mNumber: String) {
        SPUtils.getInstance().put(SERIAL_NO, mNumber)
    }

    fun getSerialNo(): String {
        return SPUtils.getInstance().getString(SERIAL_NO, "")
    }

    fun setPdtTypeId(pdtTypeId: String) {
        SPUtils.getInstance().put(PDT_TYPE_ID, pdtTypeId)
    }

    fun getPdtTypeId(): String {
        return SPUtils.getInstance().getString(PDT_TYPE_ID,"1574")
    }

    fun setGudeiFirst(hasShow: Boolean) {
        SPUtils.getInstance().put(GUIDE_FIRST, hasShow)
    }

    fun getGudeiFirst(): Boolean {
        // The two guide flags have opposite defaults: the first reads true until stored, the
        // second reads false.
        return SPUtils.getInstance().getBoolean(GUIDE_FIRST, true)
    }

    fun setGudeiSecond(hasShow: Boolean) {
        SPUtils.getInstance().put(GUIDE_SECOND, hasShow)
    }

    fun getGudeiSecond(): Boolean {
        return SPUtils.getInstance().getBoolean(GUIDE_SECOND, false)
    }

    fun setHeadKey(value: Long) {
        SPUtils.getInstance().put(HEAD_KEY, value)
    }

    fun getHeadKey(): Long {
        // Stored as a Long and read back as 0L when absent.
        return SPUtils.getInstance().getLong(HEAD_KEY, 0L)
    }

    fun setHasCheckSerial(value: Boolean) {
        SPUtils.getInstance().put(HAS_CHECK_SERIAL, value)
    }

    fun getHasCheckSerial(): Boolean {
        // Defaults to true.
        return SPUtils.getInstance().getBoolean(HAS_CHECK_SERIAL, true)
    }

    fun setLat(value: String) {
        SPUtils.getInstance().put(LAT, value)
    }

    fun getLat(): String {
        // Coordinates are kept as strings; lat and lon both fall back to "0".
        return SPUtils.getInstance().getString(LAT, "0")
    }

    fun setLon(value: String) {
        SPUtils.getInstance().put(LON, value)
    }

    fun getLon(): String {
        return SPUtils.getInstance().getString(LON, "0")
    }

    fun setDeviceAddress(deviceAddress: String) {
        SPUtils.getInstance().put(DEVICE_ADDRESS, deviceAddress)
    }

    fun getDeviceAddress(): String {
        return SPUtils.getInstance().getString(DEVICE_ADDRESS, "")
    }

    fun setDeviceName(deviceName: String) {
        SPUtils.getInstance().put(DEVICE_NAME, deviceName)
    }

    fun getDeviceName(): String {
        return SPUtils.getInstance().getString(DEVICE_NAME, "")
    }

    fun setAutoConnect(value: Boolean) {
        SPUtils.getInstance().put(AUTO_CONNECT, value)
    }

    fun getAutoConnect(): Boolean {
        return SPUtils.getInstance().getBoolean(AUTO_CONNECT, false)
    }

    fun setLanguage(context: Context, language: String) {
        // Writes to the platform's default preference file for this Context rather than the
        // SPUtils store, so only getLanguage with a Context can read it back.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(LANGUAGE, language).apply()
    }

    fun getLanguage(context: Context): String {
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        // Because the default passed is non-null, getString gives "" for an absent key, and the
        // non-null assertion relies on that.
        return pref.getString(LANGUAGE, "")!!
    }

    fun setBluetoothType(type: Int) {
        SPUtils.getInstance().put(BLUETOOTH_TYPE, type)
    }

    fun getBluetoothType(): Int {
        // Falls back to 1.
        return SPUtils.getInstance().getInt(BLUETOOTH_TYPE, 1)
    }


    fun setHasBatteryRest(rest: Boolean) {
        SPUtils.getInstance().put(HAS_BATTERY_REST, rest)
    }

    fun setBatterySelect1(select: Int) {
        SPUtils.getInstance().put(BATTERY_SELECT_1, select)
    }

    fun getBatterySelect1(): Int {
        // The three selections fall back differently: selections 1 and 3 to -1, selection 2 to 0.
        return SPUtils.getInstance().getInt(BATTERY_SELECT_1, -1)
    }

    fun setBatterySelect2(select: Int) {
        SPUtils.getInstance().put(BATTERY_SELECT_2, select)
    }

    fun getBatterySelect2(): Int {
        return SPUtils.getInstance().getInt(BATTERY_SELECT_2, 0)
    }

    fun setBatterySelect3(select: Int) {
        SPUtils.getInstance().put(BATTERY_SELECT_3, select)
    }

    fun getBatterySelect3(): Int {
        return SPUtils.getInstance().getInt(BATTERY_SELECT_3, -1)
    }

    fun setBatterySelectValue3(select: Int) {
        SPUtils.getInstance().put(BATTERY_SELECT_VALUE3, select)
    }

    fun getBatterySelectValue3(): Int {
        // Falls back to 100.
        return SPUtils.getInstance().getInt(BATTERY_SELECT_VALUE3, 100)
    }

    fun getHasBatteryRest(context: Context): Boolean {
        // Reads the same SPUtils key that setHasBatteryRest writes; false when absent.
        return SPUtils.getInstance().getBoolean(HAS_BATTERY_REST, false)
    }

    fun setHasShowClause(hasShowClause: Boolean) {
        SPUtils.getInstance().put(HAS_SHOW_CLAUSE, hasShowClause)
    }

    fun getHasShowClause(): Boolean {
        return SPUtils.getInstance().getBoolean(HAS_SHOW_CLAUSE, false)
    }

    fun setIsZone(isZone: Boolean) {
        SPUtils.getInstance().put(IS_ZONE, isZone)
    }

    fun getIsZone(): Boolean {
        // Defaults to true.
        return SPUtils.getInstance().getBoolean(IS_ZONE, true)
    }

    fun setShowZone(showZone: String) {
        SPUtils.getInstance().put(SHOW_ZONE, showZone)
    }

    fun getShowZone(): String {
        // The fallback is computed on every call from the device's current time zone, so it
        // follows zone changes until a value is stored; with false as the first argument, it is
        // the short standard-time name even during daylight saving.
        return SPUtils.getInstance().getString(SHOW_ZONE, TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
    }

    fun setDateFormat(dateFormat: String) {
        SPUtils.getInstance().put(DATE_FORMAT, dateFormat)
    }

    fun getDateFormat(): String {
        // Default pattern: four-digit year, then two-digit month and day, separated by slashes.
        return SPUtils.getInstance().getString(DATE_FORMAT,"yyyy/MM/dd")
    }

    fun setDownloadApk(value: String) {
        SPUtils.getInstance().put(DOWNLOAD_APK, value)
    }

    fun getDownloadApk(): String {
        // Falls back to the file name "bt.apk".
        return SPUtils.getInstance().getString(DOWNLOAD_APK, "bt.apk")
    }

    fun setDownloadApkID(value: Long) {
        SPUtils.getInstance().put(DOWNLOAD_APK_ID, value)
    }

    fun getDownloadApkID(): Long {
        // Falls back to -1L.
        return SPUtils.getInstance().getLong(DOWNLOAD_APK_ID, -1L)
    }

    fun setIsLanguageSuccess(value: Boolean) {
        SPUtils.getInstance().put(IS_LANGUAGE_SUCCESS, value)
    }

    fun getIsLanguageSuccess(): Boolean {
        return SPUtils.getInstance().getBoolean(IS_LANGUAGE_SUCCESS, false)
    }

    fun setLoginType(value: String) {
        SPUtils.getInstance().put(LOGIN_TYPE, value)
    }

    fun getLoginType(): String {
        // Falls back to "user".
        return SPUtils.getInstance().getString(LOGIN_TYPE,"user")
    }

    fun setVolIntervalTime(value: Int) {
        SPUtils.getInstance().put(VOL_INTERVAL_TIME, value)
    }

    fun getVolIntervalTime(): Int {
        // Falls back to 1.
        return SPUtils.getInstance().getInt(VOL_INTERVAL_TIME, 1)
    }

    fun setLocalHeadIconPath(value: String) {
        SPUtils.getInstance().put(LOCAL_HEAD_ICON_PATH, value)
    }

    fun getLocalHeadIconPath(): String {
        return SPUtils.getInstance().getString(LOCAL_HEAD_ICON_PATH,"")
    }

    fun setSelectFenceType(value: Int) {
        SPUtils.getInstance().put(SELECT_FENCE_TYPE, value)
    }

    fun getSelectFenceType(): Int {
        // Falls back to 3.
        return SPUtils.getInstance().getInt(SELECT_FENCE_TYPE, 3)
    }

    fun setIRConfig(value: String) {
        SPUtils.getInstance().put(IR_CONFIG, value)
    }

    fun getIRConfig(): String {
        return SPUtils.getInstance().getString(IR_CONFIG, "")
    }

    fun setTemperature(value: Int) {
        SPUtils.getInstance().put(TEMPERATURE_UNIT, value)
    }
    fun getTemperature(): Int {
        // Falls back to 1.
        return SPUtils.getInstance().getInt(TEMPERATURE_UNIT, 1)
    }

    fun setHasTipOtg(value: Boolean) {
        SPUtils.getInstance().put(TIP_OTG, value)
    }

    fun getHasTipOtg(): Boolean {
        // Defaults to true.
        return SPUtils.getInstance().getBoolean(TIP_OTG,true)
    }

    fun setVersionCheckDate(value: Long) {
        SPUtils.getInstance().put(VERSION_CHECK_DATE, value)
    }
    fun getVersionCheckDate(): Long {
        // Returns 0 when no check time has been stored.
        return SPUtils.getInstance().getLong(VERSION_CHECK_DATE,0)
    }
    fun setBaseHost(value: String) {
        SPUtils.getInstance().put(BASE_HOST, value)
    }

    fun getBaseHost(): String {
        // Returns "" when no host has been stored.
        return SPUtils.getInstance().getString(BASE_HOST, "")
    }

    fun setDeviceSn(value: String) {
        SPUtils.getInstance().put(DEVICE_SN, value)
    }

    fun getDeviceSn(): String {
        return SPUtils.getInstance().getString(DEVICE_SN,"")
    }

    fun setDeviceVersion(value: String) {
        SPUtils.getInstance().put(DEVICE_VERSION, value)
    }

    fun getDeviceVersion(): String {
        return SPUtils.getInstance().getString(DEVICE_VERSION, "")
    }

    /**用户设置的高温报警开关*/
    fun setTempAlarmHighOpen(value: Boolean) {
        SPUtils.getInstance().put(IS_TEMP_ALARM_HIGH_OPEN, value)
    }

    fun isTempAlarmHighOpen(): Boolean {
        // Reads the switch directly, with false when absent; unlike the alarm values, it is not
        // gated by isSaveSetting.
        return SPUtils.getInstance().getBoolean(IS_TEMP_ALARM_HIGH_OPEN)
    }

    /**用户设置的低温报警开关*/
    fun setTempAlarmLowOpen(value: Boolean) {
        SPUtils.getInstance().put(IS_TEMP_ALARM_LOW_OPEN, value)
    }

    fun isTempAlarmLowOpen(): Boolean {
        return SPUtils.getInstance().getBoolean(IS_TEMP_ALARM_LOW_OPEN)
    }

    /**用户设置的高温报警值*/
    fun setTempAlarmHighValue(value: Float?) {
        // Passing null removes the key, so the getter's contains test fails and it returns null.
        // Any Float is stored as given.
        if (value == null) SPUtils.getInstance().remove(TEMP_ALARM_HIGH_VALUE)
        else SPUtils.getInstance().put(TEMP_ALARM_HIGH_VALUE, value)
    }

    fun getTempAlarmHighValue(): Float? {
        // Both conditions must hold. For example, with 40.0f stored but the save flag off, this
        // returns null. The contains test also keeps the library's default float from being
        // reported as a user value when nothing is stored.
        return if (isSaveSetting() && SPUtils.getInstance().contains(TEMP_ALARM_HIGH_VALUE))
            SPUtils.getInstance().getFloat(TEMP_ALARM_HIGH_VALUE) else null
    }

    /**用户设置的低温报警值*/
    fun setTempAlarmLowValue(value: Float?) {
        // Same removal rule as the high value: null deletes the key, so the getter returns null.
        if (value == null) SPUtils.getInstance().remove(TEMP_ALARM_LOW_VALUE)
        else SPUtils.getInstance().put(TEMP_ALARM_LOW_VALUE, value)
    }

    fun getTempAlarmLowValue(): Float? {
        // Same gating as the high value: the save flag must be on and the key present, or the
        // result is null.
        return if (isSaveSetting() && SPUtils.getInstance().contains(TEMP_ALARM_LOW_VALUE))
            SPUtils.getInstance().getFloat(TEMP_ALARM_LOW_VALUE) else null
    }

    fun setTempAlarmRingtoneOpen(value: Boolean) {
        SPUtils.getInstance().put(IS_TEMP_RINGTONE_OPEN, value)
    }

    /**用户设置的高低温报警铃声开关*/
    fun isTempAlarmRingtoneOpen(): Boolean {
        // false when never stored.
        return SPUtils.getInstance().getBoolean(IS_TEMP_RINGTONE_OPEN)
    }

    /**是否有打开高低温报警*/
    fun isOpenAlarm(): Boolean {
        // True when either switch is on; both are read directly from the store, with no
        // isSaveSetting check.
        return SPUtils.getInstance().getBoolean(IS_TEMP_ALARM_LOW_OPEN)
            || SPUtils.getInstance().getBoolean(IS_TEMP_ALARM_HIGH_OPEN)
    }

    /**用户设置的高低温报警铃声索引值(打开保存开关后才读取保存值)*/
    fun setTempAlarmRingtone(value: Int) {
        // Written whatever the save flag says, but the getter ignores the stored index while the
        // flag is off.
        SPUtils.getInstance().put(TEMP_ALARM_RINGTONE, value)
    }

    fun getTempAlarmRingtone(): Int? {
        return if (isSaveSetting() && SPUtils.getInstance().contains(TEMP_ALARM_RINGTONE))
            // Falls back to 0, not null, both when saving is off and when nothing is stored, so
            // those cases read the same as a stored 0.
            SPUtils.getInstance().getInt(TEMP_ALARM_RINGTONE) else 0
    }

    /**用户设置的高低温报警标记语(打开保存开关后才有保存值)*/
    fun getTempAlarmMarkJson(): String {
        // Reads the stored text without consulting isSaveSetting, so text written earlier stays
        // visible after saving is turned off.
        return SPUtils.getInstance().getString(TEMP_ALARM_MARK_JSON,"")
    }

    fun setTempAlarmMarkJson(json: String) {
        // While saving is off, the write is dropped and any earlier text is kept.
        if (!isSaveSetting()) return
        SPUtils.getInstance().put(TEMP_ALARM_MARK_JSON, json)
    }

    /**是否开启设置项（高低温报警、高低温铃声等）保存*/
    fun isSaveSetting(): Boolean = SPUtils.getInstance("sp_camera").getBoolean("sp_key_camera_save")

    //自定义信息
    fun saveCustomPseudo(json: String) {
        // The JSON text is stored as given; nothing here parses or checks it.
        SPUtils.getInstance().put(SP_CUSTOM_PSEUDO, json)
    }
    fun getCustomPseudo(): String {
        // Returns "" when nothing has been saved.
        return SPUtils.getInstance().getString(SP_CUSTOM_PSEUDO,"")
    }

}
