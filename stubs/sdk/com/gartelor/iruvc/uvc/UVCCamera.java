package com.gartelor.iruvc.uvc;

/**
 * Stand-in for the camera vendor SDK's UVCCamera (the USB video device handle). The app only keeps
 * the object it gets in ConnectCallback.onCameraOpened; the simulated camera's frames are made by
 * com.dalvitro.usbir.camera.IRUVCTC.
 */
public class UVCCamera {
}
