package com.dorritro.lib.ui.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.AttributeSet
import android.util.Log
import android.view.TextureView
import androidx.core.content.ContextCompat

/**
 * The phone's visible-light camera, drawn over the thermal image with a settable transparency.
 * The back camera's preview runs while the view's surface exists and the camera permission is
 * granted.
 */
@Suppress("DEPRECATION")
class CameraPreView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextureView(context, attrs), TextureView.SurfaceTextureListener {

    private var camera: Camera? = null

    init {
        // The camera opens and closes with the surface, so the view takes its own surface
        // callbacks.
        surfaceTextureListener = this
    }

    /** 0 transparent .. 1 opaque. */
    fun setCameraAlpha(alpha: Float) {
        // Out-of-range values are clamped: 1.5 becomes fully opaque, -0.2 fully transparent.
        this.alpha = alpha.coerceIn(0f, 1f)
    }

    /** true: the screen is upside down (reverse portrait), so the preview turns half a turn. */
    fun setRotation(reverse: Boolean) {
        rotation = if (reverse) 180f else 0f
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Without the permission nothing opens; the preview only starts on a surface that arrives
        // after it is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return
        try {
            // Camera.open() gives the first back-facing camera, or null on a device without one,
            // leaving the view blank.
            camera = Camera.open()?.apply {
                // A fixed quarter turn for a portrait screen; setRotation adds the half turn for
                // reverse portrait.
                setDisplayOrientation(90)
                setPreviewTexture(surface)
                startPreview()
            }
        } catch (e: Exception) {
            Log.e("CameraPreView", "open camera: ${e.message}")
            closeCamera()
        }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        closeCamera()
        // true lets TextureView release the surface, since the camera no longer draws into it.
        return true
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    private fun closeCamera() {
        camera?.run {
            // The preview stops before release, and the field is cleared so a later close does
            // nothing.
            stopPreview()
            release()
        }
        camera = null
    }
}
