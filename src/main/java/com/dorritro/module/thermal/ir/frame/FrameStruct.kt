/*
 * Packs a frame header into a fixed byte layout and reads it back. Callers edit the public struct,
 * then call structCode to serialize it into a buffer they supply. structDecode does the reverse:
 * it copies slices of a buffer into per-field staging arrays and rebuilds struct from them. Both
 * directions share the staging arrays and the bytePosition offsets, so toPrint, toString and
 * toSize report whatever the last encode or decode left there. Points, lines and rectangles each
 * hold three Type entries of 12 bytes apiece.
 */
package com.dorritro.module.thermal.ir.frame

import android.graphics.Point
import com.dorritro.lib.core.utils.ByteUtils
import com.dorritro.pseudo.bean.CustomPseudoBean
import java.util.Arrays

class FrameStruct {
    /**
     * One shape entry: a type code, an index, and start and end points, each written as a 2-byte
     * integer through ByteUtils.
     */
    class Type{
        var type = 0
        var index = 0
        var start = Point()
        var end = Point()

        override fun toString(): String {
            return "Type(type=$type, index=$index, start=(${start.x}, ${start.y}), end=(${end.x}, ${end.y})"
        }

        /**
         * Writes type, index, start.x, start.y, end.x and end.y at offsets 0, 2, 4, 6, 8 and 10.
         * Only bytes 0..11 are filled and the rest of the 32 stay zero; toListBytes and toType use
         * just those 12.
         */
        fun toBytes():ByteArray{
            val dstBytes = ByteArray(32)

            System.arraycopy(ByteUtils.toBytes(type,2),0,dstBytes,0,2)
            System.arraycopy(ByteUtils.toBytes(index,2),0,dstBytes,2,2)
            System.arraycopy(ByteUtils.toBytes(start.x,2),0,dstBytes,4,2)
            System.arraycopy(ByteUtils.toBytes(start.y,2),0,dstBytes,6,2)
            System.arraycopy(ByteUtils.toBytes(end.x,2),0,dstBytes,8,2)
            System.arraycopy(ByteUtils.toBytes(end.y,2),0,dstBytes,10,2)

            return dstBytes
        }
    }

    /**
     * Editable header values: structToBytes reads them on encode, and bytesToStruct writes them on
     * decode.
     */
    class Struct {
        var len = 0
        var name = ""
        var ver = ""
        var width = 0
        var height = 0
        var rotate = 0
        var pseudo = 0
        var init_rotate = 0
        var correct_rotate = 0

        /**
         * Each list must keep at least three entries, because toListBytes reads indexes 0..2 and
         * bytesToStruct replaces them by index. A shorter list throws IndexOutOfBoundsException,
         * and entries past the third are never written or read.
         */
        var points: ArrayList<Type> = ArrayList()
        var lines: ArrayList<Type> = ArrayList()
        var rectangles: ArrayList<Type> = ArrayList()

        var customPseudoBean = CustomPseudoBean()

        /**
         * Seeds the three default entries per list that the fixed 36-byte encoding needs.
         */
        init {
            for (i in 0..2){
                points.add(Type())
                lines.add(Type())
                rectangles.add(Type())
            }
        }

        /**
         * Concatenates the first 12 bytes of list[0], list[1] and list[2] into 36 bytes. For
         * example, list[1] lands at 12..23, so in the encoded frame points[1].start.x sits at 38 +
         * 12 + 4 = 54.
         */
        fun toListBytes(list:ArrayList<Type>): ByteArray {

            val dstBytes = ByteArray(3 * 4 * 3)
            val entrySize = 4 * 3

            System.arraycopy(list[0].toBytes(),0,dstBytes,0,entrySize)
            System.arraycopy(list[1].toBytes(),0,dstBytes,entrySize,entrySize)
            System.arraycopy(list[2].toBytes(),0,dstBytes,entrySize * 2,entrySize)

            return dstBytes
        }

