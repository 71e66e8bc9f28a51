/*
 * Combines two status values into one outcome, and treats 0x01 as success for each of them.
 */
package com.mellavan.tm.model

enum class UpgradeResult(val value: Int) {
    UNKNOWN(0), // 0
    RECEIVED_AND_VALID(1), // 1
    FAILED_TO_VALIDATE(2), // 10
    INCOMPLETE_DATA(3); // 11
    companion object {
        /**
         * The checksum value is checked first. For example, checksum 0x01 with image 0x00 gives
         * FAILED_TO_VALIDATE, while checksum 0x00 gives INCOMPLETE_DATA whatever the image value
         * is.
         */
        fun fromInt(checksumResult: Int, imageResult: Int) : UpgradeResult {
            return when {
                checksumResult == 0x01 && imageResult == 0x01 -> {
                    RECEIVED_AND_VALID
                }
                checksumResult == 0x01 && imageResult != 0x01 -> {
                    FAILED_TO_VALIDATE
                }
                checksumResult != 0x01 -> {
                    INCOMPLETE_DATA
                }
                else -> {
                    // The three branches above cover every input, so UNKNOWN is never returned
                    // here.
                    UNKNOWN
                }
            }
        }
    }
}
