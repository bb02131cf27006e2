/*
 * Value holder for one integer action code, with generated equality and copy.
 */
package com.dorritro.module.thermal.ir.fragment.event

data class ThermalActionEvent(val action: Int)
