/*
 * Reads the list and position extras in initView and starts playback right away, with a
 * MediaController anchored to the video view for pausing and seeking.
 */
package com.dorritro.module.thermal.ir.video

import android.net.Uri
import android.widget.MediaController
import android.widget.VideoView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorritro.lib.core.bean.GalleryBean
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.module.thermal.ir.R
import java.io.File

/**
 * Plays the gallery video at extra position of extra list with the platform's VideoView.
 */
@Route(path = "/ir/video/gsy")
open class IRVideoGSYActivity : BaseActivity() {

    override fun initContentView() = R.layout.activity_ir_video

    override fun initView() {
        val list = intent.getParcelableArrayListExtra<GalleryBean.Data>("list") ?: ArrayList()
        // A missing list or a position outside it closes the page before anything is shown.
        val data = list.getOrNull(intent.getIntExtra("position", 0)) ?: return finish()
        setTitleText(File(data.path).name)
        val videoView = findViewById<VideoView>(R.id.ir_video_view)
        videoView.setMediaController(MediaController(this).also { it.setAnchorView(videoView) })
        videoView.setVideoURI(Uri.fromFile(File(data.path)))
        videoView.start()
    }

    override fun initData() {
    }
}
