package com.dorritro.tc001.viewmodel

import com.dorritro.lib.core.http.repository.LmsRepository
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.utils.SingleLiveEvent

class PolicyViewModel : BaseViewModel(){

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
            // Types 1, 2 and 3 map to groups 21, 22 and 23; any other type falls back to 21, like
            // type 1.
            val groupId : Int = when(type){
                (1)->{
                    21
                }
                (2)->{
                    22
                }
                (3)->{
                    23
                }
                else->{
                    21
                }
            }

            val statement = lmsRepository.getStatementUrl(groupId.toString())
            // Every path posts exactly once. A null htmlContent makes the let return null, so the
            // elvis branch posts the empty bean.
            statement?.let {
                it.htmlContent?.run {
                    if (this.isNotBlank()){
                        //有内容才返回
                        htmlViewData.postValue(HtmlBean(it.htmlContent,1))
                    }else{
                        // A blank body posts an empty HtmlBean with action 0, the same as a
                        // missing statement.
                        htmlViewData.postValue(HtmlBean())
                    }
                }
            } ?: run {
                htmlViewData.postValue(HtmlBean())
            }
        }
    }
}
