/*
 * Holds the thermal IR configuration as a ModelBean loaded from ConfigRepository, and applies add,
 * select and delete edits to it inside coroutines on the IO dispatcher. Each edit changes
 * modelBean in place, then calls updateConfig, which persists the bean, stores it and posts it to
 * configLiveData for observers. getConfig rereads the repository and posts the result.
 */
package com.dorritro.module.thermal.ir.viewmodel

import androidx.lifecycle.viewModelScope
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.utils.SingleLiveEvent
import com.dorritro.module.thermal.ir.bean.DataBean
import com.dorritro.module.thermal.ir.bean.ModelBean
import com.dorritro.module.thermal.ir.repository.ConfigRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IRConfigViewModel : BaseViewModel() {

    private val repository by lazy { ConfigRepository() }

    val configLiveData = SingleLiveEvent<ModelBean>()

    var modelBean = ModelBean()

    init {
        // This first read runs on the thread that constructs the view model, not on the IO
        // dispatcher.
        modelBean = repository.read()
    }

    fun getConfig() {
        viewModelScope.launch(Dispatchers.IO) {
            modelBean = repository.read()
            configLiveData.postValue(modelBean)
        }
    }

    fun updateConfig(bean: ModelBean) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.update(bean)
            modelBean = bean
            configLiveData.postValue(modelBean)
        }
    }

    fun addConfig() {
        viewModelScope.launch(Dispatchers.IO) {
            val newBean = repository.initMyselfConfig()
            var max = 0
            // The new id is the largest custom id plus one; for example, ids 1 and 3 give 4, and
            // an empty list gives 1.
            modelBean.myselfModel.forEach { max = if (it.id > max) it.id else max }
            newBean.id = max + 1
            newBean.name = "${max + 1}"
            modelBean.myselfModel.add(newBean)
            // updateConfig launches its own coroutine, so saving continues after this one ends.
            updateConfig(modelBean)
        }
    }

    fun checkConfig(id: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // Id 0 selects the default model; any other id marks only the matching custom entry as
            // in use, so an unknown id leaves nothing in use.
            if (id == 0) {
                modelBean.defaultModel.use = true
                modelBean.myselfModel.forEach {
                    it.use = false
                }
            } else {
                modelBean.defaultModel.use = false
                modelBean.myselfModel.forEach {
                    it.use = it.id == id
                }
            }
            updateConfig(modelBean)
        }
    }

    fun deleteConfig(id: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // Matches are collected first and removed after the loop, rather than removed inside
            // the forEach over the same list.
            val deleteList = arrayListOf<DataBean>()
            modelBean.myselfModel.forEach {
                if (id == it.id) {
                    deleteList.add(it)
                    // Deleting the entry in use hands use back to the default model.
                    if (it.use) {
                        modelBean.defaultModel.use = true
                    }
                }
            }
            for (i in deleteList.indices) {
                modelBean.myselfModel.remove(deleteList[i])
            }
            updateConfig(modelBean)
        }
    }


}
