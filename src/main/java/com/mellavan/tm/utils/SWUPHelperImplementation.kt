/*
 * Summarizes a byte array as its size plus a 16-bit additive checksum, and splits it into 128-byte
 * packages, the last of which may be shorter.
 */
package com.mellavan.tm.utils

import com.mellavan.tm.model.SRecordInfo

object SWUPHelperImplementation : SWUPHelper {

    override fun getSRecordInfo(data: ByteArray): SRecordInfo =
        (data
            .sumBy {
                // Counts each byte as unsigned, so 0xFF adds 255, not -1.
                it.toInt().and(0xFF)
            }
            .and(0xFFFF)
            ).let {
            SRecordInfo(
                size = data.size,
                checksum = it
            )
        }

    override fun generatePackagesFromByteArray(data: ByteArray): List<ByteArray> {
        val list = mutableListOf<ByteArray>()
        var startIndex = 0

        // Split byte array into chunks of 128 bytes.
        while (startIndex < data.size) {
            try {
                // Past the end of the array this throws, and the catch takes the remainder, so 300
                // bytes give packages of 128, 128 and 44.
                list.add(data.sliceArray(startIndex until startIndex + 128))
            } catch (exception: IndexOutOfBoundsException) {
                list.add(data.sliceArray(startIndex until data.size))
            }

            startIndex += 128
        }

        return list
    }

}
