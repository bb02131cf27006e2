/*
 * Turns a requested statement type into a group id, fetches that statement through LmsRepository
 * inside launchUI, and posts the outcome to htmlViewData as an HtmlBean.
 */
package com.dorritro.tc001.viewmodel

import com.dorritro.lib.core.http.repository.LmsRepository
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.utils.SingleLiveEvent

class PolicyViewModel : BaseViewModel(){

    /**
     * action is 1 only when body holds non-blank HTML; every failure posts the defaults, null and
     * 0.
     */
    data class HtmlBean(
        val body: String? = null,
        val action: Int = 0
    )


    private val lmsRepository: LmsRepository by lazy {
        LmsRepository()
    }

    val htmlViewData = SingleLiveEvent<HtmlBean>()

    fun getUrl(type:Int) {
        launchUI {
            // Type 1 (privacy) maps to the account server's group 22, type 2 (service policy) to 21 and
            // type 3 (copyright) to 23; any other type falls back to 21.
            val groupId : Int = when(type){
                (1)->{
                    22
                }
                (2)->{
                    21
                }
                (3)->{
                    23
                }
                else->{
                    21
                }
            }

            val statement = lmsRepository.getStatementUrl(groupId.toString())
            // When htmlContent is null, the let block yields null, so the elvis branch also posts
            // an empty HtmlBean. A null statement and blank content end the same way.
            statement?.let {
                it.htmlContent?.run {
                    if (this.isNotBlank()){
                        //有内容才返回
                        htmlViewData.postValue(HtmlBean(it.htmlContent,1))
                    }else{
                        htmlViewData.postValue(HtmlBean())
                    }
                }
            } ?: run {
                htmlViewData.postValue(HtmlBean())
            }
        }
    }
}
