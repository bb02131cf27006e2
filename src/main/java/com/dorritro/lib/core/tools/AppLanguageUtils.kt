package com.dorritro.lib.core.tools

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

/**
 * The app's language: tags as saved by BaseActivity.selectLanguage ("en", "de", "zh_CN", "zh_TW"...).
 */
object AppLanguageUtils {

    private val supported = listOf("en", "ru", "ja", "de", "fr", "pt", "es", "it", "pl", "cs", "uk", "nl")

    /** The context with the saved language; an empty tag keeps the system's. */
    fun attachBaseContext(context: Context, language: String): Context {
        if (language.isEmpty()) return context
        val locale = getLocaleByLanguage(language)
        // Sets the JVM default too, so Locale.getDefault() readers such as LanguageTool follow the
        // app's language.
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }

    /**
     * Every tag except the two Chinese ones becomes a bare language, for example "de" →
     * Locale("de").
     */
    fun getLocaleByLanguage(language: String): Locale = when (language) {
        "zh_CN" -> Locale.SIMPLIFIED_CHINESE
        "zh_TW" -> Locale.TRADITIONAL_CHINESE
        else -> Locale(language)
    }

    /** The system's language as one of the app's tags, English when the app has not got it. */
    fun getSystemLanguage(): String {
        val locale = Resources.getSystem().configuration.locales[0]
        return when {
            // Chinese splits by region or script: CN or Hans gives "zh_CN", while TW, HK and any
            // other gives "zh_TW".
            locale.language == "zh" -> if (locale.country == "CN" || locale.script == "Hans") "zh_CN" else "zh_TW"
            locale.language in supported -> locale.language
            else -> "en"
        }
    }
}
