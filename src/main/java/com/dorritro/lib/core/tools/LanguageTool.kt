package com.dorritro.lib.core.tools

import java.util.Locale

/**
 * Locale.ROOT makes "it" become "IT" even under a Turkish default locale.
 */
object LanguageTool {

    /** The language statements are asked in: the app's current one, as "EN". */
    fun useStatementLanguage(): String = Locale.getDefault().language.uppercase(Locale.ROOT)
}
