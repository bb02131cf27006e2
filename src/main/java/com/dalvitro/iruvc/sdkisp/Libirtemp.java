package com.dalvitro.iruvc.sdkisp;

import android.graphics.Point;
import android.graphics.Rect;

import com.dalvitro.iruvc.utils.Line;

public class Libirtemp {
    private static final String TAG = "Libirtemp";
    public static final int IRTEMP_LOG_DEBUG = 0;
    public static final int IRTEMP_LOG_ERROR = 1;
    public static final int IRTEMP_LOG_NO_PRINT = 2;
    public int scale;
    public int length;
    public byte[] data;
    public TempDataRes_t  tempDataRes_t;

    /**
     * These are mutable statics, so reassigning one changes the type tag for every later result.
     */
    public static int TYPE_GLOBAL = 3;//全图测温
    public static int TYPE_POINT = 0;//点测温
    public static int TYPE_LINE = 1;//线测温
    public static int TYPE_RECT = 2;//框测温

    public static final int IRTEMP_SUCCESS = 0;
    public static final int IRTEMP_ERROR_PARAM = -1;
    public static final int MEMORY_ALLOC_FAIL = -2;
    public static final int FILE_OPERATION_FAIL = -3;
    /**
     * 单点定温
     */
    public static final int SINGLE_POINT = 0;
    /**
     * 双点定温
     */
    public static final int DOUBLE_POINT = 1;
    /**
     * 对应 DOUBLE_POINT 模式下的各定温点情况：无过温
     */
    public static final int TEMP_NORMAL = 0;
    /**
     * 对应 DOUBLE_POINT 模式下的各定温点情况：过高温
     */
    public static final int OVER_HEAT = 1;
    /**
     * 对应 DOUBLE_POINT 模式下的各定温点情况：过低温
     */
    public static final int OVER_COLD = 2;

    /**
     * Divisor applied to every raw value before the Kelvin offset. Zero makes every result
     * infinite or NaN, because the division is done in floating point.
     */
    public void setScale(int scale) {
        this.scale = scale;
    }

    public Libirtemp() {
        // Default divisor of 64, so raw values are read as Kelvin times 64.
        scale = 64;
    }

    public Libirtemp(int width, int height) {
        scale = 64;
        tempDataRes_t = new TempDataRes_t();
        // Width and height are stored as char, so values are kept modulo 65536 and a negative
        // argument wraps to a large positive size. length and data still use the original ints.
        tempDataRes_t.width = (char) width;
        tempDataRes_t.height = (char) height;
        length = width * height;
        // Two bytes per pixel: a 256x192 frame has length 49152 and needs a 98304-byte buffer.
        data = new byte[length * 2];
    }

    /**
     * Copies exactly length * 2 bytes into the buffer made by the sized constructor. The
     * no-argument constructor leaves data null, so this throws there. A shorter source array also
     * throws.
     */
    public void settempdata(byte[] bytes) {
        System.arraycopy(bytes, 0, data, 0, length * 2);
    }



    public class Dot_t {
        public int x;
        public int y;
    }

    public class Line_t {
        int start_x;
        int start_y;
        int end_x;
        int end_y;
    }

    public class Area_t {
        public int start_x;
        public int start_y;
        public int width;
        public int height;
    }

    public class TempThreshold_t {
        public int lower_limit;
        public int upper_limit;
    }

    /**
     * Temperatures are kept as unsigned 16-bit raw values in the same units as the frame buffer.
     * Both coordinate holders are created up front so native code can fill them in.
     */
    public class TempInfo_t {
        public char min_temp;
        public char max_temp;
        public char avr_temp;
        public Dot_t max_cord;
        public Dot_t min_cord;

        public TempInfo_t() {
            max_cord = new Dot_t();
            min_cord = new Dot_t();
        }
    }

