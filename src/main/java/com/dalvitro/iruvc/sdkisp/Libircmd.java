package com.dalvitro.iruvc.sdkisp;

import android.util.Log;

/**
 * JNI binding to the native "ircmd" library, plus Java-side firmware update, gain-switch and
 * overexposure helpers built on top of those native calls.
 */
public class Libircmd {

    public static final int IRPROC_SUCCESS = 0;
    public static final int IRPROC_ERROR_PARAM = 1;
    public static final int IRPROC_FMT_NOT_SUPPORTED = 2;
    public static final int IRPROC_MALLOC_FAILED = 3;

    /**
     * These selectors are non-final and get their values in the static block, so they are not
     * compile-time constants and cannot be used as switch case labels.
     */
    public static int VDCMD_USB_VDCMD;
    public static int VDCMD_I2C_USB_VDCMD;
    public static int VDCMD_I2C_VDCMD;
    public static int VDCMD_UART_VDCMD;

    public static int DEF_CFG_ALL;
    public static int DEF_CFG_TECLESS_K;
    public static int DEF_CFG_TPD;
    public static int DEF_CFG_PROP_PAGE;

    public static int PROP_SEL_SHUTTER;
    public static int PROP_SEL_IMAGE ;
    public static int PROP_SEL_OVEREXPOSURE;
    public static int PROP_SEL_TPD;

    public static int IMAGE_PROP_LEVEL_TNR;
    public static int IMAGE_PROP_LEVEL_SNR;
    public static int IMAGE_PROP_LEVEL_DDE;
    public static int IMAGE_PROP_LEVEL_BRIGHTNESS;
    public static int IMAGE_PROP_LEVEL_CONTRAST;
    public static int IMAGE_PROP_MODE_AGC;
    public static int IMAGE_PROP_LEVEL_MAX_GAIN;
    public static int IMAGE_PROP_LEVEL_BOS;
    public static int IMAGE_PROP_ONOFF_AGC;
    public static int IMAGE_PROP_SEL_MIRROR_FLIP;

    public static int OVEXP_PROP_SWITCH;
    public static int OVEXP_PROP_PIX_THRESHOLD;
    public static int OVEXP_PROP_CNT_THRESHOLD;
    public static int OVEXP_PROP_CNT_DELAY_CLOSE;

    public static int TPD_PROP_DISTANCE;
    public static int TPD_PROP_TU;
    public static int TPD_PROP_TA;
    public static int TPD_PROP_EMS;
    public static int TPD_PROP_TAU;
    public static int TPD_PROP_GAIN_SEL;
    public static int TPD_PROP_DIST_COR_FACT;
    public static int TPD_PROP_ENV_CORRECT_SEL;
    public static int TPD_PROP_DIST_CORRECT_SEL;
    public static int TPD_PROP_TEMP_MAP_SEL;

    public static int PREVIEW_PATH0;
    public static int PREVIEW_PATH1;

    public static int Y16_MODE_TEMPERATURE;
    public static int Y16_MODE_IR;
    public static int Y16_MODE_KBC;
    public static int Y16_MODE_HBC_DPC;
    public static int Y16_MODE_VBC;
    public static int Y16_MODE_TNR;
    public static int Y16_MODE_SNR;
    public static int Y16_MODE_AGC;
    public static int Y16_MODE_DDE;
    public static int Y16_MODE_GAMMA;
    public static int Y16_MODE_MIRROR;

    public static int SHUTTER_CTL_DIS;
    public static int SHUTTER_CTL_EN;

    public static int HIGH_TEMP;
    public static int NORMAL_TEMP;
    public static int LOW_TEMP;

    public static int NO_MIRROR_FLIP;
    public static int ONLY_MIRROR;
    public static int ONLY_FLIP;
    public static int MIRROR_FLIP;

    public static int PSEUDO_COLOR_BYPASS;
    public static int PSEUDO_COLOR_MODE_1;
    public static int PSEUDO_COLOR_MODE_2;
    public static int PSEUDO_COLOR_MODE_3;
    public static int PSEUDO_COLOR_MODE_4;
    public static int PSEUDO_COLOR_MODE_5;
    public static int PSEUDO_COLOR_MODE_6;
    public static int PSEUDO_COLOR_MODE_7;
    public static int PSEUDO_COLOR_MODE_8;
    public static int PSEUDO_COLOR_MODE_9;
    public static int PSEUDO_COLOR_MODE_10;
    public static int PSEUDO_COLOR_MODE_11;
    /**
     * One past the last mode (11), so a valid pseudo-colour mode is below this value.
     */
    public static int PSEUDO_COLOR_MODE_GUARD;
    public static int ZOOM_STEP1;
    public static int ZOOM_STEP2;
    public static int ZOOM_STEP3;
    public static int ZOOM_STEP4;

    public static int DEV_STATUS_NULL;
    public static int DEV_STATUS_ROM;
    public static int DEV_STATUS_CACHE;

