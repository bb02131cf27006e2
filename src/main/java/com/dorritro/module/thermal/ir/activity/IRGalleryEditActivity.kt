/*
 * Asks the view model to load the file at the given path. Once the result arrives, it decodes the
 * header bytes (capital) with getStruct and writes the header fields and the frame's byte count
 * into one text view.
 */
package com.dorritro.module.thermal.ir.activity

import android.widget.TextView
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.module.thermal.ir.R
import com.dorritro.module.thermal.ir.viewmodel.IRGalleryEditViewModel

/**
 * A photo's .ir file (extra FILE_ABSOLUTE_PATH): the values of its header and the size of its frame.
 */
@Route(path = "/ir/gallery/edit")
class IRGalleryEditActivity : BaseActivity() {

    private val viewModel: IRGalleryEditViewModel by viewModels()

    override fun initContentView() = R.layout.activity_ir_gallery_edit

    override fun initView() {
        setTitleText(R.string.album_edit_title)
        viewModel.resultLiveData.observe(this) {
            val struct = viewModel.getStruct(it.capital)
            // Trailing NUL characters are cut from name and ver so the padding does not show in
            // the text.
            findViewById<TextView>(R.id.ir_gallery_edit_info).text = getString(
                R.string.album_edit_header, struct.name.trimEnd('\u0000'), struct.ver.trimEnd('\u0000'),
                struct.width, struct.height, struct.rotate, struct.pseudo, it.frame.size
            )
        }
    }

    override fun initData() {
        viewModel.initData(intent.getStringExtra("FILE_ABSOLUTE_PATH") ?: "")
    }
}
