package com.dorritro.lib.core.tools

object VersionTool {

    /**
     * This is the fallback for names without a V: the first run of dotted digits.
     */
    private val versionRegex = Regex("\\d+(\\.\\d+)*")

    /** The version number in a version name: "V3.02" and "P2-256-V3.02" give "3.02". */
    fun getVersion(name: String): String =
        Regex("[Vv](\\d+(\\.\\d+)*)").find(name)?.groupValues?.get(1)
            ?: versionRegex.find(name)?.value ?: name.trim { it <= ' ' }

    /** Whether remote is a newer version than local, number by number: "3.10" > "3.9". */
    fun checkNewVersion(remote: String, local: String): Boolean {
        // A part that is not a number counts as 0. A name without digits counts as 0 throughout.
        val r = getVersion(remote).split(".").map { it.toIntOrNull() ?: 0 }
        val l = getVersion(local).split(".").map { it.toIntOrNull() ?: 0 }
        // The shorter list is padded with zeros, so "3.1" against "3.1.0" is equal and gives
        // false.
        for (i in 0 until maxOf(r.size, l.size)) {
            val a = r.getOrElse(i) { 0 }
            val b = l.getOrElse(i) { 0 }
            if (a != b) return a > b
        }
        return false
    }
}
