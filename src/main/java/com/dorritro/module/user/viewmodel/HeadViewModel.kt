package com.dorritro.module.user.viewmodel

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.Utils
import com.dorritro.lib.core.bean.request.RequestUpdateUserInfoBody
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.config.FileConfig
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.repository.UserRepository
import com.dorritro.lib.core.utils.SingleLiveEvent
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.listener.ICommonCallback
import com.dorritro.module.user.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The user's head image: a new one is uploaded (account SDK) and saved in the profile by its file reference
 * (SharedManager's head icon); a head is downloaded by that reference into FileConfig.getHead and shown from there.
 */
class HeadViewModel : BaseViewModel() {
    private val repository = UserRepository()

    /** The file reference of a head just uploaded and saved in the profile. */
    val updateHeadFileIdData = SingleLiveEvent<String?>()

    /** The local path of a head just downloaded. */
    val downloadHeadIconData = SingleLiveEvent<String>()

    /** Gives the local path of the profile's head, downloading it first if it is not here yet; nothing without one. */
    fun loadImage(callback: (String) -> Unit) {
        val fileId = SharedManager.getHeadIcon()
        // Without a saved reference, callback is never called.
        if (fileId.isEmpty()) return
        val file = headFile(fileId)
        viewModelScope.launch {
            // A cached head is used as it is. A failed download is swallowed and callback is not
            // called.
            val ok = file.exists() || withContext(Dispatchers.IO) { runCatching { download(fileId, file) }.isSuccess }
            if (ok) callback(file.absolutePath)
        }
    }

    /** Uploads the cropped head (a file Uri) and saves its reference in the profile; failures go to tip. */
    fun uploadFile(uri: Uri) {
        // The answer is posted, not set, because this callback is not known to run on the main
        // thread.
        LMS.getInstance().uploadFile(File(uri.path ?: ""), 0, 6, 20, ICommonCallback { bean ->
            if (bean.code != LMS.SUCCESS) {
                tip.postValue(bean.msg ?: Utils.getApp().getString(R.string.lms_request_fail))
                return@ICommonCallback
            }
            val fileId = JSONObject.parseObject(bean.data).getString("fileSecret")
            work {
                // Nickname and sex are resent from SharedManager, so this update changes only the
                // head.
                repository.updateName(RequestUpdateUserInfoBody(headIcon = fileId, nickname = SharedManager.getNickname(), sex = SharedManager.getSex()))
                // Saved locally only after the profile update returns; if it throws, work sends
                // the error to tip.
                SharedManager.setHeadIcon(fileId)
                updateHeadFileIdData.postValue(fileId)
            }
        })
    }

    fun downImage(fileId: String) = work {
        val file = headFile(fileId)
        download(fileId, file)
        SharedManager.setLocalHeadIconPath(file.absolutePath)
        downloadHeadIconData.postValue(file.absolutePath)
    }

    private suspend fun download(fileId: String, file: File) {
        // The download goes to a .part file first, so a broken download never passes the exists
        // check in loadImage.
        val part = File(file.path + ".part")
        repository.downImage(fileId).byteStream().use { input -> part.outputStream().use { input.copyTo(it) } }
        part.renameTo(file)
    }

    /**
     * The MD5 of the reference gives a fixed-length name, safe to use as a file name, with one
     * file per reference.
     */
    private fun headFile(fileId: String) =
        File(FileConfig.getHead(Utils.getApp()), EncryptUtils.encryptMD5ToString(fileId) + ".jpg")

    /**
     * Any exception becomes a tip, with the generic failure text when it carries no message.
     */
    private fun work(block: suspend () -> Unit) = viewModelScope.launch(Dispatchers.IO) {
        try {
            block()
        } catch (e: Exception) {
            tip.postValue(e.message ?: Utils.getApp().getString(R.string.lms_request_fail))
        }
    }
}
