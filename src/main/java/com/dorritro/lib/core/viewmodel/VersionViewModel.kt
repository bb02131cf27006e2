package com.dorritro.lib.core.viewmodel

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.AppUtils
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.repository.AppRepository

/**
 * App update check: updateLiveData gets an event when the server has a newer version than this
 * app; BaseActivity then offers it (required when upgradeFlag is 1).
 */
class VersionViewModel : BaseViewModel() {

    data class VersionUpEvent(val upgradeFlag: Int, val url: String)

    val updateLiveData = MutableLiveData<VersionUpEvent>()

    /** Asks the server at most once a day (SharedManager keeps the time of the last answer). */
    fun checkVersion() {
        /**
         * This is checked before launching, so a call within a day of the last answer makes no
         * request.
         */
        if (System.currentTimeMillis() - SharedManager.getVersionCheckDate() < 24 * 60 * 60 * 1000L) return
        launchUI {
            // Without data the time is not saved, so the next call asks again.
            val latest = AppRepository().getVersion("TC001").data ?: return@launchUI
            SharedManager.setVersionCheckDate(System.currentTimeMillis())
            // Only versionCode decides. upgradeFlag and url pass through unchanged.
            if (latest.versionCode > AppUtils.getAppVersionCode()) {
                updateLiveData.postValue(VersionUpEvent(latest.upgradeFlag, latest.url))
            }
        }
    }
}
