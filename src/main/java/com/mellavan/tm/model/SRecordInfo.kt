/*
 * Pairs a size with a checksum as two plain integers.
 */
package com.mellavan.tm.model

data class SRecordInfo(
    val size: Int,
    val checksum: Int
)
