package com.dorritro.lib.core.bean.event

/** Posted (sticky) when a report has been created. */
class ReportCreateEvent
