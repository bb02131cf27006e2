/*
 * Event whose isConnect value BaseApplication copies into isConnected.
 */
package com.dorritro.lib.core.bean.event.device

data class DeviceConnectEvent(val isConnect: Boolean)
