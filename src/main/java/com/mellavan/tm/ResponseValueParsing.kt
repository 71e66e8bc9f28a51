package com.mellavan.tm

import com.mellavan.tm.command.motorservice.ValueSpecs

/**
 * The slice covers bytes startAddress until startAddress + bytesCount, so startAddress 2 and bytesCount 2
 * reads bytes 2 and 3. sliceArray throws if that range runs past the end of the array.
 */
fun ByteArray.parseValueAsInt(specs: ValueSpecs): Int {
    return ByteUtil.getIntFrom(
        sliceArray(specs.startAddress until specs.startAddress + specs.bytesCount),
        valueSize = specs.bytesCount,
        signed = specs.signed
    )
}

/**
 * This uses the same slicing as parseValueAsInt, so an array that is too short throws rather than
 * returning a default.
 */
fun ByteArray.parseValueAsLong(specs: ValueSpecs): Long {

    return ByteUtil.getLongFrom(
        sliceArray(specs.startAddress until specs.startAddress + specs.bytesCount),
        valueSize = specs.bytesCount,
        signed = specs.signed
    )
}

fun ByteArray.parseValueAsIntWithScalingFactor(specs: ValueSpecs): Int {
    // This guard only catches a start at or past the end of the array. A value that begins inside
    // the array but ends past it still throws from sliceArray. A signed field can also
    // legitimately parse to -1.
    if (size <= specs.startAddress) {
        return -1
    }

    // multiplicationFactor must be set, or the !! throws. toInt() truncates the product, so with a factor
    // of 0.1 a raw 25 becomes 2.5 and then 2.
    return (ByteUtil.getIntFrom(
        sliceArray(specs.startAddress until specs.startAddress + specs.bytesCount),
        valueSize = specs.bytesCount,
        signed = specs.signed
    ) * specs.multiplicationFactor!!).toInt()
}

fun ByteArray.parseValueAsDoubleWithScalingFactor(specs: ValueSpecs): Double {
    // getDoubleFrom applies the scaling itself, so no rounding happens here. multiplicationFactor must be
    // non-null.
    return ByteUtil.getDoubleFrom(
        sliceArray(specs.startAddress until specs.startAddress + specs.bytesCount),
        valueSize = specs.bytesCount,
        signed = specs.signed,
        scalingFactor = specs.multiplicationFactor!!
    )
}