    /**
     * Temperatures are in degrees Celsius after conversion. index is never set here and stays at
     * 0.
     */
    public class TemperatureSampleResult {
        public int index;
        public int type;
        public float minTemperature;
        public float maxTemperature;
        public float averageTemperature;
        public Point minTemperaturePixel = new Point();
        public Point maxTemperaturePixel = new Point();
    }

    /**
     * Samples one pixel, so min, max and average all hold the same value. Both pixel fields refer
     * to the caller's Point object itself, not to a copy.
     */
    public TemperatureSampleResult getTemperatureOfPoint(Point point) {
        TemperatureSampleResult temperatureSample = new TemperatureSampleResult();
        temperatureSample.type = TYPE_POINT;
        char [] mytemp = new char[1];
        Dot_t mypoint = new Dot_t();
        mypoint.x = point.x;
        mypoint.y = point.y;
        get_point_temp(data, tempDataRes_t, mypoint, mytemp);
        // Raw values are Kelvin in 1/scale steps: with scale 64, a raw 19200 gives 19200/64 -
        // 273.15 = 26.85 °C. The native return code is ignored, so a failed lookup still converts
        // whatever mytemp[0] holds, which starts as 0.
        float temperature = (float) (mytemp[0] / (float) scale - 273.15);
        temperatureSample.minTemperature = temperature;
        temperatureSample.maxTemperature = temperature;
        temperatureSample.averageTemperature = temperature;
        temperatureSample.minTemperaturePixel = point;
        temperatureSample.maxTemperaturePixel = point;
        return temperatureSample;
    }

    /**
     * The native call fills tempInfo with raw min, max and average values and their coordinates. These
     * are converted here with the same scale and Kelvin offset used for points. Line ends are
     * passed through without clamping to the frame.
     */
    public TemperatureSampleResult getTemperatureOfLine(Line line) {
        TemperatureSampleResult temperatureSample = new TemperatureSampleResult();
        temperatureSample.type = TYPE_LINE;
        Line_t myline = new Line_t();
        myline.start_x = line.start.x;
        myline.start_y = line.start.y;
        myline.end_x = line.end.x;
        myline.end_y = line.end.y;
        TempInfo_t tempInfo = new TempInfo_t();
        get_line_temp(data, tempDataRes_t, myline, tempInfo);
        // Adding 0.0 widens the unsigned char to double before the division, so no integer
        // truncation happens.
        double min_temp = (tempInfo.min_temp + 0.0) / scale;
        temperatureSample.minTemperature = (float) (min_temp - 273.15);
        double max_temp = (tempInfo.max_temp + 0.0) / scale;
        temperatureSample.maxTemperature = (float) (max_temp - 273.15);
        double avg_temp = (tempInfo.avr_temp + 0.0) / scale;
        temperatureSample.averageTemperature = (float) (avg_temp - 273.15);
        temperatureSample.minTemperaturePixel.x = tempInfo.min_cord.x;
        temperatureSample.minTemperaturePixel.y = tempInfo.min_cord.y;
        temperatureSample.maxTemperaturePixel.x = tempInfo.max_cord.x;
        temperatureSample.maxTemperaturePixel.y = tempInfo.max_cord.y;
        return temperatureSample;
    }

