/*
 * A no-argument callback whose invoke does nothing when called.
 */
package com.dorritro.module.thermal.ir.activity

private object DoNothingOnDenied : () -> Unit {
    override fun invoke() {
        //do nothing
    }
}
