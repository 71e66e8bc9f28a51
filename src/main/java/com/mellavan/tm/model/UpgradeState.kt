/*
 * Integer-coded stages of an update process.
 */
package com.mellavan.tm.model

enum class UpgradeState(val value: Int) {
    IDLE(0),
    START_UPDATE_PROCESS(1),
    READY_FOR_DATA(2),
    FINISHED_WRITING_DATA(3),
    RESULT_OF_UPDATE(4);

    companion object {
        /**
         * Throws NoSuchElementException when no state has this code.
         */
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}