    public static int MXIC_MANU_ID;
    public static int WINBOND_MANU_ID;
    public static int GIGADEVICE_MANU_ID;
    /**
     * Held as a char, so SECTOR_LEN is an unsigned 16-bit value (4096 here) and must stay at or
     * below 65535.
     */
    public static char SECTOR_LEN;

    /**
     * Negative so they can never be mistaken for the 0 that updatefirmwear returns on success.
     */
    public static int FWUP_ERROR_RE2FW;
    public static int FWUP_ERROR_CHECK_SPI;
    public static int FWUP_ERROR_CHECK_ERASE;
    public static int FWUP_ERROR_CHECK_FW;

    public static int SHUTTER_PROP_SWITCH;
    public static int SHUTTER_PROP_MIN_INTERVAL;
    public static int SHUTTER_PROP_MAX_INTERVAL;
    public static int SHUTTER_PROP_TEMP_THRESHOLD_OOC;
    public static int SHUTTER_PROP_TEMP_THRESHOLD_B;

    public static int RECAL_1_POINT;
    public static int RECAL_2_POINT_FIRST;
    public static int RECAL_2_POINT_END;

    public static int DEV_INFO_CHIP_ID;
    public static int DEV_INFO_FW_COMPILE_DATE;
    public static int DEV_INFO_DEV_QUALIFICATION;
    public static int DEV_INFO_IR_INFO;
    public static int DEV_INFO_PROJECT_INFO;
    public static int DEV_INFO_FW_BUILD_VERSION_INFO;
    public static int DEV_INFO_GET_PN;
    public static int DEV_INFO_GET_SN;
    /**
     * The SET selectors start again at 0, so they overlap CHIP_ID and FW_COMPILE_DATE; do not mix
     * them with the GET selectors.
     */
    public static int DEV_INFO_SET_PN;
    public static int DEV_INFO_SET_SN;

    public static int B_UPDATE;
    public static int OOC_UPDATE;
    public static int OOC_B_UPDATE;

    public static int SHUTTER_OPEN;
    public static int SHUTTER_CLOSE;

