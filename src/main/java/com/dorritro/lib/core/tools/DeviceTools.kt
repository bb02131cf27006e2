package com.dorritro.lib.core.tools

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

object DeviceTools {

    /** Broadcast that carries the user's answer to a USB permission request. */
    const val ACTION_USB_PERMISSION = "com.dorritro.tc001.USB_PERMISSION"

    /** Asks the user for permission to use the USB device. */
    fun requestUsb(activity: Activity, requestCode: Int, device: UsbDevice) {
        val usbManager = activity.getSystemService(Context.USB_SERVICE) as UsbManager
        // Permission is already granted, so no dialog is shown and no broadcast is sent.
        if (usbManager.hasPermission(device)) return
        // setPackage keeps the user's answer inside this app.
        val intent = Intent(ACTION_USB_PERMISSION).setPackage(activity.packageName)
        // FLAG_MUTABLE lets the system add the device and the grant result to the intent. An
        // immutable intent would drop them.
        val pendingIntent = PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_MUTABLE)
        usbManager.requestPermission(device, pendingIntent)
    }
}