        override fun toString(): String {
            return "Struct(len=$len, name='$name', ver='$ver', width=$width, height=$height, rotate=$rotate, pseudo=$pseudo," +
                    " init_rotate=$init_rotate, correct_rotate=$correct_rotate, points=$points, lines=$lines, rectangles=$rectangles)"
        }


    }
    /**
     * The single mutable Struct instance; callers get it directly, so their edits feed the next
     * structCode.
     */
    val struct: Struct = Struct()

    /**
     * Staging buffers, one per field. structDecode copies into them in place, so their current
     * lengths decide how many bytes each field takes on decode, while structToBytes replaces them
     * with fresh arrays.
     */
    private var lenBytes: ByteArray = ByteArray(2)
    private var nameBytes: ByteArray = ByteArray(16)
    private var verBytes: ByteArray = ByteArray(8)
    private var widthBytes: ByteArray = ByteArray(2)
    private var heightBytes: ByteArray = ByteArray(2)
    private var rotateBytes: ByteArray = ByteArray(2)
    private var pseudoBytes: ByteArray = ByteArray(2)
    private var initRotateBytes:ByteArray = ByteArray(2)
    private var correctRotateBytes:ByteArray = ByteArray(2)
    private var pointsBytes:ByteArray = ByteArray(36)
    private var linesBytes:ByteArray = ByteArray(36)
    private var rectanglesBytes:ByteArray = ByteArray(36)

    private var bytePosition  = IntArray(10)

    /**
     * Sized from CustomPseudoBean.peseudoLeght; it holds the tail of the frame that starts at
     * offset 146.
     */
    private var customPseudoBeanBytes: ByteArray = ByteArray(CustomPseudoBean.peseudoLeght)

    init {
        bytePosition = intArrayOf(0, 2, 18, 26, 28, 30, 32, 34, 36, 38, 74, 110, 146,196)
    }

    /**
     * struct转bytes
     */
    private fun structToBytes() {
        // Rebuilds every staging array from the current struct, so edits made since the last call
        // reach the frame.
        lenBytes = ByteUtils.toBytes(struct.len, 2)
        nameBytes = ByteUtils.toBytes(struct.name, 16)
        verBytes = ByteUtils.toBytes(struct.ver, 8)
        widthBytes = ByteUtils.toBytes(struct.width, 2)
        heightBytes = ByteUtils.toBytes(struct.height, 2)
        rotateBytes = ByteUtils.toBytes(struct.rotate, 2)
        pseudoBytes = ByteUtils.toBytes(struct.pseudo, 2)
        initRotateBytes = ByteUtils.toBytes(struct.init_rotate, 2)
        correctRotateBytes = ByteUtils.toBytes(struct.correct_rotate, 2)
        pointsBytes = struct.toListBytes(struct.points)
        linesBytes = struct.toListBytes(struct.lines)
        rectanglesBytes = struct.toListBytes(struct.rectangles)
        customPseudoBeanBytes = struct.customPseudoBean.toByteArray()
    }

    /**
     * bytes转struct
     */
    private fun bytesToStruct() {
        struct.len = ByteUtils.bytesToInt(lenBytes)
        // String(bytes) decodes the whole 16- or 8-byte slot with the platform default charset, so
        // any bytes after the text stay part of name and ver.
        struct.name = String(nameBytes)
        struct.ver = String(verBytes)
        struct.width = ByteUtils.bytesToInt(widthBytes)
        struct.height = ByteUtils.bytesToInt(heightBytes)
        struct.rotate = ByteUtils.bytesToInt(rotateBytes)
        struct.pseudo = ByteUtils.bytesToInt(pseudoBytes)
        struct.init_rotate = ByteUtils.bytesToInt(initRotateBytes)
        struct.correct_rotate = ByteUtils.bytesToInt(correctRotateBytes)
        // Entry i occupies bytes i*12 until i*12+12 of each 36-byte block; for example, i = 2
        // reads 24..35. Each slot gets a new Type, so references taken to earlier entries stop
        // tracking struct.
        for (i in 0..2){
            struct.points[i] = toType(pointsBytes.copyOfRange(i*3*4,i*3*4+3*4))
            struct.lines[i] = toType(linesBytes.copyOfRange(i*3*4,i*3*4+3*4))
            struct.rectangles[i] = toType(rectanglesBytes.copyOfRange(i*3*4,i*3*4+3*4))
        }
        // Replaces the bean object rather than updating the existing one.
        struct.customPseudoBean = CustomPseudoBean.toCustomPseudoBean(customPseudoBeanBytes)
    }

