/*
 * An empty subclass of JPush's JCommonService that adds no behaviour of its own.
 */
package com.dorritro.tc001.jpush

import cn.jpush.android.service.JCommonService

class JPushService : JCommonService()
