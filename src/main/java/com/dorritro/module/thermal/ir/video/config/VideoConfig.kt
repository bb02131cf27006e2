package com.dorritro.module.thermal.ir.video.config

/**
 * Which page plays a gallery video: 1 = the plain player page (/ir/video), else the gallery's
 * player page (/ir/video/gsy). Both play with the platform's VideoView here, so the gallery's own
 * page is used.
 */
class VideoConfig {
    /**
     * Always 0, so the gallery's player page (/ir/video/gsy) is used.
     */
    fun isSpecial(): Int = 0
}
