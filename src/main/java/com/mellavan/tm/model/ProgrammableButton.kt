/*
 * Names twelve button codes, 0x00 to 0x0B, two for each button number from 1 to 6.
 */
package com.mellavan.tm.model

enum class ProgrammableButton(val value: Int) {
    BUTTON_1s(0x00),
    BUTTON_1l(0x01),
    BUTTON_2s(0x02),
    BUTTON_2l(0x03),
    BUTTON_3s(0x04),
    BUTTON_3l(0x05),
    BUTTON_4s(0x06),
    BUTTON_4l(0x07),
    BUTTON_5s(0x08),
    BUTTON_5l(0x09),
    BUTTON_6s(0x0A),
    BUTTON_6l(0x0B);

    companion object {
        /**
         * Returns null, not a fallback entry, for any code outside that range.
         */
        fun fromInt(value: Int) = values().find { it.value == value }
    }
}
