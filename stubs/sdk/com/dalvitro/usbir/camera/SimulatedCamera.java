package com.dalvitro.usbir.camera;

import com.gartelor.iruvc.ircmd.IRCMD;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the USB thermal camera module itself, which this machine does not have: one
 * simulated camera, plugged in and out by whoever plays the phone (the phone stand-in, or a test:
 * no Activity needed), and keeping what the app's commands (IRCMD) set.
 *
 * attach(): plugs the camera in. Every IRUVCTC that is registered (registerUSB), now or later, then
 * gets the plug-in callbacks on the main looper and starts its preview (see IRUVCTC).
 * detach(): unplugs it: previews stop, onDisconnect and onDettach follow on the main looper.
 * The other fields are the module's state, read and set by IRCMD; a test may read them to see
 * what reached the device, or set them before a run.
 */
public final class SimulatedCamera {
    public static volatile boolean attached;
    /** false: the user declines the USB permission dialog, so onCancel follows onAttach. */
    public static volatile boolean grantPermission = true;
    public static volatile boolean autoShutter = true;
    /** Manual shutter / B updates done so far. */
    public static volatile int shutterCount;
    public static volatile int contrast = 128;
    public static volatile int dde = 2;
    /** 0 low gain, 1 high gain. */
    public static volatile int gainSel = 1;
    /** Frames mirrored left-right (IMAGE_PROP_SEL_MIRROR_FLIP set to ONLY_MIRROR). */
    public static volatile boolean mirror;
    /** The flashed firmware image (262144 bytes); its first 8 bytes are the build version the module reports. */
    public static volatile byte[] firmware = firmware("V3.01.00");

    private static final List<IRUVCTC> registered = new CopyOnWriteArrayList<>();

    private SimulatedCamera() {
    }

    public static void attach() {
        attached = true;
        for (IRUVCTC uvc : registered) uvc.plugged();
    }

    public static void detach() {
        attached = false;
        for (IRUVCTC uvc : registered) uvc.unplugged();
    }

    static void register(IRUVCTC uvc) {
        registered.add(uvc);
        if (attached) uvc.plugged();
    }

    static void unregister(IRUVCTC uvc) {
        registered.remove(uvc);
    }

    /**
     * The scene at frame n, in degrees Celsius, row-major width x height: a cool background rising
     * from 20 °C at the top row to 26 °C at the bottom, and a warm blob (36 °C at its centre) that
     * circles the middle of the view once every 100 frames.
     */
    public static float[] scene(int width, int height, int n) {
        float[] t = new float[width * height];
        double a = 2 * Math.PI * (n % 100) / 100;
        double cx = width / 2.0 + width / 8.0 * Math.cos(a);
        double cy = height / 2.0 + height / 8.0 * Math.sin(a);
        double r2 = Math.pow(height / 10.0, 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double background = 20 + 6.0 * y / (height - 1);
                double d2 = (x - cx) * (x - cx) + (y - cy) * (y - cy);
                t[y * width + x] = (float) (background + (36 - background) * Math.exp(-d2 / (2 * r2)));
            }
        }
        return t;
    }

    private static byte[] firmware(String version) {
        byte[] image = new byte[IRCMD.FIRMWARE_SIZE];
        System.arraycopy(version.getBytes(), 0, image, 0, 8);
        return image;
    }
}
