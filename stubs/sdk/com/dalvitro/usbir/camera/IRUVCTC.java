package com.dalvitro.usbir.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dalvitro.usbir.utils.USBMonitorCallback;
import com.gartelor.iruvc.ircmd.IRCMD;
import com.gartelor.iruvc.utils.CommonParams;
import com.gartelor.iruvc.utils.SynchronizedBitmap;
import com.gartelor.iruvc.uvc.ConnectCallback;
import com.gartelor.iruvc.uvc.UVCCamera;

/**
 * Stand-in for the camera vendor SDK's IRUVCTC, which drives the USB thermal camera (UVC video plus
 * the vendor command channel). Here it drives the simulated camera, SimulatedCamera:
 *
 * registerUSB() watches the USB port. When SimulatedCamera.attach() is called (by the phone
 * stand-in or a test), or was already called, the plug-in runs as a real one does, posted to the
 * main looper (under Robolectric: shadowOf(getMainLooper()).idle() delivers it):
 * USBMonitorCallback.onAttach, onGranted, onConnect (or onCancel if SimulatedCamera.grantPermission
 * is false), then ConnectCallback.onCameraOpened(UVCCamera), ConnectCallback.onIRCMDCreate(IRCMD),
 * then the preview starts.
 * Preview (IMAGE_AND_TEMP_OUTPUT, a frame of width x height holding the image rows, then as many
 * temperature rows: 256 x 384 gives a 256 x 192 image): a background thread renders
 * SimulatedCamera.scene every 100 ms into the SynchronizedBitmap (see there), under its viewLock,
 * then sets valid and calls viewLock.notifyAll(). The image follows what IRCMD set: contrast, DDE (edges
 * sharpened), gain (low gain maps a span twice as wide) and mirror (each row reversed, temperatures too).
 * SimulatedCamera.detach() stops the preview, then onDisconnect and onDettach follow.
 * stopPreview() stops the frames; unregisterUSB() stops watching the port.
 */
public class IRUVCTC {
    /** The SDK's automatic gain switching; kept, the simulated scene never needs the low gain. */
    public boolean auto_gain_switch;

    private final int width;
    private final int imageHeight;
    private final SynchronizedBitmap syncimage;
    private final ConnectCallback connectCallback;
    private final USBMonitorCallback monitorCallback;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Thread preview;

    public IRUVCTC(int height, int width, Context context, SynchronizedBitmap syncimage,
                   CommonParams.DataFlowMode dataFlowMode, boolean isUseIRISP, boolean isUseGPU,
                   ConnectCallback connectCallback, USBMonitorCallback monitorCallback) {
        this.width = width;
        this.imageHeight = height / 2;
        this.syncimage = syncimage;
        this.connectCallback = connectCallback;
        this.monitorCallback = monitorCallback;
    }

    public void registerUSB() {
        SimulatedCamera.register(this);
    }

    public void unregisterUSB() {
        SimulatedCamera.unregister(this);
    }

    public synchronized void stopPreview() {
        if (preview != null) preview.interrupt();
        preview = null;
    }

    void plugged() {
        main.post(() -> {
            monitorCallback.onAttach();
            if (!SimulatedCamera.grantPermission) {
                monitorCallback.onCancel();
                return;
            }
            monitorCallback.onGranted();
            monitorCallback.onConnect();
            connectCallback.onCameraOpened(new UVCCamera());
            connectCallback.onIRCMDCreate(new IRCMD());
            startPreview();
        });
    }

    void unplugged() {
        stopPreview();
        main.post(() -> {
            monitorCallback.onDisconnect();
            monitorCallback.onDettach();
        });
    }

    private synchronized void startPreview() {
        stopPreview();
        preview = new Thread(() -> {
            try {
                for (int n = 0; ; n++) {
                    frame(n);
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }, "simulated-ir-preview");
        preview.setDaemon(true);
        preview.start();
    }

    private void frame(int n) {
        float[] t = SimulatedCamera.scene(width, imageHeight, n);
        for (int row = 0; SimulatedCamera.mirror && row < t.length; row += width) { // mirrored: each row reversed
            for (int x = 0; x < width / 2; x++) {
                float v = t[row + x];
                t[row + x] = t[row + width - 1 - x];
                t[row + width - 1 - x] = v;
            }
        }
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (float v : t) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        if (SimulatedCamera.gainSel == 0) { // low gain: a span twice as wide around the same middle
            float span = max - min;
            min -= span / 2;
            max += span / 2;
        }
        float[] grey = new float[t.length];
        for (int i = 0; i < t.length; i++) {
            grey[i] = (t[i] - min) / (max - min) * 255; // automatic gain: coolest black, warmest white
        }
        byte[] image = new byte[t.length * 2];
        byte[] temperature = new byte[t.length * 2];
        int[] argb = new int[t.length];
        for (int i = 0; i < t.length; i++) {
            int x = i % width, row = i / width;
            float around = grey[row * width + Math.max(x - 6, 0)] + grey[row * width + Math.min(x + 6, width - 1)]
                    + grey[Math.max(row - 6, 0) * width + x] + grey[Math.min(row + 6, imageHeight - 1) * width + x];
            int y = (int) (grey[i] + (4 * grey[i] - around) * SimulatedCamera.dde / 2); // DDE sharpens: away from the pixels 6 off
            y = Math.max(0, Math.min(255, 128 + (y - 128) * SimulatedCamera.contrast / 128)); // contrast 128 leaves it as is
            int raw = Math.round((t[i] + 273.15f) * 64);
            image[i * 2] = (byte) y;
            image[i * 2 + 1] = (byte) 128; // U and V: no colour
            temperature[i * 2] = (byte) raw;
            temperature[i * 2 + 1] = (byte) (raw >> 8);
            argb[i] = 0xff000000 | y << 16 | y << 8 | y;
        }
        synchronized (syncimage.viewLock) {
            if (syncimage.bitmap == null) {
                syncimage.bitmap = Bitmap.createBitmap(width, imageHeight, Bitmap.Config.ARGB_8888);
            }
            syncimage.bitmap.setPixels(argb, 0, width, 0, 0, width, imageHeight);
            syncimage.imageData = image;
            syncimage.temperatureData = temperature;
            syncimage.valid = true;
            syncimage.viewLock.notifyAll();
        }
    }
}