    static {
        // Loading the library comes first; if it throws, class initialisation fails and none of
        // the selector values below are ever assigned.
        System.loadLibrary("ircmd");

        VDCMD_USB_VDCMD = 0;
        VDCMD_I2C_USB_VDCMD = 1;
        VDCMD_I2C_VDCMD = 2;
        VDCMD_UART_VDCMD = 3;

        DEF_CFG_ALL = 0;
        DEF_CFG_TECLESS_K = 1;
        DEF_CFG_TPD = 2;
        DEF_CFG_PROP_PAGE = 3;

        PROP_SEL_SHUTTER = 0;
        PROP_SEL_IMAGE = 1;
        PROP_SEL_OVEREXPOSURE = 2;
        PROP_SEL_TPD = 3;

        IMAGE_PROP_LEVEL_TNR = 0;
        IMAGE_PROP_LEVEL_SNR = 1;
        IMAGE_PROP_LEVEL_DDE = 2;
        IMAGE_PROP_LEVEL_BRIGHTNESS = 3;
        IMAGE_PROP_LEVEL_CONTRAST = 4;
        IMAGE_PROP_MODE_AGC = 5;
        IMAGE_PROP_LEVEL_MAX_GAIN = 6;
        IMAGE_PROP_LEVEL_BOS = 7;
        IMAGE_PROP_ONOFF_AGC = 8;
        IMAGE_PROP_SEL_MIRROR_FLIP = 9;

        OVEXP_PROP_SWITCH = 0;
        OVEXP_PROP_PIX_THRESHOLD = 1;
        OVEXP_PROP_CNT_THRESHOLD = 2;
        OVEXP_PROP_CNT_DELAY_CLOSE = 3;

        TPD_PROP_DISTANCE = 0;
        TPD_PROP_TU = 1;
        TPD_PROP_TA = 2;
        TPD_PROP_EMS = 3;
        TPD_PROP_TAU = 4;
        TPD_PROP_GAIN_SEL = 5;
        TPD_PROP_DIST_COR_FACT = 6;
        TPD_PROP_ENV_CORRECT_SEL = 7;
        TPD_PROP_DIST_CORRECT_SEL = 8;
        TPD_PROP_TEMP_MAP_SEL = 9;

        PREVIEW_PATH0 = 0;
        PREVIEW_PATH1 = 1;

        Y16_MODE_TEMPERATURE = 0;
        Y16_MODE_IR = 1;
        Y16_MODE_KBC = 2;
        Y16_MODE_HBC_DPC = 3;
        Y16_MODE_VBC = 4;
        Y16_MODE_TNR = 5;
        Y16_MODE_SNR = 6;
        Y16_MODE_AGC = 7;
        Y16_MODE_DDE = 8;
        Y16_MODE_GAMMA = 9;
        Y16_MODE_MIRROR = 10;

        SHUTTER_CTL_DIS = 0;
        SHUTTER_CTL_EN = 1;

        HIGH_TEMP = 0;
        NORMAL_TEMP = 1;
        LOW_TEMP = 2;

        NO_MIRROR_FLIP = 0;
        ONLY_MIRROR = 1;
        ONLY_FLIP = 2;
        MIRROR_FLIP = 3;

        PSEUDO_COLOR_BYPASS = 0;
        PSEUDO_COLOR_MODE_1 = 1;
        PSEUDO_COLOR_MODE_2 = 2;
        PSEUDO_COLOR_MODE_3 = 3;
        PSEUDO_COLOR_MODE_4 = 4;
        PSEUDO_COLOR_MODE_5 = 5;
        PSEUDO_COLOR_MODE_6 = 6;
        PSEUDO_COLOR_MODE_7 = 7;
        PSEUDO_COLOR_MODE_8 = 8;
        PSEUDO_COLOR_MODE_9 = 9;
        PSEUDO_COLOR_MODE_10 = 10;
        PSEUDO_COLOR_MODE_11 = 11;
        PSEUDO_COLOR_MODE_GUARD = 12;
        ZOOM_STEP1 = 1;
        ZOOM_STEP2 = 2;
        ZOOM_STEP3 = 3;
        ZOOM_STEP4 = 4;

        DEV_STATUS_NULL = 0;
        DEV_STATUS_ROM = 1;
        DEV_STATUS_CACHE = 2;

        MXIC_MANU_ID = 0xc2;
        WINBOND_MANU_ID = 0xef;
        GIGADEVICE_MANU_ID = 0xc8;
        SECTOR_LEN = 4*1024;

        FWUP_ERROR_RE2FW = -1;
        FWUP_ERROR_CHECK_SPI = -2;
        FWUP_ERROR_CHECK_ERASE = -3;
        FWUP_ERROR_CHECK_FW = -4;

        SHUTTER_PROP_SWITCH = 0;
        SHUTTER_PROP_MIN_INTERVAL = 1;
        SHUTTER_PROP_MAX_INTERVAL = 2;
        SHUTTER_PROP_TEMP_THRESHOLD_OOC = 3;
        SHUTTER_PROP_TEMP_THRESHOLD_B = 4;

        RECAL_1_POINT = 0;
        RECAL_2_POINT_FIRST = 1;
        RECAL_2_POINT_END = 2;

        DEV_INFO_CHIP_ID = 0;
        DEV_INFO_FW_COMPILE_DATE = 1;
        DEV_INFO_DEV_QUALIFICATION = 2;
        DEV_INFO_IR_INFO = 3;
        DEV_INFO_PROJECT_INFO = 4;
        DEV_INFO_FW_BUILD_VERSION_INFO = 5;
        DEV_INFO_GET_PN = 6;
        DEV_INFO_GET_SN = 7;
        DEV_INFO_SET_PN = 0;
        DEV_INFO_SET_SN = 1;

        B_UPDATE = 0;
        OOC_UPDATE = 1;
        OOC_B_UPDATE = 2;

        SHUTTER_OPEN = 0;
        SHUTTER_CLOSE = 1;
    }

    /**
     * A fixed Java-side string; it is not read from the native library or the device.
     */
    private static final String IRCMD_VERSION = "1.0.0";
    public static String ircmd_version() {
        return IRCMD_VERSION;
    }

    private static final String TAG = "Libircmd";
    /**
     * Class-wide state used only by avoid_overexposure, shared by every caller and every handle.
     */
    private  static int overexposure_frame_cnt = 0;
    private  static int last_detect_flag = 0;

    /**
     * A non-static inner class, so an instance can only be created from a Libircmd instance; width
     * and height are unsigned 16-bit chars.
     */
    class PreviewStartParam_t {
        byte mode;
        byte source;
        byte path;
        char width;
        char height;
        byte fps;
    }

