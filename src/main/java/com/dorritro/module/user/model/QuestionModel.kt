/*
 * Supplies a fixed set of eight question and answer pairs, taking the text from string resources
 * through the application context. getById rebuilds that list and scans it for the id, so both
 * methods always see the same eight entries.
 */
package com.dorritro.module.user.model

import com.blankj.utilcode.util.Utils
import com.dorritro.module.user.R
import java.util.ArrayList

class QuestionModel {

    /**
     * Each call builds a new list and reads the strings again from the app's current resources,
     * with ids 1 to 8 in order.
     */
    fun getQuestionList(): ArrayList<QuestionData> {
        val mList: ArrayList<QuestionData> = arrayListOf()
        mList.add(
            QuestionData(1, Utils.getApp().getString(R.string.question1),
                Utils.getApp().getString(R.string.answer1)))
        mList.add(
            QuestionData(2, Utils.getApp().getString(R.string.question2),
                Utils.getApp().getString(R.string.answer2)))
        mList.add(
            QuestionData(3, Utils.getApp().getString(R.string.question3),
                Utils.getApp().getString(R.string.answer3)))
        mList.add(
            QuestionData(4, Utils.getApp().getString(R.string.question4),
                Utils.getApp().getString(R.string.answer4)))
        mList.add(
            QuestionData(5, Utils.getApp().getString(R.string.question5),
                Utils.getApp().getString(R.string.answer5)))
        mList.add(
            QuestionData(6, Utils.getApp().getString(R.string.question6),
                Utils.getApp().getString(R.string.answer6)))
        mList.add(
            QuestionData(7, Utils.getApp().getString(R.string.question7),
                Utils.getApp().getString(R.string.answer7)))
        mList.add(
            QuestionData(8, Utils.getApp().getString(R.string.question8),
                Utils.getApp().getString(R.string.answer8)))
        return mList
    }

    /**
     * Returns the first entry whose id matches. For an id outside 1..8, such as 0 or 9, it returns
     * the default QuestionData with id 0 and placeholder text.
     */
    fun getById(id: Int): QuestionData {
        // This default stays as the result when the loop finds no match.
        var bean: QuestionData = QuestionData()
        for (item in getQuestionList()) {
            if (id == item.id) {
                bean = item
                break
            }
        }
        return bean
    }
}
