package com.dorritro.module.thermal.ir.video

import com.alibaba.android.arouter.facade.annotation.Route

/** The plain player page that VideoConfig.isSpecial() == 1 picks; it plays as IRVideoGSYActivity does. */
@Route(path = "/ir/video")
class IRVideoActivity : IRVideoGSYActivity()
