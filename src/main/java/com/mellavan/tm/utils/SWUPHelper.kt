/*
 * Contract for checksumming a byte array and splitting it into packages.
 */
package com.mellavan.tm.utils

import com.mellavan.tm.model.SRecordInfo

interface SWUPHelper {
    fun getSRecordInfo(data: ByteArray): SRecordInfo
    fun generatePackagesFromByteArray(data: ByteArray): List<ByteArray>
}
