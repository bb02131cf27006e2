package com.gartelor.iruvc.utils;

import android.graphics.Bitmap;

/**
 * Stand-in for the camera vendor SDK's SynchronizedBitmap: the frame buffer the camera writes and
 * the screens read. The simulated camera (com.dalvitro.usbir.camera.IRUVCTC) writes each frame
 * under viewLock, sets valid, then viewLock.notifyAll():
 * imageData is the thermal image, YUY2 (2 bytes a pixel, luma in the even bytes), 256 x 192;
 * temperatureData is the same pixels' temperatures, 16-bit little-endian in 1/64 K
 * (celsius = raw / 64 - 273.15); bitmap is the image as grey ARGB for a plain preview.
 */
public class SynchronizedBitmap {
    public final Object viewLock = new Object();
    public Bitmap bitmap;
    public byte[] imageData;
    public byte[] temperatureData;
    public volatile boolean valid;
    /** 1 for a TC1B module (manual shutter through tc1bShutterManual), else 0: the simulated one is 0. */
    public int type;
}
