/*
 * A no-argument callback whose invoke does nothing, usable wherever such a function is required.
 */
package com.dorritro.module.thermal.ir.activity

object OnDeniedNoop : () -> Unit {
    override fun invoke() {}
}
