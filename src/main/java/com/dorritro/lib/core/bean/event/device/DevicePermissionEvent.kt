/*
 * Event wrapping one UsbDevice; data class equality follows the device.
 */
package com.dorritro.lib.core.bean.event.device

import android.hardware.usb.UsbDevice

data class DevicePermissionEvent(val device: UsbDevice)
