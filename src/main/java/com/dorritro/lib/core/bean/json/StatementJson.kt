/*
 * Holder of statement HTML text, null unless a value is given.
 */
package com.dorritro.lib.core.bean.json

data class StatementJson(val htmlContent: String? = null)