    /**
     * Inverse of Type.toBytes: reads six 2-byte integers from offsets 0, 2, 4, 6, 8 and 10 of a
     * 12-byte slice.
     */
    private fun toType(bytes: ByteArray): Type {
        val res = Type()

        val typeBytes = ByteArray(2)
        val indexBytes = ByteArray(2)
        val startXBytes = ByteArray(2)
        val startYBytes = ByteArray(2)
        val endXBytes = ByteArray(2)
        val endYBytes = ByteArray(2)

        System.arraycopy(bytes, 0, typeBytes, 0, 2)
        System.arraycopy(bytes, 2, indexBytes, 0, 2)
        System.arraycopy(bytes, 4, startXBytes, 0, 2)
        System.arraycopy(bytes, 6, startYBytes, 0, 2)
        System.arraycopy(bytes, 8, endXBytes, 0, 2)
        System.arraycopy(bytes, 10, endYBytes, 0, 2)

        res.type = ByteUtils.bytesToInt(typeBytes)
        res.index = ByteUtils.bytesToInt(indexBytes)
        res.start = Point(ByteUtils.bytesToInt(startXBytes),ByteUtils.bytesToInt(startYBytes))
        res.end = Point(ByteUtils.bytesToInt(endXBytes),ByteUtils.bytesToInt(endYBytes))

        return res
    }

    /**
     * 数据编码.
     */
    fun structCode(dstBytes:ByteArray) {
        // Must run before the copies below so the staging arrays match struct. dstBytes must reach
        // offset 146 plus the custom pseudo data length; otherwise System.arraycopy throws
        // IndexOutOfBoundsException after the earlier fields are already written. Bytes outside
        // these ranges are left untouched.
        structToBytes() // struct转bytes
        System.arraycopy(lenBytes, 0, dstBytes, bytePosition[0], lenBytes.size)
        System.arraycopy(nameBytes, 0, dstBytes, bytePosition[1], nameBytes.size)
        System.arraycopy(verBytes, 0, dstBytes, bytePosition[2], verBytes.size)
        System.arraycopy(widthBytes, 0, dstBytes, bytePosition[3], widthBytes.size)
        System.arraycopy(heightBytes, 0, dstBytes, bytePosition[4], heightBytes.size)
        System.arraycopy(rotateBytes, 0, dstBytes, bytePosition[5], rotateBytes.size)
        System.arraycopy(pseudoBytes, 0, dstBytes, bytePosition[6], pseudoBytes.size)
        System.arraycopy(initRotateBytes, 0, dstBytes, bytePosition[7], initRotateBytes.size)
        System.arraycopy(correctRotateBytes, 0, dstBytes, bytePosition[8], correctRotateBytes.size)
        System.arraycopy(pointsBytes, 0, dstBytes, bytePosition[9], pointsBytes.size)
        System.arraycopy(linesBytes, 0, dstBytes, bytePosition[10], linesBytes.size)
        System.arraycopy(rectanglesBytes, 0, dstBytes, bytePosition[11], rectanglesBytes.size)
        System.arraycopy(customPseudoBeanBytes, 0, dstBytes, bytePosition[12], customPseudoBeanBytes.size)
    }

