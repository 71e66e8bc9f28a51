/*
 * Lets callers obtain a MotorCommand for one of five kinds, optionally with the bytes to write.
 */
package com.mellavan.tm.command.motorservice

interface MotorCommandFactory {
    fun create(type: Type, command: ByteArray? = null): MotorCommand

    enum class Type {
        CUSTOM_DATA,
        SETTINGS,
        PERIPHERALS,
        SYSTEM_STATE,
        TEST_PROFILE,
    }
}
