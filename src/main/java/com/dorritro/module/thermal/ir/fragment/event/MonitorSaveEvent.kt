/*
 * Stateless marker type; instances are distinct and compared by identity.
 */
package com.dorritro.module.thermal.ir.fragment.event

class MonitorSaveEvent