    /**
     * 数据解码.
     */
    fun structDecode(data:ByteArray) {
        // data needs the same minimum length as the structCode buffer. Every slice is copied into
        // the existing staging arrays before any conversion takes place.
        System.arraycopy(data, bytePosition[0], lenBytes, 0, lenBytes.size)
        System.arraycopy(data, bytePosition[1], nameBytes, 0, nameBytes.size)
        System.arraycopy(data, bytePosition[2], verBytes, 0, verBytes.size)
        System.arraycopy(data, bytePosition[3], widthBytes, 0, widthBytes.size)
        System.arraycopy(data, bytePosition[4], heightBytes, 0, heightBytes.size)
        System.arraycopy(data, bytePosition[5], rotateBytes, 0, rotateBytes.size)
        System.arraycopy(data, bytePosition[6], pseudoBytes, 0, pseudoBytes.size)
        System.arraycopy(data, bytePosition[7], initRotateBytes, 0, initRotateBytes.size)
        System.arraycopy(data, bytePosition[8], correctRotateBytes, 0, correctRotateBytes.size)
        System.arraycopy(data, bytePosition[9], pointsBytes, 0, pointsBytes.size)
        System.arraycopy(data, bytePosition[10], linesBytes, 0, linesBytes.size)
        System.arraycopy(data, bytePosition[11], rectanglesBytes, 0, rectanglesBytes.size)
        System.arraycopy(data, bytePosition[12], customPseudoBeanBytes, 0, customPseudoBeanBytes.size)

        // Runs last so struct is rebuilt only from the freshly copied slices.
        bytesToStruct() // bytes转struct
    }

    /**
     * Reads the staging arrays, not struct, so it shows the last encoded or decoded bytes rather
     * than later edits to struct.
     */
    fun toPrint(): String {
        return "FrameStruct(len=${ByteUtils.bytesToInt(lenBytes)}, name=${String(nameBytes)}, ver=${String(verBytes)}, " +
                "width=${ByteUtils.bytesToInt(widthBytes)}, height=${ByteUtils.bytesToInt(heightBytes)}, " +
                "rotate=${ByteUtils.bytesToInt(rotateBytes)}, pseudo=${ByteUtils.bytesToInt(pseudoBytes)}, " +
                "points=${Arrays.toString(pointsBytes)}, lines=${Arrays.toString(linesBytes)}, " +
                "rectangles=${Arrays.toString(rectanglesBytes)})"
    }

    /**
     * Prints any given array in hex to standard output and does not touch this frame's state.
     */
    fun printHex(capital: ByteArray){
        println("bytes: " + ByteUtils.toHexString(capital))
    }

    /**
     * Mixes struct's live values with the staging arrays, so the two halves can differ when struct
     * was edited after the last encode or decode.
     */
    override fun toString(): String {
        return "FrameStruct(struct=$struct, lenBytes=${ByteUtils.bytesToInt(lenBytes)}, name=${Arrays.toString(nameBytes)}, ver=${Arrays.toString(verBytes)}, " +
                "width=${Arrays.toString(widthBytes)}, height=${Arrays.toString(heightBytes)}, " +
                "rotate=${Arrays.toString(rotateBytes)}, pseudo=${Arrays.toString(pseudoBytes)}, " +
                "init_rotate=${Arrays.toString(initRotateBytes)}, correct_rotate=${Arrays.toString(correctRotateBytes)}, " +
                "points=${Arrays.toString(pointsBytes)}, lines=${Arrays.toString(linesBytes)}, " +
                "rectangles=${Arrays.toString(rectanglesBytes)})"
    }

    fun toSize() : String{
        // With the initial lengths this adds 2 + 16 + 8 + 6 × 2 + 3 × 36 = 146, the offset where
        // the custom pseudo data begins; that tail is not counted.
        val size = lenBytes.size + nameBytes.size + verBytes.size + widthBytes.size +
                heightBytes.size + rotateBytes.size + pseudoBytes.size + initRotateBytes.size +
                correctRotateBytes.size + pointsBytes.size + linesBytes.size + rectanglesBytes.size;
        return "size: ${size}"
    }
}
