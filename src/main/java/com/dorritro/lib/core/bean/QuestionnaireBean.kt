/*
 * Data holder with a single picUrl string, empty by default.
 */
package com.dorritro.lib.core.bean

data class QuestionnaireBean(val picUrl: String = "")
