package com.dorritro.module.user.viewmodel

import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.ktbase.BaseViewModel
import java.io.File

/**
 * The user's head image. Only what the settings header needs: the local path of the head already downloaded.
 */
class HeadViewModel : BaseViewModel() {

    /** Gives the local path of the user's head when one has been downloaded; nothing otherwise. */
    fun loadImage(callback: (String) -> Unit) {
        val path = SharedManager.getLocalHeadIconPath()
        if (path.isNotEmpty() && File(path).exists()) callback(path)
    }
}
