package com.mellavan.tm.command.motorservice

/**
 * multiplicationFactor defaults to 1.0, so unscaled values need not pass it.
 */
data class ValueSpecs(val signed: Boolean, val bytesCount: Int, val startAddress: Int, val multiplicationFactor: Double? = 1.0)
