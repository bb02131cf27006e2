/*
 * The app API's firmware packages (part of the server stand-in): which update packages there are for a device's
 * serial number, the download address of one, and the package files. Packages are the zips in `files` under
 * firmware/<sn>/<id>/<softCode>_<version>.zip; the lists reflect what is there. At start it holds one package for
 * the serial number the app asks about: a zip with one camera firmware image (262144 bytes, its first 8 bytes the
 * version, as the simulated camera reads them) newer than the one the simulated camera starts with.
 */
package server

import com.alibaba.fastjson.JSONObject
import server.StandInServer.Companion.fail
import server.StandInServer.Companion.ok
import server.StandInServer.Companion.unauthorized
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Puts a package up for the device sn; returns its id. */
fun StandInServer.publishFirmware(sn: String, softCode: String, version: String, zip: ByteArray): Int =
    nextId().toInt().also { files["firmware/$sn/$it/${softCode}_$version.zip"] = zip }

/** A zip holding one firmware image <softCode>-<version>.bin of size bytes, its first 8 bytes the version. */
fun firmwareZip(softCode: String, version: String, size: Int = 262144): ByteArray {
    val image = ByteArray(size)
    version.toByteArray().copyInto(image, 0, 0, minOf(8, version.length, size))
    val out = ByteArrayOutputStream()
    ZipOutputStream(out).use {
        it.putNextEntry(ZipEntry("$softCode-$version.bin"))
        it.write(image)
        it.closeEntry()
    }
    return out.toByteArray()
}

private class Package(val path: String, val id: Int, val softCode: String, val version: String)

private fun StandInServer.packages(sn: String): List<Package> =
    files.keys.filter { it.startsWith("firmware/$sn/") }.map {
        val (id, name) = it.removePrefix("firmware/$sn/").split('/')
        Package(it, id.toInt(), name.substringBefore('_'), name.substringAfter('_').removeSuffix(".zip"))
    }

/** "V3.02.00" as numbers, for ordering versions. */
private fun numbers(version: String): List<Int> = Regex("\\d+").findAll(version).map { it.value.toInt() }.toList()

private val byVersion = Comparator<Package> { a, b ->
    val x = numbers(a.version)
    val y = numbers(b.version)
    (0 until maxOf(x.size, y.size)).map { x.getOrElse(it) { 0 }.compareTo(y.getOrElse(it) { 0 }) }.firstOrNull { it != 0 } ?: 0
}

fun StandInServer.packageRoutes(prefix: String = "api/v1/") {
    publishFirmware("TC001A11000001", "TC001-IR", "V3.02.00", firmwareZip("TC001-IR", "V3.02.00"))
    // The newest package of each software for the device.
    route(prefix + "package/sn/list") { call ->
        if (call.account == null) return@route unauthorized()
        val sn = call.field("sn") ?: return@route fail(400, "sn missing")
        val records = packages(sn).groupBy { it.softCode }.values.map { list ->
            val newest = list.maxWithOrNull(byVersion)!!
            JSONObject().fluentPut("maxVersionSoftId", newest.id).fluentPut("softName", "${newest.softCode} ${newest.version}")
                .fluentPut("maxVersion", newest.version).fluentPut("softCode", newest.softCode)
        }
        ok(JSONObject().fluentPut("records", records))
    }
    // Where to download one package (businessId: its id).
    route(prefix + "package/latest") { call ->
        if (call.account == null) return@route unauthorized()
        val sn = call.field("sn") ?: return@route fail(400, "sn missing")
        val id = call.field("businessId")?.toIntOrNull()
        val found = packages(sn).find { it.id == id } ?: return@route fail(404, "No such package")
        ok(JSONObject().fluentPut("url", baseUrl + found.path))
    }
}
