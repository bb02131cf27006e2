/*
 * Decodes device part-number and serial-number strings into PNInfo and SNInfo objects by cutting
 * them at fixed character positions. The layout is chosen by DeviceType, and each field is left
 * null when the string is too short or the code is not listed. The class also builds 256-entry
 * pseudocolor tables: generatePseudocolorData interpolates between colour stops through
 * generateDataByTwoColor and mergeBytes, and the two convert methods unpack such byte tables into
 * int triplets, either as RGB or after conversion to YCbCr. The remaining helpers format the
 * current time, format one byte as hex, and load an asset into memory. Every method is static and
 * keeps no state between calls.
 */
package com.gartelor.iruvc.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {
    /**
     * Public mutable static shared by every caller in the process. It starts as an empty string,
     * and nothing in this class reads or writes it.
     */
    public static String CURRENT_SOURCE_MODE = "";

    private static final String TAG = "CommonUtils";

    /**
     * Returns an empty PNInfo for any deviceType outside the three listed groups, including null.
     * Only a null or empty pn throws, and it does so before any field is parsed.
     */
    public static PNInfo getPNInfo(DeviceType deviceType, String pn) {
        if (pn == null || TextUtils.isEmpty(pn)) {
            throw new RuntimeException("Invalid parameter.");
        }
        PNInfo pnInfo = new PNInfo();
        if (DeviceType.P2.equals(deviceType)) {
            // Characters 0 to 6 form the product name. A pn shorter than 7 leaves it null.
            String productName = pn.length() >= 7 ? pn.substring(0, 7) : null;
            pnInfo.setProductName(productName);

            String resolution = null;
            if (pn.length() >= 10) {
                // Characters 7 to 9 choose between two known resolutions. Any other code leaves
                // resolution null.
                String s = pn.substring(7, 10);
                if (s.equals("256")) {
                    resolution = "256*192";
                } else if (s.equals("160")) {
                    resolution = "160*120";
                }
            }
            pnInfo.setResolution(resolution);

            String cameraLens = null;
            if (pn.length() >= 16) {
                String s = pn.substring(10, 13);
                try {
                    // The three characters 10 to 12 are divided by ten, so "045" becomes 4.5 and
                    // the text "4.5". A non-numeric field is logged and kept as the raw three
                    // characters, still wrapped in the prefix and the "mm" suffix.
                    s = (float) (Integer.parseInt(s) / 10.0) + "";
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                cameraLens = "焦距" + s + "mm";
            }
            pnInfo.setCameraLens(cameraLens);

            CommonParams.GainMode gainMode = null;
            if (pn.length() >= 17) {
                // Character 16 is the gain code. H maps to high gain, S maps to high-low, and
                // anything else leaves null.
                String s = pn.substring(16, 17);
                if (s.equals("H")) {
                    gainMode = CommonParams.GainMode.GAIN_MODE_HIGH;
                } else if (s.equals("S")) {
                    gainMode = CommonParams.GainMode.GAIN_MODE_HIGH_LOW;
                }
            }
            pnInfo.setGainMode(gainMode);

            String measurement = null;
            if (pn.length() >= 19) {
                // Characters 17 and 18 select one of three measurement labels. Any other pair
                // leaves null.
                String s = pn.substring(17, 19);
                if (s.equals("WR")) {
                    measurement = "工业测温";
                } else if (s.equals("CR")) {
                    measurement = "生物测温";
                } else if (s.equals("NR")) {
                    measurement = "无测温";
                }
            }
            pnInfo.setMeasurement(measurement);

            String reserved = null;
            String partNo = null;
            // Reserved and part number are set only when pn contains a dash, and the first dash is
            // the one used. With the dash at index 24, reserved is characters 19 to 23 and partNo
            // is everything after the dash. A dash at or before index 19 leaves reserved null, and
            // a trailing dash gives an empty partNo. Without a dash neither setter runs.
            if (pn.contains("-")) {
                int index = pn.indexOf("-");
                reserved = index > 19 ? pn.substring(19, index) : null;
                partNo = pn.length() > index ? pn.substring(index + 1) : null;
                pnInfo.setReserved(reserved);
                pnInfo.setPartNo(partNo);
            }
        } else if (DeviceType.TC1_C.equals(deviceType) || DeviceType.TC1_BE.equals(deviceType) || DeviceType.TC1_A.equals(deviceType)
                || DeviceType.TC1_AM.equals(deviceType) || DeviceType.WN_256.equals(deviceType)) {
                 /*
                （1）	产品名称：7位
                （2）	分辨率：3位
                （3）	镜头焦距：3位
                （4）	增益模式：1位
                （5）	测温类型：2位
                （6）	设备预留：2位
                （7）	生产序列号或其他：到结束
               */
            String productName = pn.length() >= 7 ? pn.substring(0, 7) : null;
            // Product name, resolution, lens and gain use the same positions and conversions as
            // the P2 branch. Only the accepted measurement codes and the tail after index 18
            // differ.
            pnInfo.setProductName(productName);

            String resolution = null;
            if (pn.length() >= 10) {
                String s = pn.substring(7, 10);
                if (s.equals("256")) {
                    resolution = "256*192";
                } else if (s.equals("160")) {
                    resolution = "160*120";
                }
            }
            pnInfo.setResolution(resolution);

            String cameraLens = null;
            if (pn.length() >= 16) {
                String s = pn.substring(10, 13);
                try {
                    s = (float) (Integer.parseInt(s) / 10.0) + "";
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                cameraLens = "焦距" + s + "mm";
            }
            pnInfo.setCameraLens(cameraLens);

            CommonParams.GainMode gainMode = null;
            if (pn.length() >= 17) {
                String s = pn.substring(16, 17);
                if (s.equals("H")) {
                    gainMode = CommonParams.GainMode.GAIN_MODE_HIGH;
                } else if (s.equals("S")) {
                    gainMode = CommonParams.GainMode.GAIN_MODE_HIGH_LOW;
                }
            }
            pnInfo.setGainMode(gainMode);

            String measurement = null;
            if (pn.length() >= 19) {
                // The third accepted code here is RR, where the P2 branch accepts NR.
                String s = pn.substring(17, 19);
                if (s.equals("WR")) {
                    measurement = "工业测温";
                } else if (s.equals("CR")) {
                    measurement = "生物测温";
                } else if (s.equals("RR")) {
                    measurement = "粗略测温";
                }
            }
            pnInfo.setMeasurement(measurement);

            String reserved = null;
            String sn = null;
            // Reserved is the two characters at 19 and 20. Index 21 belongs to neither field, so a
            // pn of exactly 22 characters yields an empty serial string.
            reserved = pn.length() > 21 ? pn.substring(19, 21) : reserved;
            // The serial number starts at index 22; a shorter pn leaves it null.
            sn = pn.length() > 21 ? pn.substring(22) : sn;
            pnInfo.setReserved(reserved);
            pnInfo.setPartNo(sn);
        } else if (DeviceType.WN_320.equals(deviceType) ||
                DeviceType.WN_384.equals(deviceType) ||
                DeviceType.WN_640.equals(deviceType) ||
                DeviceType.WN_1280.equals(deviceType) ||
                DeviceType.GL_640.equals(deviceType) ||
                DeviceType.GL_1280.equals(deviceType)) {
                /*
                （1）	机芯型号：0-6，7位
                （2）	8-10，3位：数值/10 + "mm"
                （3）	11-12，2位：数值/10，前缀"F"
                （4）	增益模式：14，1位
                （5）	测温类型：15-16，2位
                （6）	调焦模式：17，1位
                （7）	镜头序号：18，1位
                （8）	生产序列号或其他：从第20位起
               */
            String productName = pn.length() >= 7 ? pn.substring(0, 7) : null;
            // This group uses its own layout, and indexes 7, 13 and 19 are not read at all.
            pnInfo.setProductName(productName);

            String resolution = null;
            if (pn.length() >= 11) {
                // The resolution field receives a length, not a pixel size. Characters 8 to 10 are
                // divided by ten and suffixed with "mm", so "250" gives "25.0mm". A non-numeric
                // field keeps its raw text.
                String s = pn.substring(8, 11);
                try {
                    s = (float) (Integer.parseInt(s) / 10.0) + "";
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                resolution = s + "mm";
            }
            pnInfo.setResolution(resolution);

            String cameraLens = null;
            if (pn.length() >= 16) {
                // Characters 11 and 12 are divided by ten and prefixed with F, so "18" gives
                // "F1.8".
                String s = pn.substring(11, 13);
                try {
                    s = (float) (Integer.parseInt(s) / 10.0) + "";
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                cameraLens = "F" + s;
            }
            pnInfo.setCameraLens(cameraLens);

            CommonParams.GainMode gainMode = null;
            if (pn.length() >= 15) {
                // The gain code sits at index 14 in this layout, with the same H and S mapping as
                // above.
                String s = pn.substring(14, 15);
                if (s.equals("H")) {
                    gainMode = CommonParams.GainMode.GAIN_MODE_HIGH;
                } else if (s.equals("S")) {
                    gainMode = CommonParams.GainMode.GAIN_MODE_HIGH_LOW;
                }
            }
            pnInfo.setGainMode(gainMode);

            String measurement = null;
            if (pn.length() >= 17) {
                // Characters 15 and 16 hold the measurement code, and only WR and NR are
                // recognised.
                String s = pn.substring(15, 17);
                if (s.equals("WR")) {
                    measurement = "工业测温";
                } else if (s.equals("NR")) {
                    measurement = "单成像";
                }
            }
            pnInfo.setMeasurement(measurement);

            String focaType = null;
            if (pn.length() >= 18) {
                // Index 17 picks one of three focus labels from S, M or E. Other letters leave
                // null.
                String s = pn.substring(17, 18);
                if (s.equals("S")) {
                    focaType = "定焦";
                } else if (s.equals("M")) {
                    focaType = "手调";
                } else if (s.equals("E")) {
                    focaType = "电调";
                }
            }
            pnInfo.setFocusType(focaType);

            String cameraNo = null;
            if (pn.length() >= 19) {
                // Index 18 maps A or B to one of two lens labels.
                String s = pn.substring(18, 19);
                if (s.equals("A")) {
                    cameraNo = "该焦距、f数、调焦模式的第一款镜头";
                } else if (s.equals("B")) {
                    cameraNo = "第二款镜头";
                }
            }
            pnInfo.setCameraNo(cameraNo);

            // The part number starts at index 20; a shorter pn leaves it null.
            pnInfo.setPartNo(pn.length() >= 20 ? pn.substring(20) : null);
        }

        return pnInfo;
    }

    /**
     * Decodes a serial number by position. P2 and the TC1/WN_256 group use unrelated layouts, and
     * any other device type returns an empty SNInfo. A null or empty sn throws.
     */
    public static SNInfo getSNInfo(DeviceType deviceType, String sn) {
        if (sn == null || sn.equals("")) {
            throw new RuntimeException("Invalid parameter.");
        }
        SNInfo snInfo = new SNInfo();
        if (DeviceType.P2.equals(deviceType)) {
            String origin = null;
            if (sn.length() >= 1) {
                // The first character maps Y or R to an origin code. Any other character leaves
                // null.
                String s = sn.substring(0, 1);
                if (s.equals("Y")) {
                    origin = "YF";
                } else if (s.equals("R")) {
                    origin = "AR";
                }
            }
            snInfo.setOrigin(origin);

            String modelName = null;
            if (sn.length() >= 3) {
                // Characters 1 and 2 are checked against three exact pairs first. The last case
                // matches any pair starting with G, so it applies only when those exact pairs
                // fail.
                String s = sn.substring(1, 3);
                if (s.equals("MN")) {
                    modelName = "WN系列";
                } else if (s.equals("TB")) {
                    modelName = "TB系列";
                } else if (s.equals("TC")) {
                    modelName = "TC系列";
                } else if (s.startsWith("G")) {
                    modelName = "GL系列";
                }
            }
            snInfo.setModelName(modelName);

            String resolution = null;
            if (sn.length() >= 5) {
                // Characters 3 and 4 are looked up in a fixed table rather than parsed, so
                // unlisted codes give null.
                String s = sn.substring(3, 5);
                if (s.equals("16")) {
                    resolution = "160";
                } else if (s.equals("25")) {
                    resolution = "256";
                } else if (s.equals("26")) {
                    resolution = "265";
                } else if (s.equals("38")) {
                    resolution = "384";
                } else if (s.equals("32")) {
                    resolution = "320";
                } else if (s.equals("61")) {
                    resolution = "612";
                } else if (s.equals("64")) {
                    resolution = "640";
                } else if (s.equals("12")) {
                    resolution = "1280";
                }
            }
            snInfo.setResolution(resolution);

            String cameraLens = null;
            if (sn.length() >= 8) {
                // Characters 5 to 7 are also looked up, not computed, so only the listed codes
                // produce a lens value.
                String s = sn.substring(5, 8);
                if (s.equals("300")) {
                    cameraLens = "30mm";
                } else if (s.equals("150")) {
                    cameraLens = "15mm";
                } else if (s.equals("020")) {
                    cameraLens = "2.0mm";
                } else if (s.equals("089")) {
                    cameraLens = "8.9mm";
                } else if (s.equals("043")) {
                    cameraLens = "4.3mm";
                } else if (s.equals("032")) {
                    cameraLens = "3.2mm";
                } else if (s.equals("091")) {
                    cameraLens = "9.1mm";
                } else if (s.equals("445")) {
                    cameraLens = "44.5mm";
                } else if (s.equals("135")) {
                    cameraLens = "13.5mm";
                } else if (s.equals("130")) {
                    cameraLens = "13mm";
                } else if (s.equals("500")) {
                    cameraLens = "50mm";
                }
            }
            snInfo.setCameraLens(cameraLens);

            String reserved = null;
            // Index 8 is stored raw as the reserved character.
            reserved = sn.length() >= 9 ? sn.substring(8, 9) : reserved;
            snInfo.setReserved(reserved);

            String year = null;
            if (sn.length() >= 10) {
                String s = sn.substring(9, 10);
                if (s.equals("A")) {
                    year = "2020";
                } else if (s.equals("B")) {
                    year = "2021";
                } else if (s.equals("C")) {
                    year = "2022";
                } else if (s.equals("D")) {
                    year = "2023";
                } else if (s.equals("E")) {
                    year = "2024";
                } else if (s.equals("F")) {
                    year = "2025";
                } else if (s.equals("G")) {
                    year = "2026";
                } else if (s.equals("H")) {
                    year = "2027";
                } else if (s.equals("J")) {
                    year = "2028";
                } else if (s.equals("K")) {
                    year = "2029";
                } else if (s.equals("L")) {
                    year = "2030";
                } else if (s.equals("M")) {
                    year = "2031";
                } else if (s.equals("N")) {
                    year = "2032";
                } else if (s.equals("P")) {
                    year = "2033";
                } else if (s.equals("Q")) {
                    year = "2034";
                } else if (s.equals("R")) {
                    year = "2035";
                } else if (s.equals("S")) {
                    year = "2036";
                } else if (s.equals("T")) {
                    year = "2037";
                } else if (s.equals("U")) {
                    year = "2038";
                } else if (s.equals("V")) {
                    year = "2039";
                } else if (s.equals("W")) {
                    year = "2040";
                } else if (s.equals("X")) {
                    year = "2041";
                } else if (s.equals("Y")) {
                    year = "2042";
                } else if (s.equals("Z")) {
                    year = "2043";
                }
            }
            snInfo.setYear(year);

            String monthDay = null;
            // Characters 10 to 13 are stored unparsed as month and day. An sn shorter than 14
            // leaves the field null.
            monthDay = sn.length() >= 14 ? sn.substring(10, 14) : monthDay;
            snInfo.setMonthDay(monthDay);

            String streamCode = null;
            // Everything from index 14 on is the stream code. Because at least 15 characters are
            // required, it is never empty.
            streamCode = sn.length() > 14 ? sn.substring(14) : streamCode;
            snInfo.setStreamCode(streamCode);
        } else if (DeviceType.TC1_C.equals(deviceType) || DeviceType.TC1_BE.equals(deviceType) || DeviceType.TC1_A.equals(deviceType)
                || DeviceType.TC1_AM.equals(deviceType) || DeviceType.WN_256.equals(deviceType)) {
                 /*
                （1）	年：4个数字位
                （2）	月:2个数字位 （10、11、12用0A、0B、0C替换）
                （3）	日（2个数字位）
                （4）	流水号:（到SN结束）
               */
            String year = sn.length() >= 4 ? sn.substring(0, 4) : null;
            // The year is the first four characters, kept as text without validation.
            snInfo.setYear(year);

            String month = null;
            if (sn.length() >= 6) {
                // Month codes 0A, 0B and 0C become 10, 11 and 12. Every other pair passes through
                // unchanged, so "07" stays "07".
                String s = sn.substring(4, 6);
                if (s.equals("0A")) {
                    s = "10";
                } else if (s.equals("0B")) {
                    s = "11";
                } else if (s.equals("0C")) {
                    s = "12";
                }
                month = s;
            }
            String day = null;
            if (sn.length() >= 8) {
                String s = sn.substring(6, 8);
                try {
                    // The stored day is offset by 30, so "35" becomes "5" and "41" becomes "11".
                    // Non-numeric digits are logged and kept raw.
                    s = (Integer.parseInt(s) - 30) + "";
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                day = s;
            }
            // String concatenation writes a missing part as the text null. A 5-character sn
            // therefore gives "null-null", and a 6- or 7-character one gives, for example,
            // "11-null". The field itself is never null in this branch.
            snInfo.setMonthDay(month + "-" + day);

            String streamCode = null;
            // The stream code is everything from index 8 onward. It is set only when the sn is
            // longer than 8 characters.
            streamCode = sn.length() > 8 ? sn.substring(8) : streamCode;
            snInfo.setStreamCode(streamCode);
        }
        return snInfo;
    }

    /**
     * Formats the current time in the default time zone as eight date digits, an underscore and
     * six time digits, 15 characters in all. A new SimpleDateFormat is built on each call, so no
     * formatter instance is shared between threads.
     */
    public static String formatDateToString() {
        // 格式化当前系统时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    public static String toHexString(byte b) {
        // Masking with 255 maps the signed byte into 0 to 255, so -1 gives "ff". A single hex
        // digit is zero-padded, so 5 gives "0x05". Letters come out lowercase.
        String hex = Integer.toHexString(b & 255);
        return hex.length() == 1 ? "0x0" + hex : "0x" + hex;
    }

    /**
     * Concatenates the arrays in argument order into one new array sized by their total length.
     * Passing no arrays returns an empty array.
     */
    private static byte[] mergeBytes(byte[]... bytes) {
        int length = 0;
        for (byte[] b : bytes) {
            length += b.length;
        }
        byte[] result = new byte[length];
        int index = 0;
        for (byte[] b : bytes) {
            System.arraycopy(b, 0, result, index, b.length);
            index += b.length;
        }
        return result;
    }

    /**
     * Reads the input as consecutive R, G, B bytes, one row per triplet, filling from row 0. Rows
     * beyond the data stay zero. The input length must be a multiple of three and at most 768, one
     * triplet for each of the 256 rows.
     */
    public static int[][] convertRGBPseudocolorData(byte[] pseudocolorData) {
        int[][] color = new int[256][3];
        int valueIndex = 0;
        for (int i = 0; i < pseudocolorData.length; i += 3) {
            int r = pseudocolorData[i];
            int g = pseudocolorData[i + 1];
            int b = pseudocolorData[i + 2];

            // Adding 256 to a negative value undoes byte sign extension, so byte -1 becomes 255.
            color[valueIndex][0] = r < 0 ? r + 256 : r;
            color[valueIndex][1] = g < 0 ? g + 256 : g;
            color[valueIndex][2] = b < 0 ? b + 256 : b;

            valueIndex++;
        }
        return color;
    }

    public static int[][] convertYUVPseudocolorData(byte[] pseudocolorData) {
        int[][] color = new int[256][3];
        int valueIndex = 0;
        for (int i = 0; i < pseudocolorData.length; i += 3) {
            // Masking with 0xFF already yields values from 0 to 255 here.
            int r = pseudocolorData[i] & 0xFF;
            int g = pseudocolorData[i + 1] & 0xFF;
            int b = pseudocolorData[i + 2] & 0xFF;

            // These are the common full-range RGB-to-YCbCr weights. The added 0.5 makes the int
            // cast round instead of truncate. White (255, 255, 255) gives y 255, cb 128 and cr
            // 128.
            int y = (int) (0.299 * r + 0.587 * g + 0.114 * b + 0.5);
            int cb = (int) (-0.169 * r + -0.331 * g + 0.5 * b + 128.5);
            int cr = (int) (0.5 * r + -0.419 * g + -0.081 * b + 128.5);

            // For byte inputs these results are never negative, so the +256 branch does not take
            // effect.
            color[valueIndex][0] = y < 0 ? y + 256 : y;
            color[valueIndex][1] = cb < 0 ? cb + 256 : cb;
            color[valueIndex][2] = cr < 0 ? cr + 256 : cr;

            valueIndex++;
        }
        return color;
    }

    /**
     * @param colors （例如：YUV伪彩 color 的格式 {{0, {y, 128, 128}}}）
     * @return Pseudocolor data
     */
    public static byte[] generatePseudocolorData(int[][]... colors) {
        // Each argument is a stop of the form {{position}, {c0, c1, c2}}. Consecutive stops are
        // interpolated, and the segments are concatenated in order. Fewer than two stops returns
        // null.
        if (colors.length < 2) {
            return null;
        }
        byte[] data = null;
        for (int i = 0; i < colors.length - 1; i++) {
            int startValue = colors[i][0][0];
            int endValue = colors[i + 1][0][0];
            int[] startColor = colors[i][1];
            int[] endColor = colors[i + 1][1];
            // Each segment contributes endValue - startValue entries, and only the last segment
            // also includes its end stop. Stops at 0, 128 and 255 therefore give 128 + 128 = 256
            // entries, or 768 bytes.
            int num = endValue - startValue;
            boolean isEnd = i == colors.length - 2;
            if (data == null) {
                data = generateDataByTwoColor(num, isEnd, startColor, endColor);
            } else {
                data = mergeBytes(data, generateDataByTwoColor(num, isEnd, startColor, endColor));
            }
        }
        return data;
    }

    /**
     * Loads the named file from the context's assets into a byte array. An IOException is logged
     * rather than thrown. A failure after allocation returns the buffer as far as it was filled.
     */
    public static byte[] getTauData(Context context, String file) {
        AssetManager am = context.getAssets();
        InputStream is = null;
        byte[] buffer = null;
        try {
            is = am.open(file);
            // The buffer is sized from available(), and readFully() reads until it is full. If
            // opening fails, null is returned. The caller owns the returned array.
            int length = is.available();
            buffer = new byte[length];
            new DataInputStream(is).readFully(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether or not the read succeeded. A failure while
            // closing is only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * Linearly interpolates num steps from startColor toward endColor and packs each step as three
     * bytes in channel order. The endColor entry itself is added only when isEnd is true, so
     * segments joined in sequence do not repeat a shared stop.
     */
    private static byte[] generateDataByTwoColor(int num, boolean isEnd, int[] startColor, int[] endColor) {
        int startR = startColor[0], endR = endColor[0];
        int startG = startColor[1], endG = endColor[1];
        int startB = startColor[2], endB = endColor[2];
        int[][] colorData = isEnd ? new int[num + 1][3] : new int[num][3];
        for (int i = 0; i < (isEnd ? num + 1 : num); i++) {
            // Integer arithmetic multiplies before dividing. With start 0, end 255 and num 128,
            // step 64 gives 255 * 64 / 128 = 127, truncated from 127.5.
            int r = startR + (endR - startR) * i / num;
            int g = startG + (endG - startG) * i / num;
            int b = startB + (endB - startB) * i / num;
            colorData[i] = new int[]{r, g, b};
        }
        byte[] data = null;
        for (int i = 0; i < colorData.length; i++) {
            // Casting to byte keeps the low eight bits, so 200 is stored as -56 and reads back as
            // 200 after masking with 0xFF.
            byte[]
                    r = new byte[]{(byte) colorData[i][0]},
                    g = new byte[]{(byte) colorData[i][1]},
                    b = new byte[]{(byte) colorData[i][2]};
            if (data == null) {
                // The first step creates the array. Each later step merges the existing data with
                // the new bytes into a fresh copy, which keeps the entries in step order.
                data = CommonUtils.mergeBytes(r, g, b);
            } else {
                data = CommonUtils.mergeBytes(data, r, g, b);
            }
        }
        return data;
    }
}
