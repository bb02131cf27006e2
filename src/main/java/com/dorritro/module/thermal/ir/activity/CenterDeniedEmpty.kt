/*
 * Zero-argument callback whose invoke does nothing, usable wherever a () -> Unit is required.
 */
package com.dorritro.module.thermal.ir.activity

object CenterDeniedEmpty : () -> Unit {
    override fun invoke() {
    }
}
