/*
 * Writes an MP4 file as it goes. The constructor lays down ftyp and an mdat header whose size is
 * left open. Each addFrame appends one bitmap as JPEG and notes its offset, size and time.
 * stopRecord fills in the mdat size and appends the moov index built from those lists. stopRecord
 * must run once for the file to be playable, and addFrame does nothing after it.
 */
package com.dorritro.module.thermal.ir.video

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.RandomAccessFile

/**
 * Records the camera screen's frames into an MP4 file (one Motion-JPEG video track, each frame
 * lasting until the next one came). Frames are written as they come; the index (moov) is written
 * by stopRecord. audioState is the user's microphone choice, kept for the recording.
 */
class VideoRecorder(val file: File, var audioState: Boolean) {

    private val out = RandomAccessFile(file, "rw")
    /**
     * Parallel lists with one entry per frame in write order; moov turns them into the stsz, stco
     * and stts tables.
     */
    private val sizes = ArrayList<Int>()
    private val offsets = ArrayList<Long>()
    private val times = ArrayList<Long>()
    private var width = 0
    private var height = 0
    var isRecording = true
        private set

    init {
        out.setLength(0)
        out.write(box("ftyp", "isom".toByteArray() + int(512) + "isomiso2mp41".toByteArray()))
        // The ftyp box is 28 bytes (8 header + 4 + 4 + 12), so this size word sits at offset 28,
        // which stopRecord seeks back to.
        out.writeInt(0) // mdat size, set by stopRecord
        out.write("mdat".toByteArray())
    }

    @Synchronized
    fun addFrame(bitmap: Bitmap) {
        if (!isRecording) return
        val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }.toByteArray()
        width = bitmap.width
        height = bitmap.height
        // Taken before the write, so it is the absolute file offset of this JPEG's first byte, as
        // stco needs.
        offsets.add(out.filePointer)
        sizes.add(jpeg.size)
        times.add(System.currentTimeMillis())
        out.write(jpeg)
    }

    fun updateAudioState(open: Boolean) {
        audioState = open
    }

    /** Ends the file; returns it. */
    @Synchronized
    fun stopRecord(): File {
        // A second call returns the same file without touching it, since out is already closed.
        if (!isRecording) return file
        isRecording = false
        val mdatEnd = out.filePointer
        out.seek(28)
        // The mdat size counts its own 8-byte header, so it runs from offset 28 to the end of the
        // frames; e.g. frames ending at 10,028 give 10,000.
        out.writeInt((mdatEnd - 28).toInt())
        out.seek(mdatEnd)
        out.write(moov())
        out.close()
        return file
    }

    /** Frame durations in ms: until the next frame, the last one 100 ms. */
    private fun durations() = times.indices.map { if (it + 1 < times.size) (times[it + 1] - times[it]).toInt().coerceAtLeast(1) else 100 }

    private fun moov(): ByteArray {
        // Timescale 1000 in mvhd and mdhd makes these durations milliseconds, with one stts entry
        // of count 1 per frame; e.g. times 0, 40, 100 give 40, 60, 100 and a total of 200.
        val durations = durations()
        val total = durations.sum()
        val matrix = int(0x10000) + int(0) + int(0) + int(0) + int(0x10000) + int(0) + int(0) + int(0) + int(0x40000000)
        val mvhd = full("mvhd", int(0) + int(0) + int(1000) + int(total) + int(0x10000) + short(0x100) + ByteArray(10) +
                matrix + ByteArray(24) + int(2))
        val tkhd = full("tkhd", int(0) + int(0) + int(1) + int(0) + int(total) + ByteArray(8) + short(0) + short(0) +
                short(0) + short(0) + matrix + int(width shl 16) + int(height shl 16), flags = 3)
        val mdhd = full("mdhd", int(0) + int(0) + int(1000) + int(total) + short(0x55c4) + short(0))
        val hdlr = full("hdlr", int(0) + "vide".toByteArray() + ByteArray(12) + "VideoHandler\u0000".toByteArray())
        val entry = box("jpeg", ByteArray(6) + short(1) + ByteArray(16) + short(width) + short(height) +
                int(0x480000) + int(0x480000) + int(0) + short(1) + ByteArray(32) + short(24) + short(-1))
        val stsd = full("stsd", int(1) + entry)
        val stts = full("stts", int(durations.size) + durations.flatMap { (int(1) + int(it)).toList() }.toByteArray())
        // One sample per chunk, so each frame is its own chunk and stco lists every frame's
        // offset.
        val stsc = full("stsc", int(1) + int(1) + int(1) + int(1))
        val stsz = full("stsz", int(0) + int(sizes.size) + sizes.flatMap { int(it).toList() }.toByteArray())
        val stco = full("stco", int(offsets.size) + offsets.flatMap { int(it.toInt()).toList() }.toByteArray())
        val stbl = box("stbl", stsd + stts + stsc + stsz + stco)
        val dinf = box("dinf", full("dref", int(1) + full("url ", ByteArray(0), flags = 1)))
        val minf = box("minf", full("vmhd", ByteArray(8), flags = 1) + dinf + stbl)
        val trak = box("trak", tkhd + box("mdia", mdhd + hdlr + minf))
        return box("moov", mvhd + trak)
    }

    private fun box(type: String, body: ByteArray) = int(body.size + 8) + type.toByteArray() + body
    private fun full(type: String, body: ByteArray, flags: Int = 0) = box(type, int(flags) + body)
    private fun int(v: Int) = ByteArrayOutputStream().also { DataOutputStream(it).writeInt(v) }.toByteArray()
    private fun short(v: Int) = byteArrayOf((v shr 8).toByte(), v.toByte())
}
