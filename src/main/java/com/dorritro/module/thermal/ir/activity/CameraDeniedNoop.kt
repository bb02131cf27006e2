package com.dorritro.module.thermal.ir.activity

/**
 * Callback when camera permission is refused.
 */
internal class CameraDeniedNoop : () -> Unit {
    /**
     * Does nothing, so a refusal leaves the screen as it is.
     */
    override fun invoke() { }
}
