package com.gartelor.iruvc.utils;

/**
 * Stand-in for the camera vendor SDK's CommonParams (the SDK is not to be had here): the parameter
 * enums the app passes to IRUVCTC and IRCMD, with only the values the app's code names. Values
 * carry the number the simulated camera (com.dalvitro.usbir.camera.SimulatedCamera) keeps.
 */
public class CommonParams {

    public enum DataFlowMode { IMAGE_AND_TEMP_OUTPUT }

    public enum DeviceInfoType { DEV_INFO_FW_BUILD_VERSION_INFO }

    public enum GainMode { GAIN_MODE_HIGH, GAIN_MODE_HIGH_LOW }

    public enum PropAutoShutterParameter { SHUTTER_PROP_SWITCH }

    public static class PropAutoShutterParameterValue {
        public enum StatusSwith { OFF, ON }
    }

    public enum PropImageParams { IMAGE_PROP_LEVEL_DDE, IMAGE_PROP_LEVEL_CONTRAST, IMAGE_PROP_SEL_MIRROR_FLIP }

    /** A value for IRCMD.setPropImageParams: a DDE level, a mirror/flip choice, or a plain number such as a contrast 0..255. */
    public interface PropImageParamsValue {
        int getValue();

        enum DDEType implements PropImageParamsValue {
            DDE_0, DDE_1, DDE_2, DDE_3, DDE_4;

            public int getValue() { return ordinal(); }
        }

        /** Numbered as Libircmd's NO_MIRROR_FLIP 0, ONLY_MIRROR 1, ONLY_FLIP 2, MIRROR_FLIP 3. */
        enum MirrorFlipType implements PropImageParamsValue {
            NO_MIRROR_FLIP, ONLY_MIRROR, ONLY_FLIP, MIRROR_FLIP;

            public int getValue() { return ordinal(); }
        }

        final class NumberType implements PropImageParamsValue {
            private final int value;

            public NumberType(String value) { this.value = Integer.parseInt(value); }

            public int getValue() { return value; }
        }
    }

    public enum PropTPDParams { TPD_PROP_GAIN_SEL }

    public static class PropTPDParamsValue {
        /** 0 low gain (wide range), 1 high gain (fine range), as the app's gainSelChar. */
        public enum GAINSELStatus { GAIN_SEL_LOW, GAIN_SEL_HIGH }
    }

    public enum UpdateOOCOrBType { B_UPDATE }
}
