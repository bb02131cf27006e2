/*
 * Reply listing package records; every field defaults to empty or zero.
 */
package com.dorritro.lib.core.bean.response

data class ResponseSnInfo(val records: List<Record> = listOf()) {
    data class Record(
        val maxVersionSoftId: Int = 0,
        val softName: String = "",
        val maxVersion: String = "",
        val softCode: String = ""
    )
}