    /**
     * @param id : array
     * @param handle :long
     */
    public static final native int spi_read_id(byte [] id, long handle);
    /**
     * @param addr :int
     * @param len :int
     * @param id : array
     * @param handle :long
     */
    public static final native int spi_read(int addr, int len, byte [] id, long handle);
    /**
     * @param addr :int
     * @param len :char
     * @param handle :long
     */
    public static final native int spi_erase_sector(int addr, char len, long handle);
    /**
     * @param addr :int
     * @param len :int
     * @param data :array
     * @param handle :long
     */
    public static final native int spi_write(int addr, int len, byte [] data,  long handle);
    /**
     * @param sel :byte
     * @param status :array
     * @param handle :long
     */
    public static final native int spi_read_status(byte sel, byte [] status, long handle);
    /**
     * @param sel :byte
     * @param status :byte
     * @param handle :long
     */
    public static final native int spi_write_status(byte sel, byte status, long handle);
    /**
     * @param handle :long
     */
    public static final native int spi_erase_fw(long handle);
    /**
     * @param handle :long
     */
    public static final native int spi_write_tag(long handle);
    /**
     * @param handle :long
     */
    public static final native int sys_reset_to_rom(long handle);
    /**
     * @param handle :long
     */
    public static final native int sys_reset_to_update_fw(long handle);
    /**
     * @param addr :char
     * @param len :byte
     * @param data :array
     * @param handle :long
     */
    public static final native int xdata_write(char addr, byte len, byte [] data, long handle);
    /**
     * @param addr :char
     * @param len :byte
     * @param data :array
     * @param handle :long
     */
    public static final native int xdata_read(char addr, byte len, byte [] data, long handle);
    /**
     * @param slave_addr :char
     * @param reg :byte
     * @param data :array
     * @param handle :long
     */
    public static final native int i2c_slave_read(char slave_addr, byte reg, byte [] data, long handle);
    /**
     * @param handle :long
     */
    public static final native long read_nuc(long handle);
    /**
     * @param distance :array
     * @param handle :long
     */
    public static final native int tecless_temp_area_get(byte [] distance, long handle);
    /**
     * @param id :array
     * @param handle :long
     */
    public static final native int ir_read_id(byte [] id, long handle);
    /**
     * @param type :int
     * @param data :array
     * @param handle :long
     */
    public static final native int get_device_info(int type, byte [] data, long handle);
    /**
     * @param addr :array
     * @param handle :long
     */
    public static final native int get_sn(byte [] addr, long handle);
    /**
     * @param addr :array
     * @param handle :long
     */
    public static final native int set_sn(byte [] addr, long handle);
    /**
     * @param addr :array
     * @param handle :long
     */
    public static final native int get_pn(byte [] addr, long handle);
    /**
     * @param addr :array
     * @param handle :long
     */
    public static final native int set_pn(byte [] addr, long handle);
    /**
     * @param mode :int
     * @param handle :long
     */
    public static final native int ooc_b_update(int mode, long handle);
    /**
     * @param distance :int
     * @param tmp :array
     * @param handle :long
     */
    public static final native int get_prop_auto_shutter_params(int distance, char [] tmp, long handle);
    /**
     * @param distance :int
     * @param tmp :array
     * @param handle :long
     */
    public static final native int get_prop_image_params(int distance, char [] tmp, long handle);
    /**
     * @param distance :int
     * @param tmp :array
     * @param handle :long
     */
    public static final native int get_prop_overexposure_params(int distance, char [] tmp, long handle);
    /**
     * @param distance :int
     * @param tmp :array
     * @param handle :long
     */
    public static final native int get_prop_tpd_params(int distance, char [] tmp, long handle);
    /**
     * @param distance :int
     * @param tmp :char
     * @param handle :long
     */
    public static final native int set_prop_auto_shutter_params(int distance, char tmp, long handle);
    /**
     * @param distance :int
     * @param tmp :char
     * @param handle :long
     */
    public static final native int set_prop_image_params(int distance, char tmp, long handle);
    /**
     * @param distance :int
     * @param tmp :char
     * @param handle :long
     */
    public static final native int set_prop_overexposure_params(int distance, char tmp, long handle);
    /**
     * @param distance :int
     * @param tmp :char
     * @param handle :long
     */
    public static final native int set_prop_tpd_params(int distance, char tmp, long handle);
    /**
     * @param distance :int
     * @param handle :long
     */
    public static final native int load_prop_default_params(int distance, long handle);
    /**
     * @param distance :int
     * @param handle :long
     */
    public static final native int restore_default_cfg(int distance, long handle);
    /**
     * @param distance :int
     * @param handle :long
     */
    public static final native int save_cfg(int distance, long handle);
    /**
     * @param mode :byte
     * @param handle :long
     */
    public static final native int auto_calc_revcover(byte mode, long handle);
    /**
     * @param state :int
     * @param handle :long
     */
    public static final native int shutter_manual_switch(int state, long handle);
    /**
     * @param state :int
     * @param handle :long
     */
    public static final native int shutter_sta_set(int state, long handle);
    /**
     * @param state :array
     * @param handle :long
     */
    public static final native int shutter_vtemp_get(char [] state, long handle);
    /**
     * @param data :array
     * @param handle :long
     */
    public static final native int cur_vtemp_get(char [] data, long handle);
    /**
     * @param point :int
     * @param par :byte
     * @param handle :long
     */
    public static final native int tpd_hide_point_temp(int point, byte par, long handle);
    /**
     * @param point :int
     * @param par :byte
     * @param data :array
     * @param handle :long
     */
    public static final native int tpd_show_point_temp(int point, byte par, char [] data, long handle);
    /**
     * @param point :int
     * @param par :byte
     * @param handle :long
     */
    public static final native int tpd_hide_rect_temp(int point, byte par, long handle);
    /**
     * @param point :int
     * @param par :byte
     * @param data :array
     * @param handle :long
     */
    public static final native int tpd_show_rect_temp(int point, byte par, char [] data, long handle);
    /**
     * @param point :int
     * @param data :array
     * @param handle :long
     */
    public static final native int tpd_show_frame_temp(int point, byte [] data, long handle);
    /**
     * @param point :int
     * @param handle :long
     */
    public static final native int tpd_hide_frame_temp(int point, long handle);
    /**
     * @param handle :long
     */
    public static final native int tiny1b_shutter_manual(long handle);
    /**
     * @param distance :array
     * @param handle :long
     */
    public static final native int tpd_ems_get(byte [] distance, long handle);
    /**
     * @param distance :array
     * @param handle :long
     */
    public static final native int tpd_distance_get(char [] distance, long handle);
    /**
     * @param emissivity :double
     * @param code_in_buf :array
     * @param Distance :double
     * @param Tatmos :double
     * @param Htrans :double
     * @param Tu :double
     * @param Tau :double
     * @param handle :long
     */
    public static final native double temp_correction(double emissivity, byte [] code_in_buf, double Distance, double Tatmos, double Htrans, double Tu, double Tau, long handle);
    /**
     * @param handle :long
     */
    public static final native void temp_correction_release(long handle);
    /**
     * @param width :array
     * @param handle :long
     */
    public static final native int tpd_get_min_temp(char [] width, long handle);
    /**
     * @param width :array
     * @param handle :long
     */
    public static final native int tpd_get_max_temp(char [] width, long handle);
    /**
     * @param width :array
     * @param handle :long
     */
    public static final native int tpd_distance_set(char [] width, long handle);
    /**
     * @param width :array
     * @param handle :long
     */
    public static final native int tpd_set_rect_temp_thd(char [] width, long handle);
    /**
     * @param width :array
     * @param handle :long
     */
    public static final native int tpd_get_max_min_temp_info(char[] width, long handle);
    /**
     * @param width :array
     * @param data :array
     * @param handle :long
     */
    public static final native int tpd_get_point_temp_info(char[] width, char[] data, long handle);
    /**
     * @param width :array
     * @param data :array
     * @param handle :long
     */
    public static final native int tpd_get_line_temp_info(char[] width, char[] data, long handle);
    /**
     * @param width :array
     * @param data :array
     * @param handle :long
     */
    public static final native int tpd_get_rect_temp_info(char[] width, char[] data, long handle);
    /**
     * @param width :array
     * @param handle :long
     */
    public static final native int lens_vtemp_get(char[] width, long handle);
    /**
     * @param distance :array
     * @param handle :long
     */
    public static final native int tpd_ems_set(byte [] distance, long handle);
    /**
     * @param mode :PreviewStartParam_t
     * @param timeout :long
     */
    public static final native int preview_start(PreviewStartParam_t mode, long timeout);
    /**
     * @param mode :int
     * @param timeout :long
     */
    public static final native int preview_stop(int mode, long timeout);
    /**
     * @param mode :int
     * @param timeout :int
     * @param path :long
     */
    public static final native int y16_preview_start(int mode, int timeout, long path);
    /**
     * @param mode :int
     * @param path :long
     */
    public static final native int y16_preview_stop(int mode, long path);
    /**
     * @param mode :int
     * @param frame_len :int
     * @param obj_temp :long
     */
    public static final native int pseudo_color_set(int mode, int frame_len, long obj_temp);
    /**
     * @param mode :int
     * @param color_tpye :array
     * @param temp_range :long
     */
    public static final native int pseudo_color_get(int mode, byte [] color_tpye, long temp_range);
    /**
     * @param mode :int
     * @param frame_len :int
     * @param temp_range :array
     * @param obj_temp :long
     */
    public static final native int zoom_position_up(int mode, int frame_len, char [] temp_range, long obj_temp);
    /**
     * @param mode :int
     * @param frame_len :int
     * @param temp_range :array
     * @param obj_temp :long
     */
    public static final native int zoom_position_down(int mode, int frame_len, char [] temp_range, long obj_temp);
    /**
     * @param mode :int
     * @param frame_len :int
     * @param obj_temp :long
     */
    public static final native int zoom_center_up(int mode, int frame_len, long obj_temp);
    /**
     * @param mode :int
     * @param frame_len :int
     * @param obj_temp :long
     */
    public static final native int zoom_center_down(int mode, int frame_len, long obj_temp);
    /**
     * @param mode :int
     * @param frame_len :int
     * @param obj_temp :long
     */
    public static final native int set_tpd_recal(int mode, int frame_len, long obj_temp);

