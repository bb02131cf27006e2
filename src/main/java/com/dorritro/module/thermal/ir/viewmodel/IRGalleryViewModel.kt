package com.dorritro.module.thermal.ir.viewmodel

import androidx.lifecycle.viewModelScope
import com.dorritro.lib.core.bean.GalleryBean
import com.dorritro.lib.core.config.FileConfig
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.repository.GalleryRepository
import com.dorritro.lib.core.utils.SingleLiveEvent
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The gallery's files, newest first, read from the gallery folder by GalleryRepository.
 */
class IRGalleryViewModel : BaseViewModel() {
    private val galleryRepository by lazy { GalleryRepository() }

    val resultLiveData = SingleLiveEvent<GalleryBean>()

    /** Photos and videos. */
    fun galleryData() {
        // postValue, since this runs on the IO dispatcher.
        viewModelScope.launch(Dispatchers.IO) { resultLiveData.postValue(galleryRepository.read(false)) }
    }

    /** Photos only (picking a picture for a report). */
    fun galleryImageData() {
        viewModelScope.launch(Dispatchers.IO) { resultLiveData.postValue(galleryRepository.read(true)) }
    }

    /** Deletes the files at selectPosition in bean.list (a photo with its .ir file), then posts the gallery as it is now. */
    suspend fun delete(bean: GalleryBean, selectPosition: List<Int>) {
        val result = withContext(Dispatchers.IO) {
            // The positions index bean.list as passed in, so they must refer to that list.
            selectPosition.map { File(bean.list[it].path) }.forEach {
                it.delete()
                // The .ir file is looked for in the IR gallery folder by base name. If there is
                // none, the failed delete is ignored.
                File(FileConfig.getIrGalleryDir(), it.nameWithoutExtension + ".ir").delete()
            }
            galleryRepository.read(false)
        }
        // Set directly after returning to the caller's context, so the caller must be on the main
        // thread.
        resultLiveData.value = result
    }
}
