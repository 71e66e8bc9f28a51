/*
 * Peripherals found by ordinal, each with a string value; fromInt(0) gives DEVICE_1, and an index
 * outside 0 to 4 makes first() throw NoSuchElementException.
 */
package com.mellavan.tm.model

enum class Peripheral(val value: String) {
    DEVICE_1("device1ProgrammableButtons"),
    DEVICE_2("device2ProgrammableButtons"),
    DEVICE_3("device3ProgrammableButtons"),
    DEVICE_4("device4ProgrammableButtons"),
    DEVICE_5("device5ProgrammableButtons");

    companion object {
        fun fromInt(value: Int) = values().first { it.ordinal == value }
    }
}