    public static final native int start_capture(long handle);

    public static final native int exit_capture(long handle);

    public static final native int get_capture_data(long handle);

    public static final native int add_dp(char[] temp_map, long handle);

    public static final native int remove_dp(char[] temp_map, long handle);

    public static final native int revcover_enable(long handle);

    public static final native int revcover_disable(long handle);


    /**
     * Returns 0 when the flash manufacturer is recognised and its status register reads back as
     * expected after being cleared, otherwise -1.
     */
    public static byte flash_status_check(long handle)
    {
        // The manufacturer code is taken from byte 2 of this 6-byte ID.
        byte [] flash_id = new byte[6];
        byte [] rst= new byte[1];

        spi_read_id(flash_id, handle);

        // Masking is needed because Java bytes are signed: 0xC2 arrives as -62 and would never
        // equal MXIC_MANU_ID without & 0xFF.
        if((flash_id[2] & 0xFF) == MXIC_MANU_ID){
            // Writes 0 to status register 0, then reads it back to confirm the write took effect.
            spi_write_status((byte)0,(byte)0, handle);
            spi_read_status ((byte)0, rst, handle);
            if(rst[0] != 0) {
                return -1;
            }
        }else if((flash_id[2] & 0xFF) == WINBOND_MANU_ID){
            spi_write_status((byte)1,(byte)0, handle);
            spi_read_status((byte)1, rst, handle);

            // For this manufacturer a read-back of 0x2 in status register 1 is accepted as well as
            // 0.
            if((rst[0] == 0) || (rst[0] == 0x2)){
                ;
            }else{
                return -1;
            }
        }else if((flash_id[2] & 0xFF) == GIGADEVICE_MANU_ID){
            spi_write_status((byte)1,(byte)0, handle);
            spi_read_status((byte)1, rst, handle);

            if((rst[0] != 0)) {
                return -1;
            }
        }else{
            // An unrecognised manufacturer fails before any status register is written.
            return -1;
        }

        return 0;
    }

