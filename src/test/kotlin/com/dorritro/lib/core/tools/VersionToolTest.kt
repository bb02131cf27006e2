/*
 * Checks how VersionTool reads a version number from a device or server name and decides whether
 * one version is newer than another.
 */
package com.dorritro.lib.core.tools

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The firmware upgrade check compares the device's version name with the server's. */
class VersionToolTest {

    @Test
    fun versionsAreReadFromNamesAndComparedNumberByNumber() {
        // Trailing NUL characters and the leading V are dropped; in a longer name, only the number
        // after V is kept.
        assertEquals("3.02", VersionTool.getVersion("V3.02\u0000\u0000\u0000"))
        assertEquals("3.02", VersionTool.getVersion("P2-256-V3.02-20220310"))
        // Parts are compared as numbers, so 10 beats 9 where a text comparison would not, and an
        // extra trailing part (3.02.1) counts as newer.
        assertTrue(VersionTool.checkNewVersion("3.10", "3.9"))
        assertTrue(VersionTool.checkNewVersion("V3.02.1", "3.02"))
        // An equal version is not newer, and a V prefix makes no difference to the comparison.
        assertFalse(VersionTool.checkNewVersion("3.02", "V3.02"))
        assertFalse(VersionTool.checkNewVersion("2.9", "3.0"))
    }
}
