package com.dalvitro.iruvc.sdkisp;

/**
 * Stand-in for the camera vendor SDK's Libirprocess: only the parameter structs that Libircmd's
 * Java helpers (gain_switch_detect, overexposure_detect, auto_gain_switch, avoid_overexposure)
 * read and write. Temperatures are raw frame values (1/64 K); proportions are 0..1 of the pixels.
 */
public class Libirprocess {
    public static class ImageRes_t {
        public int width;
        public int height;
    }

    public static class GainSwitchParam_t {
        public int above_temp_data;
        public int below_temp_data;
        public float above_pixel_prop;
        public float below_pixel_prop;
    }

    public static class AutoGainSwitchInfo_t {
        public int switched_flag;
        public int cur_switched_cnt;
        public int waiting_frame_cnt;
        public int cur_detected_low_cnt;
        public int cur_detected_high_cnt;
        public int switch_frame_cnt;
    }
}
