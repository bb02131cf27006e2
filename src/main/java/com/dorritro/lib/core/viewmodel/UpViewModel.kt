package com.dorritro.lib.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorritro.lib.core.common.SharedManager

/**
 * Whether to show the upgrade prompt (UpTipsDialog): not once the user chose "don't remind",
 * and at most once a day after it was closed.
 */
class UpViewModel : ViewModel() {

    val showUpDialogLD = MutableLiveData<Boolean>()

    fun checkShowUp() {
        // A gap of exactly 24 hours since the last close already counts as a day.
        showUpDialogLD.value = !SharedManager.isNeverTipUp() &&
            System.currentTimeMillis() - SharedManager.getLastUpTisMillis() >= 24 * 60 * 60 * 1000L
    }
}
