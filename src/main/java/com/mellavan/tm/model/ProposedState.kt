/*
 * Names four file transfer states coded 0 to 3.
 */
package com.mellavan.tm.model

enum class ProposedState(val value: Int) {
    APP_TRANSFERRING_FILE(0),
    MOTOR_RECEIVED_AND_VALIDATED_FILE(1),
    MOTOR_FAILED_VALIDATE_FILE(2),
    MOTOR_RECEIVED_INCOMPLETE_DATA(3);

    companion object {
        /**
         * Uses first, so a code outside 0..3 throws NoSuchElementException instead of returning a
         * default.
         */
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}
