package com.dorritro.module.thermal.ir.viewmodel

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.lib.core.bean.GalleryBean
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.repository.GalleryRepository
import com.dorritro.lib.core.utils.SingleLiveEvent
import java.util.Locale
import kotlinx.coroutines.launch

class IRGalleryDetailViewModel : BaseViewModel() {
    private val galleryRepository by lazy { GalleryRepository() }

    val resultLiveData = SingleLiveEvent<GalleryBean>()

    /**
     * Keeps only the photos (drops videos and entries as wide as the grid row) and re-finds the
     * selected position
     */
    fun galleryData(bean: GalleryBean) {
        viewModelScope.launch {
            try {
                val selected = bean.list[bean.position]
                val span = if (ScreenUtils.isPortrait()) 3 else 5
                // Walk backwards so that removing an item never shifts the entries still to be
                // checked. Photos take one cell; an entry as wide as the grid row is no photo.
                for (i in bean.list.size - 1 downTo 0) {
                    if (bean.list[i].span == span || bean.list[i].path.uppercase(Locale.ROOT).endsWith(".MP4")) {
                        bean.list.remove(bean.list[i])
                    }
                }
                // Becomes -1 when the item that was selected was itself dropped, as a video or
                // a full-row entry.
                bean.position = bean.list.indexOf(selected)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("123", "数据错误:${e.message}")
            }
            // Posted even after an exception, so observers may get a list that was only partly
            // filtered.
            resultLiveData.postValue(bean)
        }
    }
}
