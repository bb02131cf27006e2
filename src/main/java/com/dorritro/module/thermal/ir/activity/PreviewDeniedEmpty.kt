/*
 * Zero-argument callback whose invoke has no effect at all.
 */
package com.dorritro.module.thermal.ir.activity

object PreviewDeniedEmpty : () -> Unit {
    override fun invoke() {
    }
}
