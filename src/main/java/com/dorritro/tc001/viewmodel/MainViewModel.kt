/*
 * View model that builds its UserRepository lazily, only when first accessed.
 */
package com.dorritro.tc001.viewmodel

import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.repository.UserRepository

class MainViewModel : BaseViewModel() {
    private val repository by lazy {
        UserRepository()
    }

    fun first(){

    }
}
