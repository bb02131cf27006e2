package com.gartelor.iruvc.ircmd;

import com.dalvitro.usbir.camera.SimulatedCamera;
import com.gartelor.iruvc.utils.CommonParams;

import java.util.Arrays;

/**
 * Stand-in for the camera vendor SDK's IRCMD, the command channel to the camera module. Each
 * command is kept by the simulated camera (com.dalvitro.usbir.camera.SimulatedCamera) and answered
 * from it; 0 is success, as the app expects. IRUVCTC hands one out through
 * ConnectCallback.onIRCMDCreate once the simulated camera is open.
 */
public class IRCMD {
    public static final int FIRMWARE_SIZE = 262144;

    public int setPropAutoShutterParameter(CommonParams.PropAutoShutterParameter param,
                                           CommonParams.PropAutoShutterParameterValue.StatusSwith value) {
        SimulatedCamera.autoShutter = value == CommonParams.PropAutoShutterParameterValue.StatusSwith.ON;
        return 0;
    }

    public int tc1bShutterManual() {
        SimulatedCamera.shutterCount++;
        return 0;
    }

    public int updateOOCOrB(CommonParams.UpdateOOCOrBType type) {
        SimulatedCamera.shutterCount++;
        return 0;
    }

    public int getPropImageParams(CommonParams.PropImageParams param, int[] value) {
        value[0] = param == CommonParams.PropImageParams.IMAGE_PROP_LEVEL_CONTRAST ? SimulatedCamera.contrast : SimulatedCamera.dde;
        return 0;
    }

    public int setPropImageParams(CommonParams.PropImageParams param, CommonParams.PropImageParamsValue value) {
        if (param == CommonParams.PropImageParams.IMAGE_PROP_LEVEL_CONTRAST) {
            SimulatedCamera.contrast = value.getValue();
        } else if (param == CommonParams.PropImageParams.IMAGE_PROP_SEL_MIRROR_FLIP) {
            SimulatedCamera.mirror = value == CommonParams.PropImageParamsValue.MirrorFlipType.ONLY_MIRROR;
        } else {
            SimulatedCamera.dde = value.getValue();
        }
        return 0;
    }

    public int setPropTPDParams(CommonParams.PropTPDParams param, CommonParams.PropTPDParamsValue.GAINSELStatus value) {
        SimulatedCamera.gainSel = value.ordinal();
        return 0;
    }

    /** DEV_INFO_FW_BUILD_VERSION_INFO: the first 8 bytes of the flashed firmware image. */
    public int getDeviceInfo(CommonParams.DeviceInfoType type, byte[] info) {
        System.arraycopy(SimulatedCamera.firmware, 0, info, 0, Math.min(8, info.length));
        return 0;
    }

    /** Flashes a whole image (exactly 262144 bytes, as the module's flash); anything else fails. */
    public int updateFirmware(byte[] data, int size) {
        if (size != FIRMWARE_SIZE || data.length < size) return -1;
        SimulatedCamera.firmware = Arrays.copyOf(data, size);
        return 0;
    }
}