    /**
     * Negative left and top values are raised to 0 before the area is built.
     */
    public TemperatureSampleResult getTemperatureOfRect(Rect rect) {
        TemperatureSampleResult temperatureSample = new TemperatureSampleResult();
        temperatureSample.type = TYPE_RECT;
        TempInfo_t tempInfo = new TempInfo_t();
        Area_t myarea = new Area_t();
        myarea.start_x = rect.left > 0 ? rect.left : 0;
        myarea.start_y = rect.top > 0 ? rect.top : 0;
        // Clamps the right edge to width - 1 and turns it into a span from start_x.
        // Rect(10,5,400,300) on a 256x192 frame gives width 255 - 10 = 245. A right edge left of
        // start_x gives a negative width, which is passed on unchanged.
        myarea.width = (rect.right < tempDataRes_t.width ? rect.right : tempDataRes_t.width - 1) - myarea.start_x;
        // Same clamp for the bottom edge against height - 1. Like the width, the result counts
        // from start_y to the last row and is not inclusive of both ends.
        myarea.height = (rect.bottom < tempDataRes_t.height ? rect.bottom : tempDataRes_t.height - 1) - myarea.start_y;
        get_rect_temp(data, tempDataRes_t, myarea, tempInfo);
        double min_temp = (tempInfo.min_temp + 0.0) / scale;
        temperatureSample.minTemperature = (float) (min_temp - 273.15);
        double max_temp = (tempInfo.max_temp + 0.0) / scale;
        temperatureSample.maxTemperature = (float) (max_temp - 273.15);
        double avg_temp = (tempInfo.avr_temp + 0.0) / scale;
        temperatureSample.averageTemperature = (float) (avg_temp - 273.15);
        temperatureSample.minTemperaturePixel.x = tempInfo.min_cord.x;
        temperatureSample.minTemperaturePixel.y = tempInfo.min_cord.y;
        temperatureSample.maxTemperaturePixel.x = tempInfo.max_cord.x;
        temperatureSample.maxTemperaturePixel.y = tempInfo.max_cord.y;
        return temperatureSample;
    }

    public TemperatureSampleResult getTemperatureOfGlobal() {
        // Uses the last valid column and row as right and bottom, so after the clamp in
        // getTemperatureOfRect the area spans width - 1 by height - 1 from the origin.
        Rect rect = new Rect(0, 0, tempDataRes_t.width - 1, tempDataRes_t.height - 1);
        return getTemperatureOfRect(rect);
    }

    public class TempDataRes_t {
        public char height;
        public char width;
    }

    public class SearchInfo_t {
        public char start_point;
        public char end_point;
    }

    public class KtInfo_t {
        public char start_addr;
        public char end_addr;
    }

    public class VtempInfo_t {
        public char Address_CA;
        public short Ktemp;
        public short Btemp;
    }

    public class CaliPoint_t {
        public int TH;
        public int TL;
    }

    public class CaliFactor_t {
        public int Kn;
        public int Bn;
    }

    /**
     * Static nested class, so it can be created without a Libirtemp instance, unlike the other
     * structs. All fields default to 0.
     */
    public static class EnvParam_t {
        public int EMS = 0;
        public int TAU = 0;
        public int Ta = 0;
        public int Tu = 0;
    }

    public class EnvFactor_t {
        public int K_E;
        public int B_E;
    }

    public class NucFactor_t {
        public int P0;
        public int P1;
        public int P2;
    }

    public class VTempSet_t {
        public int VTemp_High;
        public int VTemp_Low;
    }

    public class EnvTemp_t {
        public double T_high;
        public double T_low;
    }

    public class ReCaliFactor_t {
        public int K;
        public int B;
    }

    /**
     * 函数功能：对大图的指定点测温并转成实际全图温度
     *
     * @param src     输入参数，大图原始数据
     * @param bmInfo  输入参数，大图的宽高等信息
     * @param dot     输入参数，测温点坐标
     * @param tempout 输出参数，温度值
     * @return 是否获取，0——成功，-1——失败
     */
    public static native int get_point_temp(byte[] src, TempDataRes_t bmInfo, Dot_t dot, char[] tempout);

    public static native char calculate_tau(char per1, char per2, char per3, char per4);

    public static native int read_tau(char[] tep, float distance, float Tu, float tau_per, char[] Table);

    public static native int write_tau(char[] out, float distance, float Tu, float tau_per, char Table);

    public static native int find_start_and_end_addr(char[] is_logi_addr, SearchInfo_t searchInfo, char point, KtInfo_t ktInfo);

    /**
     * 函数功能：对大图的指定区域测温并转成实际全图温度
     *
     * @param src     输入参数，大图原始数据
     * @param bmInfo  输入参数，大图的宽高等信息
     * @param area    输入参数，测温的区域
     * @param tempout 输出参数，温度值
     * @return 是否获取，0——成功，-1——失败
     */
    public static native int get_rect_temp(byte[] src, TempDataRes_t bmInfo, Area_t area, TempInfo_t tempout);

