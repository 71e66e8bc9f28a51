package com.mellavan.tm.command.motorservice

/**
 * scalingFactor defaults to 1.0, so unscaled values need not pass it.
 */
data class ValueSpecs(val isSigned: Boolean, val valueSize: Int, val startsFrom: Int, val scalingFactor: Double? = 1.0)
