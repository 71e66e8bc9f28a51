package com.mellavan.tm

import com.mellavan.tm.command.motorservice.ValueSpecs

/**
 * The slice covers bytes startsFrom until startsFrom + valueSize, so startsFrom 2 and valueSize 2
 * reads bytes 2 and 3. sliceArray throws if that range runs past the end of the array.
 */
fun parseValueAsInt(byteArray: ByteArray, specs: ValueSpecs): Int {
    return ByteUtil.getIntFrom(
        byteArray.sliceArray(specs.startsFrom until specs.startsFrom + specs.valueSize),
        valueSize = specs.valueSize,
        isSignedValue = specs.isSigned
    )
}

/**
 * This uses the same slicing as parseValueAsInt, so an array that is too short throws rather than
 * returning a default.
 */
fun parseValueAsLong(byteArray: ByteArray, specs: ValueSpecs): Long {

    return ByteUtil.getLongFrom(
        byteArray.sliceArray(specs.startsFrom until specs.startsFrom + specs.valueSize),
        valueSize = specs.valueSize,
        isSignedValue = specs.isSigned
    )
}

fun parseValueAsIntWithScalingFactor(byteArray: ByteArray, specs: ValueSpecs): Int {
    // This guard only catches a start at or past the end of the array. A value that begins inside
    // the array but ends past it still throws from sliceArray. A signed field can also
    // legitimately parse to -1.
    if (byteArray.size <= specs.startsFrom) {
        return -1
    }

    // scalingFactor must be set, or the !! throws. toInt() truncates the product, so with a factor
    // of 0.1 a raw 25 becomes 2.5 and then 2.
    return (ByteUtil.getIntFrom(
        byteArray.sliceArray(specs.startsFrom until specs.startsFrom + specs.valueSize),
        valueSize = specs.valueSize,
        isSignedValue = specs.isSigned
    ) * specs.scalingFactor!!).toInt()
}

fun parseValueAsDoubleWithScalingFactor(byteArray: ByteArray, specs: ValueSpecs): Double {
    // getDoubleFrom applies the scaling itself, so no rounding happens here. scalingFactor must be
    // non-null.
    return ByteUtil.getDoubleFrom(
        byteArray.sliceArray(specs.startsFrom until specs.startsFrom + specs.valueSize),
        valueSize = specs.valueSize,
        isSignedValue = specs.isSigned,
        scalingFactor = specs.scalingFactor!!
    )
}
