package com.dalvitro.usbir.utils;

/**
 * Stand-in for the camera vendor SDK's USBMonitorCallback: the USB events of the (simulated) camera,
 * told by IRUVCTC on the main thread. Plug-in: onAttach, then onGranted and onConnect (or onCancel
 * when the permission is declined); unplug: onDisconnect, then onDettach.
 */
public interface USBMonitorCallback {
    void onAttach();

    void onGranted();

    void onConnect();

    void onDisconnect();

    void onDettach();

    void onCancel();
}
