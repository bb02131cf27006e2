package com.gartelor.iruvc.uvc;

import com.gartelor.iruvc.ircmd.IRCMD;

/**
 * Stand-in for the camera vendor SDK's ConnectCallback: told by IRUVCTC when the (simulated) camera
 * is opened and when its command channel exists, in that order, on the main thread.
 */
public interface ConnectCallback {
    void onCameraOpened(UVCCamera uvcCamera);

    void onIRCMDCreate(IRCMD ircmd);
}
