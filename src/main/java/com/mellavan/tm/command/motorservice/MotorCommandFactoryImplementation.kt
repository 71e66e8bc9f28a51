/*
 * Maps each command kind to a MotorCommandImplementation wired to the shared BleCore.
 * SYSTEM_STATE, SETTINGS and PERIPHERALS also get a validator built over the same byte array, so
 * the bytes are checked only when execute runs, not here. Both objects hold the same array
 * reference, so changing it after create changes what both see.
 */
package com.mellavan.tm.command.motorservice

import com.mellavan.ble.core.BleCore

internal class MotorCommandFactoryImplementation(
    private val bleCore: BleCore,
) : MotorCommandFactory {
    override fun create(type: MotorCommandFactory.Type, command: ByteArray?): MotorCommand {
        return when (type) {
            MotorCommandFactory.Type.SYSTEM_STATE -> MotorCommandImplementation(
                bleCore,
                command,
                MotorCommandValidatorImplementation(
                    value = command,
                    type = MotorCommandFactory.Type.SYSTEM_STATE
                )
            )
            MotorCommandFactory.Type.SETTINGS -> MotorCommandImplementation(
                bleCore,
                command,
                MotorCommandValidatorImplementation(
                    value = command,
                    type = MotorCommandFactory.Type.SETTINGS
                )
            )
            MotorCommandFactory.Type.PERIPHERALS -> MotorCommandImplementation(
                bleCore,
                command,
                MotorCommandValidatorImplementation(
                    value = command,
                    type = MotorCommandFactory.Type.PERIPHERALS
                )
            )
            // TEST_PROFILE keeps the bytes but has no validator. The remaining kind drops the
            // command argument, so its execute has nothing to write.
            MotorCommandFactory.Type.TEST_PROFILE -> MotorCommandImplementation(bleCore, command)
            else -> MotorCommandImplementation(bleCore)
        }
    }
}
