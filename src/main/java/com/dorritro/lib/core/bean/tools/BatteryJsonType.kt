package com.dorritro.lib.core.bean.tools

import java.util.Locale

/**
 * The language the servers' package texts are asked in: the app's current language, as "en".
 */
object BatteryJsonType {
    /**
     * A getter, so each read follows the latest Locale.setDefault, such as the one
     * AppLanguageUtils makes.
     */
    val languageCode: String
        get() = Locale.getDefault().language
}
