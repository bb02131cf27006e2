package com.dorritro.lib.core.bean

/**
 * Screen-cast settings, saved as JSON by CameraLiveDateUtil; none is read yet.
 */
class CameraSettingBean
