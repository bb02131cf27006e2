/*
 * An empty subclass of JPushMessageReceiver, so each callback keeps the library's default
 * handling.
 */
package com.dorritro.tc001.jpush

import cn.jpush.android.service.JPushMessageReceiver

class PushMessageReceiver : JPushMessageReceiver()
