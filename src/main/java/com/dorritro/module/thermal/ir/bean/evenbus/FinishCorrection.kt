package com.dorritro.module.thermal.ir.bean.evenbus

/** Posted when the sensor correction has run: the correction pages close. */
class FinishCorrection