    /**
     * Flashes a 262144-byte image. The steps run in a fixed order: enter update mode, check the
     * flash, erase, verify the erase, write, verify the write, then write the tag and reset. Any
     * check failure returns before the tag is written.
     */
    public static int updatefirmwear(byte [] f_data, int f_size, long handle)
    {
        byte [] data_4k_tmp = new byte [SECTOR_LEN];
        byte [] data_tmp = new byte [1];

        int j, cnt;

        // 262144 = 64 sectors × 4096 bytes, which matches the 64-sector erase and the 64 *
        // SECTOR_LEN write below. Only f_size is checked, so f_data itself must hold at least that
        // many bytes.
        if((handle == 0) || (f_data == null) || (f_size != 262144))
        {
            Log.d(TAG, "write_data");
            return -1;
        }

        // The device status byte is kept at xdata address 0x000C.
        xdata_read((char)0x000C, (byte)1, data_tmp, handle);

        xdata_read((char)0x000C, (byte)1, data_tmp, handle);
        // Only a device reporting DEV_STATUS_CACHE is told to reset into update mode; any other
        // state skips the reset.
        if(data_tmp[0] == DEV_STATUS_CACHE)
        sys_reset_to_update_fw(handle);

        // Polls up to 100 times at 100 ms, about 10 s in total, and stops as soon as the status
        // reads DEV_STATUS_ROM.
        for(cnt = 0; cnt < 100; cnt++)
        {
            xdata_read((char)0x000C, (byte)1, data_tmp, handle);
            if(data_tmp[0] == DEV_STATUS_ROM)
                break;

            try{
                Thread.sleep(100);
            }catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        // After the wait, only DEV_STATUS_CACHE counts as failure; any other status carries on to
        // the flash check.
        xdata_read((char)0x000C, (byte)1, data_tmp, handle);
        if(data_tmp[0] == DEV_STATUS_CACHE)
        {
            Log.d(TAG, "reset_to_update_fw fail");
            return FWUP_ERROR_RE2FW;
        }
        // read flash ID and clear its status register
        data_tmp[0] = flash_status_check(handle);
        // flash_status_check returns a byte, so its -1 is stored as a byte and caught here as
        // nonzero.
        if(data_tmp[0] != 0)
        {
            Log.d(TAG, "flash_status_check");
            return FWUP_ERROR_CHECK_SPI;
        }
        // Erases 64 sectors from address 0, covering exactly the 256 KiB the image will occupy.
        spi_erase_sector(0, (char)64, handle);
        // check first 4k erase data
        spi_read(0, SECTOR_LEN, data_4k_tmp, handle);
        spi_read(0, SECTOR_LEN, data_4k_tmp, handle);
        // Erased flash reads as 0xFF. The cast is needed because the bytes are signed: 0xFF
        // compares as -1.
        for(j = 0; j < SECTOR_LEN; j++)
        {
            if(data_4k_tmp[j] != (byte)0xFF)
            {
                Log.d(TAG, "check first 4k erorr j=" + j + ":" + data_4k_tmp[j]);
                return FWUP_ERROR_CHECK_ERASE;
            }
        }
        // check last 4k erase data
        spi_read((SECTOR_LEN * 63), SECTOR_LEN, data_4k_tmp, handle);
        for(j = 0; j < SECTOR_LEN; j++)
        {
            if(data_4k_tmp[j] != (byte)0xFF)
            {
                Log.d(TAG, "check last 4k erorr");
                return FWUP_ERROR_CHECK_ERASE;
            }
        }
        //  write firmware
        spi_write(0, 64 * SECTOR_LEN, f_data, handle);
        // read first 4k
        spi_read(0, SECTOR_LEN, data_4k_tmp, handle);
        for(j = 0; j < SECTOR_LEN; j++)
        {
            if(data_4k_tmp[j] != f_data[j])
            {
                Log.d(TAG, "check first 4k erorr j=" + j + ":" + data_4k_tmp[j]);
                return FWUP_ERROR_CHECK_FW;
            }
        }
        // read last 4k
        spi_read((SECTOR_LEN * 63), SECTOR_LEN, data_4k_tmp, handle);
        for(j = 0; j < SECTOR_LEN; j++)
        {
            // Compares against the same offset in the image, 258048 + j.
            if(data_4k_tmp[j] != f_data[j + (SECTOR_LEN * 63)])
            {
                Log.d(TAG, "check last 4k erorr");
                return FWUP_ERROR_CHECK_FW;
            }
        }
        //update tag
        spi_write_tag(handle);
        sys_reset_to_rom(handle);
        return 0;
    }

    /**
     * Classifies a frame of 16-bit values against two temperature thresholds. Returns -1 for a
     * null frame or a proportion above 1, 2 when too many pixels are at or below below_temp_data,
     * 1 when too many are at or above above_temp_data, and 0 otherwise.
     */
    public static int gain_switch_detect(byte [] temp_frame, Libirprocess.ImageRes_t image_res, Libirprocess.GainSwitchParam_t gain_switch_param){


        int res = -1;
        int j;
        int temp_data;
        int above_cnt = 0;
        int below_cnt = 0;

        if(temp_frame == null){
            return res;
        }

        // A proportion of exactly 1 passes this check but can never trigger, because a count
        // cannot exceed width*height.
        if((gain_switch_param.below_pixel_prop > 1) || (gain_switch_param.above_pixel_prop > 1)){
            return res;
        }

        res = 0;
        for (j = 0; j < (image_res.width * image_res.height); j++) {

            // Pixels are little-endian 16-bit values, so the frame needs at least 2*width*height
            // bytes. For example, the bytes 0x10, 0x27 give 0x2710 = 10000.
            temp_data = ((temp_frame[j*2] & 0xff) + ((temp_frame[j*2+1] & 0xff) << 8));
            // The above test comes first, so when the thresholds overlap a pixel counts only as
            // above.
            if(temp_data >= gain_switch_param.above_temp_data){
                above_cnt++;

            }else if(temp_data <= gain_switch_param.below_temp_data){
                below_cnt++;
            }
        }

        // The below test wins when both counts pass. At 256×192 = 49152 pixels with a proportion
        // of 0.1, more than 4915.2 pixels (at least 4916) must match.
        if(below_cnt > image_res.width * image_res.height * gain_switch_param.below_pixel_prop){

                res = 2;
        }else if(above_cnt > image_res.width * image_res.height * gain_switch_param.above_pixel_prop){
                res = 1;
        }


        return res;
    }

    /**
     * Returns 1 when more than width*height*prop pixels reach the threshold, 0 when fewer do, and
     * -1 for a null frame or a proportion above 1. A threshold of 0 counts every pixel.
     */
    public  static  int overexposure_detect(byte [] temp_frame, Libirprocess.ImageRes_t image_res, int overexposure_temp_data, float overexposure_pixel_prop){


        int res = 0;
        int j;
        int overexposure_cnt = 0;

        if((temp_frame == null)){
            return -1;
        }

        if((overexposure_pixel_prop > 1)){
            return -1;
        }

        // Uses the same little-endian 16-bit pixel layout as gain_switch_detect.
        for (j = 0; j < (image_res.width * image_res.height); j++) {
            if (((temp_frame[j * 2] & 0xff) + ((temp_frame[j * 2 + 1] & 0xff) << 8)) >= (overexposure_temp_data)) {
                overexposure_cnt++;
            }
        }

        if(overexposure_cnt > image_res.width * image_res.height * overexposure_pixel_prop){
                res = 1;
        }



        return res;
    }

    /**
     * Per-frame gain switching. switch_info carries state across calls, so the same instance must
     * be passed for every frame. Returns -2 while waiting after a switch, 0 or 1 for the gain just
     * selected, and -1 on error or when no switch is made.
     */
    public static int auto_gain_switch(byte [] temp_frame, Libirprocess.ImageRes_t image_res, Libirprocess.AutoGainSwitchInfo_t switch_info, Libirprocess.GainSwitchParam_t gain_switch_info, long handle){

        int detect_flag = 0;
        int res = -1;
        char [] temp_data = new char[1];
        int read_temp_ret = 0;

        // After a switch, the next waiting_frame_cnt+1 calls return -2. With waiting_frame_cnt =
        // 5, calls 1 to 6 are skipped and call 7 detects again.
        if(switch_info.switched_flag > 0){
            switch_info.cur_switched_cnt++;
            if(switch_info.cur_switched_cnt > switch_info.waiting_frame_cnt){
                switch_info.switched_flag = 0;
                switch_info.cur_switched_cnt = 0;
            }

            return -2;
        }

        detect_flag = gain_switch_detect(temp_frame, image_res, gain_switch_info);

        if(detect_flag < 0){
            return -1;
        }
        // A hot result (1) counts toward gain 0 and a cold result (2) toward gain 1. A frame with
        // no result, or the opposite result, resets the other run.
        if(detect_flag == 1){
            switch_info.cur_detected_low_cnt++;
            switch_info.cur_detected_high_cnt = 0;
        }else if(detect_flag == 2){
            switch_info.cur_detected_high_cnt++;
            switch_info.cur_detected_low_cnt = 0;
        }else {
            switch_info.cur_detected_low_cnt = 0;
            switch_info.cur_detected_high_cnt = 0;

        }

        // A switch needs switch_frame_cnt+1 consecutive frames in the same direction. The waiting
        // period starts even when the gain is already at the target, in which case the call
        // returns -1.
        if((switch_info.cur_detected_low_cnt > switch_info.switch_frame_cnt) || (switch_info.cur_detected_high_cnt > switch_info.switch_frame_cnt)){
            switch_info.cur_detected_low_cnt = 0;
            switch_info.cur_detected_high_cnt = 0;
            switch_info.switched_flag = 1;
            switch_info.cur_switched_cnt = 0;

            // Reads the current GAIN_SEL so the value is written only when it actually changes.
            read_temp_ret = get_prop_tpd_params(Libircmd.TPD_PROP_GAIN_SEL, temp_data, handle);
            if(read_temp_ret < 0){
                return -1;
            }

            Log.e("auto_gain_switch", "temp_frame[100]" + temp_frame[100] + " " + (float)(temp_frame[100] / 64 - 273) + " " + temp_data[0] + " " + detect_flag);

           if((detect_flag == 1) && (temp_data[0] != 0)){
                set_prop_tpd_params(Libircmd.TPD_PROP_GAIN_SEL, (char) 0, handle);
                res = 0;
            }else if((detect_flag == 2) && (temp_data[0] != 1)){
                set_prop_tpd_params(Libircmd.TPD_PROP_GAIN_SEL, (char) 1, handle);
                res = 1;
            }

        }

        return res;
    }

    /**
     * Every 10th call, checks the frame against the threshold for the current gain. On
     * overexposure it closes the shutter and disables auto shutter control. Once the counter
     * passes overexposure_frame_threshold with no overexposure, it undoes that. Returns -2 on
     * skipped calls, 0 on close, 1 on reopen, and -1 otherwise.
     */
    public static int avoid_overexposure(byte [] temp_frame, Libirprocess.ImageRes_t image_res, int high_gain_overexposure_temp_data, int low_gain_overexposure_temp_data, float overexposure_pixel_prop, int overexposure_frame_threshold, long handle){
        int detect_flag = 0;
        int res = -1;
        char [] temp_data = new char[1];
        int read_temp_ret = 0;
        int overexposure_temp_data = 0;

        // Counts every call, including the skipped ones, so the threshold below is measured in
        // calls.
        overexposure_frame_cnt++;

        // only check every 10th frame
        if((overexposure_frame_cnt % 10) != 0){
            return -2;
        }

        read_temp_ret = get_prop_tpd_params(Libircmd.TPD_PROP_GAIN_SEL, temp_data, handle);
        if(read_temp_ret < 0){
            return -1;
        }

        // GAIN_SEL 1 uses the high-gain threshold and 0 uses the low-gain one. Any other value
        // gives a threshold of 0, which counts every pixel and reports overexposure for any
        // proportion below 1.
        if(temp_data[0] == 1){
            overexposure_temp_data = high_gain_overexposure_temp_data;
        }else if(temp_data[0] == 0){
            overexposure_temp_data = low_gain_overexposure_temp_data;
        }else {
            overexposure_temp_data = 0;
        }

        detect_flag = overexposure_detect(temp_frame, image_res, overexposure_temp_data, overexposure_pixel_prop);
        if(detect_flag < 0){
            return -1;
        }

        // The counter is not reset here, so it keeps growing while overexposure continues.
        if(detect_flag == 1){

                Libircmd.shutter_manual_switch(Libircmd.SHUTTER_CLOSE, handle);
                Libircmd.shutter_sta_set(Libircmd.SHUTTER_CTL_DIS, handle);
            last_detect_flag = 1;
            res = 0;
        }else {
            // This is only reached on every 10th call, so reopening happens at the first multiple
            // of 10 above the threshold. A threshold of 25 is acted on at call 30, and after the
            // reset the next check is at 10.
            if(overexposure_frame_cnt > overexposure_frame_threshold) {
                overexposure_frame_cnt = 0;
                // The shutter is reopened only if this code closed it. Auto control is re-enabled
                // before opening, the reverse of the closing order.
                if(last_detect_flag == 1) {
                    Libircmd.shutter_sta_set(Libircmd.SHUTTER_CTL_EN, handle);
                    Libircmd.shutter_manual_switch(Libircmd.SHUTTER_OPEN, handle);
                    last_detect_flag = 0;

                    res = 1;
                }
            }
        }

        return res;
    }

}