    /**
     * 函数功能：对大图的指定线测温并转成实际全图温度
     *
     * @param src     输入参数，大图原始数据
     * @param bmInfo  输入参数，大图的宽高等信息
     * @param al      输入参数，测温的线
     * @param tempout 输出参数，温度值
     * @return 是否获取，0——成功，-1——失败
     */
    public static native int get_line_temp(byte[] src, TempDataRes_t bmInfo, Line_t al, TempInfo_t tempout);

    /**
     * 函数功能：温度数据彩色映射
     *
     * @param src 输入参数，大图原始数据
     * @param max 输入参数，最高值
     * @param dst 输出参数，8位彩色图数据
     * @return 是否获取，0——成功，-1——失败
     */
    public static native int remap_temp(char[] src, char max, char[] dst);

    /**
     * 函数功能：对大图的指定点测温并转成实际全图温度
     *
     * @param src     输入参数，大图原始数据
     * @param bmInfo  输入参数，大图的宽高等信息
     * @param nuc_tmp 输出参数，原始温度
     * @return 是否获取，0——成功，-1——失败
     */
    public static native int get_NUC_value(char[] src, TempDataRes_t bmInfo, Dot_t dot, char[] nuc_tmp);

    /**
     * 函数功能：带环境补偿的温度换算
     *
     * @param nuc   输入参数，大图温度，此数据不应进行图像歪邪校正处理、滤波处理等
     * @param index 输入参数，标定数据的列索引
     * @param cmp   输出参数，带环境补偿的大图温度
     * @return 是否获取，0——成功，-1——失败
     */
    public static native int recalc_NUC_with_env_correct(EnvFactor_t nuc, char index, char[] cmp);

    /**
     * 函数功能：带环境补偿的温度换算
     *
     * @param nuc  输入参数，大图温度，此数据不应进行图像歪邪校正处理、滤波处理等
     * @param temp 输入参数，待转换的环境补偿温度
     * @param cmp  输出参数，360X240格式的大图Y16格式数据
     * @return 是否获取，0——成功，-1——失败
     */
    public static native int reverse_calc_NUC_with_env_correct(NucFactor_t nuc, double temp, char[] cmp);

    /**
     * 函数功能：不带环境补偿的温度反算
     *
     * @param nuc  输入参数，大图温度，此数据不应进行图像歪邪校正处理、滤波处理等
     * @param temp 输入参数，待转换的环境补偿温度
     * @param cmp  输出参数，360X240格式的大图Y16格式数据
     * @return 是否获取，0——成功，-1——失败
     */
    public static native int reverse_calc_NUC_without_env_correct(EnvFactor_t nuc, char temp, char[] cmp);

    /**
     * 函数功能：两个拟合点计算拟合曲线
     *
     * @param cali_vtemp 输入参数，校准时的VTEMP值
     * @param cal_digtal 输入参数，校准时的实测值
     * @param env_temp   输入参数，环境系数
     * @return 是否获取，0——成功，-1——失败
     */
    public static native int calculate_KE_and_BE(EnvParam_t cali_vtemp, NucFactor_t cal_digtal, int model, EnvFactor_t env_temp);

    /**
     * 函数功能：两个拟合点计算新的拟合曲线
     *
     * @param new_vtemp 输入参数，需要校准的环境补偿前V值
     * @param cal_digtal 输入参数，对应的理想温度原始值
     * @param model   输入参数，温度的选择
     * @param solution 输入参数，上面两个参数对应的K和B
     * @return 是否获取，0——成功，-1——失败
     */
    public static native int calculate_new_KE_and_BE(EnvParam_t new_vtemp, NucFactor_t cal_digtal, int model, EnvFactor_t solution);

