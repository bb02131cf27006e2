package com.dorritro.lib.core.tools

import android.widget.ImageView
import com.bumptech.glide.Glide

object GlideLoader {

    /** The gallery's newest photo or video frame into the camera screen's gallery button. */
    fun loadGallery(imageView: ImageView, path: String?) {
        // Glide.with(imageView) ties the load to the lifecycle of the view's host.
        Glide.with(imageView).load(path).centerCrop().into(imageView)
    }
}
