/*
 * Holds one question and answer pair and its id; the defaults give placeholder text.
 */
package com.dorritro.module.user.model

data class QuestionData(
    val id:Int = 0,
    val question:String = "question",
    val answer:String = "answer")