    /**
     * 函数功能：计算标定数值
     *
     * @param Vtemp_calibration_points 输入参数，校准时的VTemp数值
     * @param Temp_calibration_points  输入参数，校准时的环境补偿前后数值
     * @param Cal_Point_Info  输入参数，是否使用双点标定
     * @param KB_output 输出参数，标定系数
     * @return 是否获取，0——成功，-1——失败
     */
    public static native int calculate_Kn_and_Bn(VtempInfo_t Vtemp_calibration_points, KtInfo_t Temp_calibration_points, CaliPoint_t Cal_Point_Info, CaliFactor_t KB_output);

    /**
     * 函数功能：双点定温重标定变温前后的补偿系数
     *
     * @param ori_solution 输入参数，原始K和B
     * @param temp_cal_param 输入参数，定温点的VP温度
     * @param Tem_temp   输入参数，高低温的温度点设置值
     * @param new_solution 输出参数，重新修定后的K和B
     * @return 是否获取，0——成功，-1——失败
     */
    public static native int double_point_recalibrate_KB(CaliFactor_t ori_solution, VTempSet_t temp_cal_param, EnvTemp_t Tem_temp, ReCaliFactor_t new_solution);

    /**
     * 函数功能：单点定温重标定变温前后的补偿系数
     *
     * @param ori_solution 输入参数，原始K和B
     * @param V_temp     输入参数，定温点的VP温度
     * @param env_temp   输入参数，环境温度值
     * @param new_solution 输出参数，重新修定后的K和B
     * @return 是否获取，0——成功，-1——失败
     */
    public static native int single_point_recalibrate_KB(CaliFactor_t ori_solution, int V_temp, double env_temp, ReCaliFactor_t new_solution);

    /**
     * 函数功能：查找带环境补偿的温度值
     *
     * @param inparam 输入参数，环境参数
     * @param curFactor 输入参数，重标定后的K和B
     * @param table_per 输入参数，标定数据的列索引
     * @param kt 输出参数，不含环境温度的温度数据
     * @return 是否获取，0——成功，-1——失败
     */
    public static native int env_temp_calculate(CaliFactor_t inparam, ReCaliFactor_t curFactor, char table_per, double[] kt);

    /**
     * 函数功能：判断温度值是否符合温度阈值条件
     *
     * @param threshold 阈值区间（摄氏度）
     * @param temp      待判断的温度值
     * @return 是否符合温度条件：IRTEMP_ERROR_PARAM（-1）：数据错误。<br>
     * TEMP_NORMAL（0）：无过温。<br>OVER_HEAT（1）:过高温。<br>OVER_COLD（2）：过低温。
     */
    public static native int point_over_threshold_alarm(TempThreshold_t threshold, char temp);


    /**
     * 函数功能：判断框、线的温度信息是否符合温度阈值条件
     *
     * @param threshold 阈值区间（摄氏度）
     * @param info      线/框的温度信息
     * @return 是否符合温度条件：IRTEMP_ERROR_PARAM:数据错误。<br>
     * TEMP_NORMAL:无过温。<br>OVER_HEAT:过高温。<br>OVER_COLD:过低温。
     */
    public static native int line_rect_over_threshold_alarm(TempThreshold_t threshold, TempInfo_t info);

    /**
     * 函数功能：日志模式注册
     *
     * @param mode 日志模式：<br>
     *             IRTEMP_LOG_DEBUG : 简易调试模式，可打印任意点温度。<br>
     *             IRTEMP_LOG_ERROR : 标准接入模式，打印日志。<br>
     *             IRTEMP_LOG_NO_PRINT :集成模式，不打印SDK 日志。
     */
    public static native void irtemp_log_register(int mode);

    /**
     * 函数功能：获取当前 SDK 版本信息
     */
    public static native String irtemp_version();

    static {
        // Every native method above needs the irtemp library. Loading happens when the class is
        // initialized, and an UnsatisfiedLinkError is thrown there if the library is missing.
        System.loadLibrary("irtemp");
    }
}
